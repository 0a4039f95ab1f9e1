/*
 * Connects the record progress bar's events to the capture activity: start begins recording, stop
 * ends it, reset resets the recorder, finish discards the bar, and pause does nothing.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.RecordProgress;

class RecordProgressListener2 implements RecordProgress.ProgressListener {
    final PhoRecActivity activity;

    RecordProgressListener2(PhoRecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.startRecording();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFinish() {
        activity.progressBar.discard();
    }

    @Override
    public void onStop(long duration) {
        activity.stopRecording();
    }

    @Override
    public void onReset() {
        activity.resetRecorder();
    }
}
