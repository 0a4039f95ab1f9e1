/*
 * Receives the result of fetching the profile's voice clip. On success it arms tvVoice to play the
 * downloaded path, using an icon of the given width and height.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.ImageDownloader;

class AudioDownloadListener
  implements ImageDownloader.DownloadCallback
{
  final OtherInfoActivity outer;
  private final int width;
  private final int height;
  
  AudioDownloadListener(OtherInfoActivity paramOtherInfoActivity, int paramInt1, int paramInt2)
  {
    this.outer = paramOtherInfoActivity;
    this.width = paramInt1;
    this.height = paramInt2;
  }
  
  @Override
  public void onSuccess(String paramString)
  {
    this.outer.tvVoice.setOnClickListener(new AudioPlayClickListener2(this, this.width, this.height, paramString));
  }
  
  /**
   * Errors and progress are ignored, so tvVoice keeps whatever click listener it had before.
   */
  @Override
  public void onError(String paramString) {}
  
  @Override
  public void onProgress(long paramLong1, long paramLong2, boolean paramBoolean) {}
}
