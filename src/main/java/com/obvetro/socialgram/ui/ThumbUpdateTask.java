/*
 * Applies a loaded thumbnail to a video message row. Rows whose state is "3", "-2" or "-1" hide
 * the thumbnail and progress views and get a MessageTypeClickListener. Any other row saves the
 * thumbnail path and URL into the stored message body, shows a round play icon and gets a
 * VideoPlayClickListener. playView is used without a null check, so it must be non-null, while
 * thumbView and progressView may be null.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.SCMessage;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.LoadVidProgress;

class ThumbUpdateTask implements Runnable {
  final ThumbLoadCallback owner;

  private final String state;
  private final ImageView thumbView;
  private final LoadVidProgress progressView;
  private final ImageView playView;
  private final int position;
  private final String thumbPath;
  private final String thumbUrl;

  ThumbUpdateTask(ThumbLoadCallback owner, String state, ImageView thumbView,
      LoadVidProgress progressView, ImageView playView, int position, String thumbPath,
      String thumbUrl) {
    this.owner = owner;
    this.state = state;
    this.thumbView = thumbView;
    this.progressView = progressView;
    this.playView = playView;
    this.position = position;
    this.thumbPath = thumbPath;
    this.thumbUrl = thumbUrl;
  }

  @Override
  public void run() {
    // state holds the string ThumbLoadCallback passed as its videoUrl.
    boolean error = state.equals("3") || state.equals("-2")
        || state.equals("-1") ? true : false;
    if (error) {
      if (thumbView != null) {
        thumbView.setVisibility(View.GONE);
      }
      if (progressView != null) {
        progressView.setVisibility(View.GONE);
      }
      playView.setOnClickListener(new MessageTypeClickListener(this, state, thumbPath, position));
    } else {
      SCMessage message = owner.owner.activity.messages.get(position);
      DBAdapter dbAdapter = new DBAdapter(owner.owner.activity);

      // The model is updated before serializing, so the database row's body carries the new
      // thumbnail fields.
      message.setThumbpath(thumbPath);
      message.setThumburl(thumbUrl);
      String newBody = dbAdapter.serializeBody(message);
      dbAdapter.updateMessageBody(message.getId(), newBody);

      if (message.getState().equals("2")) {
        if (progressView != null) {
          progressView.setVisibility(View.GONE);
        }
        if (thumbView != null) {
          thumbView.setVisibility(View.VISIBLE);
        }
        // Removing pending what-7 messages before sending one means several thumbnails finishing
        // close together lead to a single pending message.
        owner.owner.activity.uiHandler.removeMessages(7);
        owner.owner.activity.uiHandler.sendEmptyMessage(7);
      } else {
        if (progressView != null) {
          progressView.setVisibility(View.GONE);
        }
        if (thumbView != null) {
          thumbView.setVisibility(View.VISIBLE);
        }
      }

      if (thumbView != null) {
        thumbView.setVisibility(View.VISIBLE);
        // The 4 dp padding on each side leaves a margin between the play icon and the translucent
        // white circle (alpha 0xAA) drawn behind it.
        int padding = DisplayUtils.dpToPx(4.0F);
        thumbView.setPadding(padding, padding, padding, padding);
        GradientDrawable playBackground = ImageUtils.createCircleDrawable(0xAAFFFFFF);
        VersionCompat.setViewBackground(thumbView, playBackground);

        Bitmap originBitmap;
        Drawable drawable;
        originBitmap = ImageUtils.decodeResourceScaled(R.drawable.editinfo_play, 1);
        drawable = new BitmapDrawable(owner.owner.activity.getResources(), originBitmap);
        drawable.setBounds(0, 0, DisplayUtils.dpToPx(20.0F), DisplayUtils.dpToPx(20.0F));
        thumbView.setImageDrawable(drawable);
      }
      // position and thumbPath are captured now, but the video URL itself is read from the message
      // body at click time.
      playView.setOnClickListener(new VideoPlayClickListener(this, position, thumbPath));
    }
  }

}
