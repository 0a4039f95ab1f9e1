/*
 * Connects the record progress widget to the fragment's camera view. Start hides the cancel and
 * complete buttons, shows the pause icon, sets a mask colour and records into recordFile. Pause
 * clears the mask and ends the current segment. Stop shows the loading dialog and joins all
 * segments on a VideoCombineThread. Finish clicks the record layout.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.widget.RecordProgress;

class RecordProgressListener3 implements RecordProgress.ProgressListener {
    final SurfaceFragment fragment;

     RecordProgressListener3(SurfaceFragment surfaceFragment) {
        this.fragment = surfaceFragment;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onStart() {
        this.fragment.cancelLayout.setVisibility(View.GONE);
        this.fragment.completeLayout.setVisibility(View.GONE);
        this.fragment.pauseIcon.setVisibility(View.VISIBLE);
        Logger2.info(Logger2.defaultTag, "Start recording...");
        this.fragment.cameraView.setMaskColor(1.0F, 0.0F, 0.0F, 0.3F);
        // The outcome arrives later through StartRecordCallback, which sets recordReady.
        this.fragment.cameraView.startRecording(this.fragment.recordFile.getAbsolutePath(), new StartRecordCallback(this));
    }

    @Override
    public void onStop(long duration) {
        this.fragment.loadingDialog.show();
         // Joining runs off the UI thread. The result comes back through the fragment's handler.
         new VideoCombineThread(this).start();
    }

    @Override
    public void onPause() {
        this.fragment.pauseIcon.setVisibility(View.GONE);
        this.fragment.cameraView.setMaskColor(0.0F, 0.0F, 0.0F, 0.0F);
        // An all-zero mask removes the overlay while paused; EndRecordCallback handles the saved
        // segment.
        this.fragment.cameraView.endRecording(new EndRecordCallback(this));
    }

    @Override
    public void onFinish() {
        // performClick sends finishing through the record layout's own click handler.
        this.fragment.recordLayout.performClick();
    }
}
