/*
 * Forwards the recorder's start callback to an AudioRecorderButton by posting RECORD_START, so its
 * handler shows the dialog and starts the timer.
 */
package com.obvetro.socialgram.widget.audio;

class ButtonStartListener implements AudioRecorder.OnRecordStartListener {

    final AudioRecorderButton button;

    ButtonStartListener(AudioRecorderButton button) {
        this.button = button;
    }

    @Override
    public void onStart() {
        button.handler.sendEmptyMessage(AudioRecorderButton.RECORD_START);
    }
}
