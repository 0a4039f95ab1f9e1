/*
 * Receives the camera's start-recording result. Success logs the output path, and failure is
 * logged as an error. In both cases recordReady is set to true, as it also is after a segment
 * ends.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.widget.media.CameraRecordGLSurfaceView;

class RecordStartCallback implements CameraRecordGLSurfaceView.RecordStartListener {
    final RecordProgressListener listener;

    RecordStartCallback(RecordProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRecordStart(boolean success) {
        if (success) {
            Logger2.info(Logger2.defaultTag, "Start recording OK,recordFilename:" + listener.activity.outputFile.getAbsolutePath());
        } else {
            Logger2.error(Logger2.defaultTag, "Start recording failed");
        }
        listener.activity.recordReady = true;
    }
}
