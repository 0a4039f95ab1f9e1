/*
 * Called when the camera view finishes a recording segment. It logs, sets the fragment's
 * recordReady flag, and posts a RecordStopRunnable to the activity's UI thread to update the
 * layout from the saved segment.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.widget.media.CameraRecordGLSurfaceView;

class EndRecordCallback implements CameraRecordGLSurfaceView.RecordEndListener {
    final RecordProgressListener3 fragment;

     EndRecordCallback(RecordProgressListener3 progressListener) {
        this.fragment = progressListener;
    }

    @Override
    public void onEnded() {
        Logger2.info(Logger2.defaultTag, "End recording OK");
        this.fragment.fragment.recordReady = true;
        this.fragment.fragment.hostActivity.runOnUiThread(new RecordStopRunnable(this));
    }
}
