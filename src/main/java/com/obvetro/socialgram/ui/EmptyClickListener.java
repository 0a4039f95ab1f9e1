/*
 * Click listener that takes clicks on a message view and does nothing with them.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
  final ChatDetailActivity.MessageAdapter owner;

  EmptyClickListener(ChatDetailActivity.MessageAdapter owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    // 不执行任何操作
  }

}
