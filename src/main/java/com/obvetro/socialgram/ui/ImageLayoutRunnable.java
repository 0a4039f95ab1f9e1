/*
 * Puts an image message row into its placeholder state. It sizes the image box from the message's
 * stored dimensions, shows a grey rounded placeholder, hides the progress view and shows a static
 * icon in the thumbnail view. States "-2" and "-1" keep the current box size, and state "3" picks
 * the album icon while all others get the load-failure icon.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.LoadVidProgress;

class ImageLayoutRunnable implements Runnable {
  final ChatDetailActivity.MessageAdapter owner;

  private final String state;
  private final int position;
  private final ImageView imageView;
  private final LoadVidProgress progressView;
  private final ImageView thumbView;

  ImageLayoutRunnable(ChatDetailActivity.MessageAdapter owner, String state, int position,
      ImageView imageView, LoadVidProgress progressView, ImageView thumbView) {
    this.owner = owner;
    this.state = state;
    this.position = position;
    this.imageView = imageView;
    this.progressView = progressView;
    this.thumbView = thumbView;
  }

  @Override
  public void run() {
    if (!state.equals("-2") && !state.equals("-1")) {
      int width = owner.activity.messages.get(position).getWidth();
      int height = owner.activity.messages.get(position).getHeight();
      // The bound passed is a quarter of the screen width and height. Both stored dimensions are
      // divided by the returned ratio, so an 800 by 600 image with a ratio of 2 gets a 400 by 300
      // box.
      float ratio = com.imageloader.cache.DiskCache.scaleRatio(width, height,
          (int) (DisplayUtils.getScreenWidth() / 4.0F),
          (int) (DisplayUtils.getScreenHeight() / 4.0F));
      ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
      // The int cast truncates, so a width of 401 with ratio 2 becomes 200.
      layoutParams.width = (int) (width / ratio);
      layoutParams.height = (int) (height / ratio);
      imageView.setLayoutParams(layoutParams);
    }
    // Opaque light grey with all four corners rounded by 5. The array holds an x and a y radius
    // for each corner.
    GradientDrawable loadDrawable = ImageUtils.createRoundedColorDrawable(0xFFD9D9D9,
        new float[] { 5, 5, 5, 5, 5, 5, 5, 5 });
    imageView.setImageDrawable(loadDrawable);

    if (progressView != null) {
      progressView.setVisibility(View.GONE);
    }
    if (thumbView != null) {
      thumbView.setVisibility(View.VISIBLE);
      // ThumbUpdateTask gives thumbnail views padding and a circular background, so both are
      // cleared here to keep the icon flush.
      thumbView.setPadding(0, 0, 0, 0);
      VersionCompat.setViewBackground(thumbView, null);
      Bitmap iconBitmap = null;
      if (state.equals("3")) {
        iconBitmap = ImageUtils.decodeResourceScaled(R.drawable.chatdetail_album, 4);
        thumbView.setImageBitmap(iconBitmap);
      } else {
        iconBitmap = ImageUtils.decodeResourceScaled(R.drawable.chatdetail_thumbloadfail, 4);
        thumbView.setImageBitmap(iconBitmap);
      }
    }
  }

}
