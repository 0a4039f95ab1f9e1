/*
 * Waits for a voice message's audio download and, once the file is on disk, makes the row's text
 * view clickable to play it. Error and progress events are ignored, so a failed download leaves
 * the row without a play handler.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.ImageDownloader;

import android.widget.TextView;


class AudioLoadListener implements ImageDownloader.DownloadCallback {
  final ChatDetailActivity.MessageAdapter owner;

  private final TextView textView;
  private final int tagId;
  private final int width;
  private final int height;
  private final boolean isFriend;
  private final long duration;

  AudioLoadListener(ChatDetailActivity.MessageAdapter owner, TextView textView, int tagId,
      int width, int height, boolean isFriend, long duration) {
    this.owner = owner;
    this.textView = textView;
    this.tagId = tagId;
    this.width = width;
    this.height = height;
    this.isFriend = isFriend;
    this.duration = duration;
  }

  @Override
  public void onError(String errorMessage) {

  }

  @Override
  public void onProgress(long totalLength, long downloadLength, boolean progressMatters) {

  }

  @Override
  public void onSuccess(String filePath) {
    // The text view's tag must be a non-null Integer. Comparing it with tagId drops results for a
    // view that has since been bound to another row, and tagId is then passed on as the playing
    // position.
    if (((Integer) textView.getTag()).intValue() == tagId) {
      textView.setOnClickListener(new AudioPlayClickListener(this, width, height, isFriend,
          textView, tagId, filePath, duration));
    }
  }

}
