/*
 * Marks the AudioRecorderButton as long-clicked and starts the recorder. The button's release
 * handling later reads longClicked to decide whether a clip exists.
 */
package com.obvetro.socialgram.widget.audio;

import android.view.View;

class LongClickListener implements View.OnLongClickListener {

    final AudioRecorderButton button;

    LongClickListener(AudioRecorderButton button) {
        this.button = button;
    }

    @Override
    public boolean onLongClick(View v) {
        button.longClicked = true;
        button.recorder.startRecording();
        return false;
    }
}
