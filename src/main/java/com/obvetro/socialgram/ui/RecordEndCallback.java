/*
 * Runs when the recorder finishes a segment. It sets recordReady and posts RecordEndRunnable to
 * the UI thread, which updates the segment list and the buttons.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.widget.media.CameraRecordGLSurfaceView;

class RecordEndCallback implements CameraRecordGLSurfaceView.RecordEndListener {
    final RecordProgressListener listener;

    RecordEndCallback(RecordProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRecordEnd() {
        Logger2.info(Logger2.defaultTag, "End recording OK");
        listener.activity.recordReady = true;
        listener.activity.runOnUiThread(new RecordEndRunnable(this));
    }
}
