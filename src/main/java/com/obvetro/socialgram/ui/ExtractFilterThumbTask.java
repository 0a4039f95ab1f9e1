/*
 * Renders the preview for one filter in the list. It runs the filter command at index over the
 * shared frameBitmap through FilterProcessor, rotates the result to the video's rotation and
 * scales it to 60x80 dp. The result is cached as "filter" plus the index and posted into the given
 * holder on the UI thread. It reads the frameBitmap that ExtractCoverTask fills and takes no lock.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.media.FilterProcessor;
import com.obvetro.socialgram.utils.media.MediaEngine;

/**
 * 抽取滤镜缩略图
 *
 */

class ExtractFilterThumbTask implements Runnable {
    final HandleVideoActivity.FilterAdapter owner;
    private final int index;
    private final HandleVideoActivity.FilterAdapter.FilterHolder holder;

    ExtractFilterThumbTask(HandleVideoActivity.FilterAdapter filterAdapter, int i,
                           HandleVideoActivity.FilterAdapter.FilterHolder h) {

        owner = filterAdapter;
        index = i;
        holder = h;

    }

    @Override
    public void run() {
        MediaEngine.getInstance().prepare();
        FilterProcessor processor = new FilterProcessor();
        processor.setBitmap(owner.activity.frameBitmap);
        // index selects from FILTER_COMMANDS, the same table ApplyFilterRunnable applies, so a
        // thumbnail matches the filter its item sets.
        processor.setFilterConfig(SurfaceFragment.FILTER_COMMANDS[index]);
        processor.process();
        Bitmap bitmap = processor.getBitmap();
        int rotate = owner.activity.nativeUtil.getRotate(owner.activity.coverHandle);
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // If rotation runs out of memory, the unfiltered-orientation bitmap from the processor
            // is kept.
            try {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            } catch (OutOfMemoryError e) {

            }
        }

        if (bitmap != null) {

            Bitmap tBitmap = ImageUtils.scaleBitmapToSize(bitmap,
                    DisplayUtils.dpToPx(60.0f), DisplayUtils.dpToPx(80.0f));
            if (tBitmap != null) {
                owner.activity.thumbCache.put("filter" + index, tBitmap);
                // The holder passed in at creation is updated directly, not looked up by position
                // as SetCoverBitmapRunnable does.
                owner.activity.runOnUiThread(new SetFilterBitmapRunnable(this, holder, tBitmap));
            }

        }
    }
}
