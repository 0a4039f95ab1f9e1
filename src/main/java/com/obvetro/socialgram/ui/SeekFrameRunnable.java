/*
 * Decodes the frame for a cover-slider position into the activity's coverBitmap under the shared
 * "getFrameAt" lock. Only when a draw succeeds does it post ShowRotatedPreviewRunnable to show the
 * frame.
 */
package com.obvetro.socialgram.ui;

class SeekFrameRunnable implements Runnable {
    final CoverProgressListener listener;
    private final float progress;
    private final int index;

    SeekFrameRunnable(CoverProgressListener listener, float progress, int index) {
        this.listener = listener;
        this.progress = progress;
        this.index = index;
    }

    @Override
    public void run() {
        synchronized ("getFrameAt") {
            listener.activity.videoHandle.setProgress(progress);
            // The frame index is progress times index, truncated: progress 0.25 with index 400
            // gives frame 100.
            listener.activity.tabIndex = (int) (progress * index);
            int r = -1;
            int tryCount = 3;
            // Up to three draws are made, and only a return of 1 counts as success. After each
            // miss tabIndex drops by five, so from 100 the tries are 100, 95 and 90, and it ends
            // at 85 if all three fail.
            while (r != 1 && tryCount > 0) {
                r = listener.activity.nativeUtil.drawFrameAt(listener.activity.coverHandle,
                        listener.activity.coverBitmap, listener.activity.tabIndex,
                        listener.activity.previewScale);
                --tryCount;
                if (r != 1) {
                    listener.activity.tabIndex -= 5;
                }
            }

            if (r == 1) {
                listener.activity.runOnUiThread(new ShowRotatedPreviewRunnable(this));
            }

        }
    }
}
