/*
 * Redraws a chat detail text view whenever its GIF drawable advances a frame. postInvalidate
 * queues the redraw on the UI thread from whatever thread the callback arrives on.
 */
package com.obvetro.socialgram.ui;

import android.widget.TextView;

import com.obvetro.socialgram.utils.gif.GifAnimationDrawable;

class InvalidateCallback implements GifAnimationDrawable.FrameListener {
  final ChatDetailActivity.MessageAdapter owner;

  private final TextView textView;

  InvalidateCallback(ChatDetailActivity.MessageAdapter owner, TextView textView) {
    this.owner = owner;
    this.textView = textView;
  }

  @Override
  public void onFrameAdvanced() {
    textView.postInvalidate();
  }

}
