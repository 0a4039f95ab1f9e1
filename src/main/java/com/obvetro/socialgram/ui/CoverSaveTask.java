/*
 * Draws the frame at the activity's tabIndex from the native cover handle into a bitmap and
 * rotates it by the reported angle. It applies the pending filter if there is one and saves the
 * result as a JPEG in the media cache. It then posts CoverSaveResultTask or CoverSaveFailTask to
 * the UI thread.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.media.FilterProcessor;
import com.obvetro.socialgram.utils.media.MediaEngine;

class CoverSaveTask implements Runnable {

    final HandleVideoActivity activity;

    CoverSaveTask(HandleVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int len = activity.nativeUtil.getWidth(activity.coverHandle);
        int height = activity.nativeUtil.getHeight(activity.coverHandle);
        // The scale factor comes from computeScaleFactor with a 1080×1080 target and is truncated
        // to an int; both frame dimensions are divided by it. If the factor is 2, a 1920×1080
        // frame gets a 960×540 bitmap.
        int scale = (int) ImageUtils.computeScaleFactor(1080, 1080, len, height);
        Bitmap bmp = Bitmap.createBitmap((int) ((float) len / scale), (int) ((float) height / scale),
                Bitmap.Config.ARGB_8888);
        // Only a drawFrameAt result of 1 counts as success; any other value recycles the bitmap
        // and leads to the failure task.
        if (activity.nativeUtil.drawFrameAt(activity.coverHandle, bmp, activity.tabIndex, scale) == 1) {
            int rotate = activity.nativeUtil.getRotate(activity.coverHandle);
            if (rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                // If rotating runs out of memory, the unrotated bitmap is kept and still saved.
                try {
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix,
                            true);
                } catch (OutOfMemoryError e) {
                }
            }
        } else {
            bmp.recycle();
            bmp = null;
        }
        if (bmp != null) {
            // The filter is applied only when pendingPath is non-empty, and MediaEngine is
            // prepared before FilterProcessor runs.
            if (!TextUtils.isEmpty(activity.pendingPath)) {
                MediaEngine.getInstance().prepare();
                FilterProcessor processor = new FilterProcessor();
                processor.setBitmap(bmp);
                processor.setFilter(activity.pendingPath);
                processor.process();
                bmp = processor.getBitmap();
            }
            String path = FileUtil.getCacheFile("media",
                    String.valueOf(System.currentTimeMillis()), "jpg", false).getAbsolutePath();
            String error = FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, bmp, path);
            // saveBitmap returns an error message, so an empty or null result means the save
            // succeeded.
            boolean success = TextUtils.isEmpty(error);
            activity.runOnUiThread(new CoverSaveResultTask(this, success, path, error));
        } else {
            activity.runOnUiThread(new CoverSaveFailTask(this));
        }
    }

}
