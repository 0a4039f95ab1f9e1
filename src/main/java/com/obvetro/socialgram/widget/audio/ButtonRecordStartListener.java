/*
 * Forwards the recorder's start callback to a RecordButton by posting 272, which is 0x110, the
 * value its handler treats as RECORD_START.
 */
package com.obvetro.socialgram.widget.audio;

class ButtonRecordStartListener implements AudioRecorder.OnRecordStartListener {

    final RecordButton button;

    ButtonRecordStartListener(RecordButton button) {
        this.button = button;
    }

    @Override
    public void onStart() {
        button.handler.sendEmptyMessage(272);
    }
}
