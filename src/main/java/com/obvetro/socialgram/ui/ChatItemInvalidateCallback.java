/*
 * Redraws a chat list row's text view each time its GIF drawable advances a frame. postInvalidate
 * queues the redraw on the UI thread whatever thread the callback arrives on.
 */
package com.obvetro.socialgram.ui;

import android.widget.TextView;

import com.obvetro.socialgram.utils.gif.GifAnimationDrawable;

class ChatItemInvalidateCallback implements GifAnimationDrawable.FrameListener {
  final ChatsFragment.ChatListAdapter owner;

  private final TextView textView;

  ChatItemInvalidateCallback(ChatsFragment.ChatListAdapter owner, TextView textView) {
    this.owner = owner;
    this.textView = textView;
  }

  @Override
  public void onFrameAdvanced() {
    textView.postInvalidate();
  }

}
