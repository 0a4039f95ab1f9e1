/*
 * Decodes frame 0 of the cover video into activity.frameBitmap at a reduced scale. It then posts
 * the creation of the filter list adapter to the UI thread. The work runs inside a lock on the
 * "getFrameAt" string literal. Java interns string literals, so every frame task here that locks
 * it shares one monitor and their decodes cannot overlap.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;

import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;

/**
 * 抽取封面
 *
 */
class ExtractCoverTask implements Runnable {

    final HandleVideoActivity activity;
    private final int index;

    ExtractCoverTask(HandleVideoActivity handleVideoActivity, int i) {

        activity = handleVideoActivity;
        index = i;
    }


    @Override
    public void run() {

        synchronized ("getFrameAt") {

            int width = activity.nativeUtil.getWidth(activity.coverHandle);
            int height = activity.nativeUtil.getHeight(activity.coverHandle);

            // A zero or negative size skips everything, leaving frameBitmap unchanged and no
            // filter adapter set.
            if (width > 0 && height > 0) {

                int mThumbWidth = DisplayUtils.getScreenWidth() / 4;
                int imageScale = (int) ImageUtils.computeScaleFactor(mThumbWidth, index, width, height);
                // Width and height are divided by the same integer scale, which keeps the aspect
                // ratio; 1280x720 at scale 4 gives 320x180.
                mThumbWidth = (int) ((float) width / imageScale);
                int mThumbHeight = (int) ((float) height / imageScale);

                activity.frameBitmap = Bitmap.createBitmap(mThumbWidth, mThumbHeight,
                        Bitmap.Config.ARGB_8888);

                // The frame is drawn at the same scale that was used to size the bitmap.
                activity.nativeUtil.drawFrameAt(activity.coverHandle, activity.frameBitmap, 0,
                        imageScale);

                activity.runOnUiThread(new ShowFilterAdapterRunnable(this));
            }

        }

    }


}
