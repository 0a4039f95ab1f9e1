/*
 * Turns a downloaded wallpaper file into two blurred backgrounds for the post list. One is a band
 * cut from the image's vertical middle for the top view, and the other is a title-height strip cut
 * from its top for the title bar. Both are decoded from storagePath, and the bitmap passed in is
 * not used.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

/**
 * 描    述：图片加载模块
 */
class WallpaperLoadCallback implements ImageDownloader.ImageLoadCallback {
    final PostListActivity owner;

    WallpaperLoadCallback(PostListActivity owner) {

        this.owner = owner;
    }

    @Override
    public void onSuccess(Bitmap bitmap, String storagePath, String url) {
        Bitmap localBitmap = ImageUtils.decodeScaledFile(storagePath, 1.0f);
        // A file that fails to decode leaves the top background unchanged.
        if (localBitmap != null) {
            int minBitHeight = localBitmap.getWidth();
            // This is half the band height, scaled from 140dp on screen to image pixels. An image
            // 1080 wide on a 1080px screen, where 140dp is 420px, gives 210.
            int blankSize = (int) (minBitHeight * 1.0f / DisplayUtils.getScreenWidth() * DisplayUtils.dpToPx(140.0f) / 2.0f);
            int bitMiddleWidth = (int) (localBitmap.getHeight() / 2.0f);
            // With an image height of 1920 and a blankSize of 210, the vertical values passed are
            // 750 and 1170, and the horizontal values are 0 and the full width.
            Bitmap upperBmp = ImageUtils.cropBlurredBitmapSmall(localBitmap, 0, bitMiddleWidth - blankSize, minBitHeight, bitMiddleWidth + blankSize);
            owner.topBackground.setImageBitmap(upperBmp);
        }

        // The file is decoded a second time for the title strip.
        Bitmap titleScaledBitmap = ImageUtils.decodeScaledFile(storagePath, 1.0f);
        if (titleScaledBitmap != null) {
            int titleHeight = (int) owner.getResources().getDimension(R.dimen.title_height);
            Bitmap bmp = ImageUtils.cropBlurredBitmap(titleScaledBitmap, 0, 0, titleScaledBitmap.getWidth(), titleHeight);
            VersionCompat.setViewBackground(
                    owner.titleBackground,
                    new BitmapDrawable(owner.getResources(), bmp));
            // The current alpha from pageNumber is applied to the new background, so it matches
            // the scroll state instead of showing at the drawable's default full opacity.
            owner.titleBackground.getBackground().setAlpha(owner.pageNumber);
        }
    }

    /**
     * Load failures are ignored, leaving both backgrounds as they were.
     */
    @Override
    public void onError(String errorMessage) {

    }
}
