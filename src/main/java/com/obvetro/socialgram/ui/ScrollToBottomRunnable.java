/*
 * Scrolls the chat message list to its bottom only when the user is already viewing one of the
 * last two messages.
 */
package com.obvetro.socialgram.ui;

class ScrollToBottomRunnable implements Runnable {
  final ChatDetailActivity.ActionReceiver owner;

  ScrollToBottomRunnable(ChatDetailActivity.ActionReceiver owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    int size = owner.activity.messages.size();
    // With 10 messages, a last visible position of 8 or 9 scrolls. With fewer than two messages
    // nothing happens.
    if (size >= 2 && owner.activity.messageList.getLastVisiblePosition() >= (size - 2)) {
      owner.activity.messageList.setSelection(owner.activity.messageList.getBottom());
    }
  }

}
