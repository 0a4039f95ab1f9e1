/*
 * Plays a downloaded voice clip when tvVoice is tapped and swaps in an animated icon.
 * AudioPlayCompletionListener puts the still icon back once playback ends.
 */
package com.obvetro.socialgram.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.audio.AudioPlayer;

class AudioPlayClickListener2
  implements View.OnClickListener
{
  final AudioDownloadListener listener;
  private final int width;
  private final int height;
  private final String path;
  
  AudioPlayClickListener2(AudioDownloadListener paramAudioDownloadListener, int paramInt1, int paramInt2, String paramString)
  {
    this.listener = paramAudioDownloadListener;
    this.width = paramInt1;
    this.height = paramInt2;
    this.path = paramString;
  }
  
  @Override
  public void onClick(View paramView)
  {
    Drawable localDrawable = VersionCompat.getDrawable2(R.drawable.chatdetail_playself_anim);
    // setCompoundDrawables uses the drawable's own bounds, so without this call the icon would
    // have no size.
    localDrawable.setBounds(0, 0, this.width, this.height);
    // Index 2 of getCompoundDrawables is the right-hand slot filled here, so the cast that follows
    // reads back this same animated drawable.
    this.listener.outer.tvVoice.setCompoundDrawables(null, null, localDrawable, null);
    ((AnimationDrawable)this.listener.outer.tvVoice.getCompoundDrawables()[2]).start();
    AudioPlayer.play(this.path, new AudioPlayCompletionListener(this, this.width, this.height));
  }
}
