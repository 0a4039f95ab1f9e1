/*
 * Handles messages on the thread that built the button, coming from the recorder start listener
 * and RecordTimerTask. Start shows the dialog, sets recording and launches the timer thread.
 * Amplitude ticks refresh the voice level image, and countdown ticks refresh the seconds left. The
 * finish message, sent at maxSeconds, ends the clip the way a release would.
 */
package com.obvetro.socialgram.widget.audio;

import android.os.Handler;
import android.os.Message;

class RecordHandler extends Handler {

    final AudioRecorderButton button;

    RecordHandler(AudioRecorderButton button) {
        this.button = button;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case AudioRecorderButton.RECORD_START:
                button.dialogManager.show();
                // Set here rather than on long click, so the timer and the "too short" check count
                // only time after the recorder really started.
                button.recording = true;
                new Thread(button.timerTask).start();
                break;
            case AudioRecorderButton.AMPLITUDE:
                // Level 7 maps the amplitude to 1..7, matching the voice level drawables.
                button.dialogManager.updateVoiceLevel(button.recorder.getAmplitude(7));
                break;
            case AudioRecorderButton.HIDE_TOO_SHORT:
                button.dialogManager.dismiss();
                break;
            case AudioRecorderButton.COUNT_DOWN:
                button.updateState(AudioRecorderButton.STATE_COUNT_DOWN);
                break;
            case AudioRecorderButton.FINISH_RECORDING:

                if (!button.longClicked) {
                    button.reset();
                    break;
                }

                if (!button.recording || button.recordSeconds < 0.6f) {
                    button.dialogManager.showTooShort();
                    button.recorder.discardRecording();
                    button.handler.sendEmptyMessageDelayed(AudioRecorderButton.HIDE_TOO_SHORT, 1000);
                } else {
                    button.dialogManager.dismiss();
                    button.recorder.stopRecording();
                    if (button.finishCallBack != null) {
                        button.finishCallBack.onRecordFinished(button.recordSeconds, button.recorder.getOutputPath());
                    }
                }
                // Clears recording, ending the timer loop; any FINISH_RECORDING messages still
                // queued then find longClicked false and only reset again.
                button.reset();
                break;
        }
        super.handleMessage(msg);
    }
}
