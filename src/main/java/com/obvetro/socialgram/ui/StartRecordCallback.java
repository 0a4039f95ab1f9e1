/*
 * Reports the outcome of starting a recording. It logs success with the output path, or logs
 * failure, and sets the fragment's recordReady flag either way.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.widget.media.CameraRecordGLSurfaceView;

class StartRecordCallback implements CameraRecordGLSurfaceView.RecordStartListener {
    final RecordProgressListener3 fragment;

     StartRecordCallback(RecordProgressListener3 progressListener) {
        this.fragment = progressListener;
    }

    @Override
    public void onStarted(boolean success) {
        if (success) {
            Logger2.info(Logger2.defaultTag,
                    "Start recording OK,recordFilename:" + this.fragment.fragment.recordFile.getAbsolutePath());
        } else {
            Logger2.error(Logger2.defaultTag, "Start recording failed");
        }
        // Set even on failure, so readiness does not wait on a successful start.
        this.fragment.fragment.recordReady = true;
    }
}
