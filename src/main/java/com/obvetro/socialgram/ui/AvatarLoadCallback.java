/*
 * Load callback for the activity's ivPostSingle view. Success removes all padding so the image
 * fills the view; failure insets it by 26 dp on each side and shows a placeholder drawable.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;

class AvatarLoadCallback implements ImageDownloader.ImageLoadCallback {
    final OtherInfoActivity.UiHandler owner;
    private final OtherInfoActivity activity;

    AvatarLoadCallback(OtherInfoActivity.UiHandler uiHandler, OtherInfoActivity otherInfoActivity) {
        owner = uiHandler;
        activity = otherInfoActivity;
    }

    /**
     * The bitmap and both strings are unused; only the view's padding changes.
     */
    @Override
    public void onSuccess(Bitmap bitmap, String str, String str2) {
        int dpToPx = DisplayUtils.dpToPx(0.0f);
        activity.ivPostSingle.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
    }

    @Override
    public void onError(String str) {
        int dpToPx = DisplayUtils.dpToPx(26.0f);
        activity.ivPostSingle.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
        activity.ivPostSingle.setImageResource(R.drawable.loading_image_jianse);
    }
}
