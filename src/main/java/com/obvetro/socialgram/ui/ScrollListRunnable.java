/*
 * Runnable for the chat detail UI handler that moves the message list to its bottom. It acts on
 * the activity passed in, not on the handler.
 */
package com.obvetro.socialgram.ui;

class ScrollListRunnable implements Runnable {
  final ChatDetailActivity.UiHandler owner;

  private final ChatDetailActivity activity;

  ScrollListRunnable(ChatDetailActivity.UiHandler owner, ChatDetailActivity activity) {
    this.owner = owner;
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.messageList.setSelection(activity.messageList.getBottom());
  }

}
