/*
 * Answers a pull-to-refresh gesture by sending an empty message with what 0 to the fragment's
 * refresh handler after a 1000 ms delay.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.PullToRefreshRecyclerView;

class PullRefreshListener implements PullToRefreshRecyclerView.OnHeadRefreshListener {
  final ChatsFragment owner;

  PullRefreshListener(ChatsFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onRefresh() {
    owner.refreshHandler.sendEmptyMessageDelayed(0, 1000);
  }

}
