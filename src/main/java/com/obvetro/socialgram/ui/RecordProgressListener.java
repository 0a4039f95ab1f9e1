/*
 * Connects the record progress widget to the camera view. Start and pause begin and end a
 * recording segment, with an overlay color shown only while recording. Stop shows the progress
 * dialog and joins the segments on a VideoConcatThread, and finish simulates a click on the record
 * button.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.widget.RecordProgress;

class RecordProgressListener implements RecordProgress.ProgressListener {
    final CameraActivity activity;

    RecordProgressListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStop(long totalDuration) {
        activity.progressDialog.show();
        new VideoConcatThread(this).start();
    }

    @Override
    public void onStart() {
        activity.cancelButton.setVisibility(View.GONE);
        activity.completeButton.setVisibility(View.GONE);
        activity.pauseIcon.setVisibility(View.VISIBLE);
        Logger2.info(Logger2.defaultTag, "Start recording...");
        activity.cameraView.setOverlayColor(1.0f, 0.0f, 0, 0.3f);
        // Each segment records into activity.outputFile, whose path RecordEndRunnable later
        // collects.
        activity.cameraView.startRecording(activity.outputFile.getAbsolutePath(), new RecordStartCallback(this));
    }

    @Override
    public void onPause() {
        activity.pauseIcon.setVisibility(View.GONE);
        activity.cameraView.setOverlayColor(0f,0f,0,0f);
        activity.cameraView.endRecording(new RecordEndCallback(this));
    }

    @Override
    public void onFinish() {
        activity.recordButton.performClick();
    }

    @Override
    public void onReset() {

    }
}
