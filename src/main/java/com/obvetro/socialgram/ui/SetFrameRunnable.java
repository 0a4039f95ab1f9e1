/*
 * On the UI thread, shows one of the seven frames from ExtractFramesTask. Its index, 0 to 6, maps
 * onto a fixed activity ImageView, and any other index is ignored.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;

/**
 * 显示帧
 *
 */
class SetFrameRunnable implements Runnable {
    final ExtractFramesTask task;
    private final int index;
    private final Bitmap frame;

    SetFrameRunnable(ExtractFramesTask task, int i, Bitmap bitmap) {

        this.task = task;
        index = i;
        frame = bitmap;
    }

    @Override
    public void run() {

        // The order follows the loop in ExtractFramesTask, so frame i/6 of the video lands on the
        // i-th view; the midpoint frame (i 3) goes to ivHandleCover.
        if (index == 0) {
            task.owner.activity.ivHandleNext.setImageBitmap(frame);
        } else if (index == 1) {
            task.owner.activity.ivHandleCut.setImageBitmap(frame);
        } else if (index == 2) {
            task.owner.activity.ivHandleFilter.setImageBitmap(frame);
        } else if (index == 3) {
            task.owner.activity.ivHandleCover.setImageBitmap(frame);
        } else if (index == 4) {
            task.owner.activity.ivHandleClose.setImageBitmap(frame);
        } else if (index == 5) {
            task.owner.activity.ivPlay.setImageBitmap(frame);
        } else if (index == 6) {
            task.owner.activity.ivPause.setImageBitmap(frame);
        }

    }
}
