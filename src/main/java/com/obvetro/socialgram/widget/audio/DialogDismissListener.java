/*
 * On any dismissal of a RecordAudioDialog, stops a recording still in progress on its button. It
 * also deletes the recorded file unless the complete icon set the dialog's completed flag first.
 */
package com.obvetro.socialgram.widget.audio;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final RecordAudioDialog dialog;

    DialogDismissListener(RecordAudioDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialog.recordButton != null) {
            this.dialog.recordButton.cancelRecording();
            if (!this.dialog.completed) {
                this.dialog.recordButton.discardRecording();
            }
        }
    }
}
