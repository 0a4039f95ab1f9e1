/*
 * Receives a video message's thumbnail load result and hands the row update to the UI thread as a
 * ThumbUpdateTask. Errors are ignored, so on failure the row keeps whatever it already shows.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obvetro.socialgram.widget.LoadVidProgress;
import com.obvetro.socialgram.utils.ImageDownloader;

class ThumbLoadCallback implements ImageDownloader.ImageLoadCallback {
  final ChatDetailActivity.MessageAdapter owner;

  private final String videoUrl;
  private final ImageView thumbView;
  private final LoadVidProgress progressView;
  private final ImageView playView;
  private final int position;

  ThumbLoadCallback(ChatDetailActivity.MessageAdapter owner, String videoUrl,
      ImageView thumbView, LoadVidProgress progressView, ImageView playView, int position) {
    this.owner = owner;
    this.videoUrl = videoUrl;
    this.thumbView = thumbView;
    this.progressView = progressView;
    this.playView = playView;
    this.position = position;
  }

  @Override
  public void onError(String errorMessage) {

  }

  @Override
  public void onSuccess(Bitmap bitmap, String bitmapPath, String imageUrl) {
    // The video URL goes into ThumbUpdateTask's state slot, where it is compared with "3", "-2"
    // and "-1". bitmapPath and imageUrl become the thumbnail path and URL stored on the message.
    owner.activity.runOnUiThread(new ThumbUpdateTask(this, videoUrl, thumbView, progressView,
        playView, position, bitmapPath, imageUrl));
  }

}
