/*
 * Builds the thumbnail for one cell of the cut strip. It decodes the frame near the middle of that
 * cell's time span, rotates it to the video's rotation and scales it to 45x60 dp. The result is
 * cached as "cut" plus the index and posted to the cover list on the UI thread. The whole run
 * holds the shared "getFrameAt" lock.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;

/**
 * 抽取剪辑缩略图
 *
 */

class ExtractFilterCoverTask implements Runnable {
    final HandleVideoActivity.CoverAdapter adapter;
    private final int index;

    ExtractFilterCoverTask(HandleVideoActivity.CoverAdapter coverAdapter, int i) {

        adapter = coverAdapter;
        index = i;

    }

    @Override
    public void run() {

        synchronized ("getFrameAt") {
            int width = adapter.activity.nativeUtil.getWidth(adapter.activity.coverHandle);
            int height = adapter.activity.nativeUtil.getHeight(adapter.activity.coverHandle);

            int mThumbWidth = DisplayUtils.getScreenWidth() / 6;
            // The scale is bounded by a sixth of the screen width and by the handleimg_rcvheight
            // dimension, which getDimension returns in pixels.
            int mThumbHeight = (int) adapter.activity.getResources().getDimension(R.dimen.handleimg_rcvheight);
            int imageScale = (int) ImageUtils.computeScaleFactor(mThumbWidth, mThumbHeight, width,
                    height);
            mThumbWidth = (int) ((float) width / imageScale);
            mThumbHeight = (int) ((float) height / imageScale);

            Bitmap bitmap = Bitmap.createBitmap(mThumbWidth, mThumbHeight,
                    Bitmap.Config.ARGB_8888);

            // The target time is the cell's centre, (index + 0.5) * cellSpan, capped at
            // frameCount. With cellSpan 2, cell 3 aims at 7.0.
            float duration = 0.5f + index;
            duration *= adapter.cellSpan;
            if (duration > adapter.frameCount) {
                duration = adapter.frameCount;
            }
            int tryCount = 5;
            int r = -1;
            // Each draw that returns -1 triggers another try, up to five in all, each a quarter
            // cell earlier. From 7.0 with cellSpan 2 that is 7.0, 6.5, 6.0, 5.5 and 5.0, stopping
            // early if the time drops below zero.
            while (r == -1 && tryCount > 0 && duration >= 0) {
                r = adapter.activity.nativeUtil.drawFrameAtSeconds(
                        adapter.activity.coverHandle, bitmap, duration, imageScale);
                --tryCount;
                duration -= adapter.cellSpan / 4.f;
            }

            int rotate = adapter.activity.nativeUtil.getRotate(adapter.activity.coverHandle);
            if (rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                // If rotation runs out of memory, the unrotated bitmap is kept and used below.
                try {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
                } catch (OutOfMemoryError e) {

                }
            }

            if (bitmap != null) {

                Bitmap tBitmap = ImageUtils.scaleBitmapToSize(bitmap,
                        DisplayUtils.dpToPx(45.0f), DisplayUtils.dpToPx(60.0f));
                if (tBitmap != null) {
                    adapter.activity.thumbCache.put("cut" + index, tBitmap);
                    adapter.activity.runOnUiThread(new SetCoverBitmapRunnable(this, index, tBitmap));
                }

            }
        }
    }
}
