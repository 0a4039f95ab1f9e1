/*
 * Pulling down on the chat list starts a new LoadHistoryThread on every refresh to load older
 * messages.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.PullToRefreshListView;

class HeadRefreshListener implements PullToRefreshListView.OnHeadRefreshListener {

	final ChatDetailActivity activity;

	HeadRefreshListener(ChatDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		new LoadHistoryThread(this).start();
	}

}
