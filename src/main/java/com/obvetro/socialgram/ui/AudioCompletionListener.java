/*
 * Restores a voice message row after its playback finishes. It clears the adapter's record of the
 * playing row and swaps the animated icon back to the static play icon beside the duration text.
 */
package com.obvetro.socialgram.ui;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.VersionCompat;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
  final AudioPlayClickListener owner;

  private final boolean isFriend;
  private final TextView textView;
  private final long duration;
  private final int width;
  private final int height;

  AudioCompletionListener(AudioPlayClickListener owner, boolean isFriend, TextView textView,
      long duration, int width, int height) {
    this.owner = owner;
    this.isFriend = isFriend;
    this.textView = textView;
    this.duration = duration;
    this.width = width;
    this.height = height;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    // owner.owner.owner is the message adapter. Clearing tipText and selectedPos here leaves the
    // next play click no stale row to reset.
    owner.owner.owner.tipText = null;
    owner.owner.owner.selectedPos = -1;

    int strId = isFriend ? R.string.chatdetail_fri_audiotime : R.string.chatdetail_self_audiotime;
    // The duration gets a trailing double quote before formatting, so a duration of 12 is passed
    // to the string as 12".
    textView.setText(owner.owner.owner.activity.getString(strId, duration + "\""));
    if (isFriend) {
      Drawable dra2 = VersionCompat.getDrawable2(R.drawable.chatdetail_playfri);
      dra2.setBounds(0, 0, width, height);
      // Friend rows put the icon in the right slot and own rows in the left, with the same bounds
      // the click listener used.
      textView.setCompoundDrawables(null, null, dra2, null);
    } else {
      Drawable dra2 = VersionCompat.getDrawable2(R.drawable.chatdetail_playselfw);
      dra2.setBounds(0, 0, width, height);
      textView.setCompoundDrawables(dra2, null, null, null);
    }
  }

}
