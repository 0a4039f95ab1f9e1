/*
 * Shows in coverImage, on the UI thread, the frame SeekFrameRunnable decoded into coverBitmap.
 * When the video is rotated, a rotated copy is displayed and coverBitmap itself stays as decoded.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

class ShowRotatedPreviewRunnable implements Runnable {
    final SeekFrameRunnable task;

    ShowRotatedPreviewRunnable(SeekFrameRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        int rotate = task.listener.activity.nativeUtil.getRotate(task.listener.activity.coverHandle);
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // If making the rotated copy runs out of memory, coverImage keeps whatever it showed
            // before.
            try {
                Bitmap p = Bitmap.createBitmap(
                        task.listener.activity.coverBitmap,
                        0,
                        0,
                        task.listener.activity.coverBitmap.getWidth(),
                        task.listener.activity.coverBitmap
                                .getHeight(), matrix, true);

                task.listener.activity.coverImage.setImageBitmap(p);
            } catch (OutOfMemoryError e) {

            }

        } else {
            task.listener.activity.coverImage.setImageBitmap(task.listener.activity.coverBitmap);
        }
    }
}
