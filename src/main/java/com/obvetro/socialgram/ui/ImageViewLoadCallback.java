/*
 * A load callback bound to one ImageView. Success clears all padding; failure insets the view by
 * 26 dp on every side and shows a placeholder drawable.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;

class ImageViewLoadCallback implements ImageDownloader.ImageLoadCallback {
    final OtherInfoActivity.UiHandler owner;
    /**
     * The view is fixed at construction, so each view needs its own callback instance.
     */
    private final ImageView imageView;

    ImageViewLoadCallback(OtherInfoActivity.UiHandler uiHandler, ImageView imageView) {
        owner = uiHandler;
        this.imageView = imageView;
    }

    @Override
    public void onSuccess(Bitmap bitmap, String str, String str2) {
        imageView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onError(String str) {
        int dpToPx = DisplayUtils.dpToPx(26.0f);
        imageView.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
        imageView.setImageResource(R.drawable.loading_image_jianse);
    }
}
