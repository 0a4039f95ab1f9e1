/*
 * Starts playback of a downloaded voice message. A click first resets whichever row the adapter
 * records as playing, then shows the animated icon on this row. It records this row in the
 * adapter's tipText and selectedPos, then hands the file to the audio player with a completion
 * listener that undoes the icon change.
 */
package com.obvetro.socialgram.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.audio.AudioPlayer;

class AudioPlayClickListener implements View.OnClickListener {
  final AudioLoadListener owner;

  private final int width;
  private final int height;
  private final boolean isFriend;
  private final TextView textView;
  private final int position;
  private final String audioPath;
  private final long duration;

  AudioPlayClickListener(AudioLoadListener owner, int width, int height, boolean isFriend,
      TextView textView, int position, String audioPath, long duration) {
    this.owner = owner;
    this.width = width;
    this.height = height;
    this.isFriend = isFriend;
    this.textView = textView;
    this.position = position;
    this.audioPath = audioPath;
    this.duration = duration;
  }

  @Override
  public void onClick(View v) {
    // Reset the previously playing audio item before starting this one
    if (owner.owner.tipText != null && owner.owner.selectedPos != -1
        && ((Integer) owner.owner.tipText.getTag()).intValue() == owner.owner.selectedPos) {
      // The tag check skips the reset when the recorded view now shows a different row. The old
      // row's side is read from its view id, and its duration from the messages list at
      // selectedPos rather than from this listener's fields.
      boolean isFriend = owner.owner.tipText.getId() == R.id.tv_friTXT;
      long dura = owner.owner.activity.messages.get(owner.owner.selectedPos).getDuration();
      int strId = isFriend ? R.string.chatdetail_fri_audiotime
          : R.string.chatdetail_self_audiotime;
      owner.owner.tipText.setText(owner.owner.activity.getString(strId, dura + "\""));
      if (isFriend) {
        Drawable dra2 = VersionCompat.getDrawable2(R.drawable.chatdetail_playfri);
        dra2.setBounds(0, 0, width, height);
        owner.owner.tipText.setCompoundDrawables(null, null, dra2, null);
      } else {
        Drawable dra2 = VersionCompat.getDrawable2(R.drawable.chatdetail_playselfw);
        dra2.setBounds(0, 0, width, height);
        owner.owner.tipText.setCompoundDrawables(dra2, null, null, null);
      }
    }
    AnimationDrawable animDrawable = null;
    if (isFriend) {
      Drawable dra = VersionCompat.getDrawable2(R.drawable.chatdetail_playfri_anim);
      dra.setBounds(0, 0, width, height);
      textView.setCompoundDrawables(null, null, dra, null);
      // getCompoundDrawables returns left, top, right, bottom, so index 2 is the drawable just set
      // on the right. The cast requires the resource to inflate as an AnimationDrawable.
      animDrawable = (AnimationDrawable) textView.getCompoundDrawables()[2];
    } else {
      Drawable dra = VersionCompat.getDrawable2(R.drawable.chatdetail_playself_animw);
      dra.setBounds(0, 0, width, height);
      textView.setCompoundDrawables(dra, null, null, null);
      // Index 0 is the left drawable set just above.
      animDrawable = (AnimationDrawable) textView.getCompoundDrawables()[0];
    }
    animDrawable.start();
    // This row is recorded before play starts, so the completion listener and the next click both
    // see it as the current one.
    owner.owner.tipText = textView;
    owner.owner.selectedPos = position;
    AudioPlayer.play(audioPath, new AudioCompletionListener(this, isFriend, textView, duration,
        width, height));

  }

}
