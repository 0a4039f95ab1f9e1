/*
 * Forwards each cover-slider progress change to the activity's thread pool as a SeekFrameRunnable,
 * so frame decoding stays off the calling thread. index goes along as the frame multiplier.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.CoverProgress;

class CoverProgressListener implements CoverProgress.OnProgressListener {
    final HandleVideoActivity activity;
    private final int index;

    CoverProgressListener(HandleVideoActivity handleVideoActivity, int i) {
        activity = handleVideoActivity;
        index = i;
    }

    @Override
    public void onProgress(float progress) {
        activity.threadPool.execute(new SeekFrameRunnable(this, progress, index));
    }
}
