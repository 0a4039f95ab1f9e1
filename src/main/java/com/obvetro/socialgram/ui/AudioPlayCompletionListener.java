/*
 * Restores the still voice icon on tvVoice when the media player finishes, replacing the animated
 * icon that AudioPlayClickListener2 set. It reaches tvVoice through that listener's chain of outer
 * references.
 */
package com.obvetro.socialgram.ui;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.VersionCompat;

class AudioPlayCompletionListener
  implements MediaPlayer.OnCompletionListener
{
  final AudioPlayClickListener2 playClick;
  private final int width;
  private final int height;
  
  AudioPlayCompletionListener(AudioPlayClickListener2 paramAudioPlayClickListener2, int paramInt1, int paramInt2)
  {
    this.playClick = paramAudioPlayClickListener2;
    this.width = paramInt1;
    this.height = paramInt2;
  }
  
  @Override
  public void onCompletion(MediaPlayer paramMediaPlayer)
  {
    Drawable localDrawable = VersionCompat.getDrawable2(R.drawable.chatdetail_playself);
    // Bounds must be set because setCompoundDrawables does not size the drawable itself.
    localDrawable.setBounds(0, 0, this.width, this.height);
    this.playClick.listener.outer.tvVoice.setCompoundDrawables(null, null, localDrawable, null);
  }
}
