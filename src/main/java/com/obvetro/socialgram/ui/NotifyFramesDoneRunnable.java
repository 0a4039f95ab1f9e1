/*
 * Posted to the UI thread after all seven frames, it asks the activity to scheduleCutScroll.
 */
package com.obvetro.socialgram.ui;

class NotifyFramesDoneRunnable implements Runnable {

    final ExtractFramesTask task;

    NotifyFramesDoneRunnable(ExtractFramesTask task) {
        this.task = task;
    }

    @Override
    public void run() {

        task.owner.activity.scheduleCutScroll();
    }
}
