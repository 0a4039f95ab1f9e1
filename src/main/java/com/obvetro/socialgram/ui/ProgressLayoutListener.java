/*
 * Runs once, after the first layout of the cover progress view. It unregisters itself, shows the
 * progress saved in the video handle and turns that progress into a frame index; for example,
 * progress 0.25 of 400 frames gives tabIndex 100.
 */
package com.obvetro.socialgram.ui;

import android.view.ViewTreeObserver;

import com.obvetro.socialgram.utils.VersionCompat;

class ProgressLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final HandleVideoActivity activity;

    ProgressLayoutListener(HandleVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        VersionCompat.removeGlobalLayoutListener(activity.coverProgress, this);
        float progress = (float) activity.videoHandle.getProgress();
        activity.coverProgress.setProgress(progress);
        int total = activity.nativeUtil.getTotalFrames(activity.coverHandle);
        activity.tabIndex = (int) (progress * total);
    }
}
