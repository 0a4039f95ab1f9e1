/*
 * Each run raises the shown count by one, capped at progressValue, and rewrites the message: a
 * total of zero shows the saving text, otherwise pending and total, e.g. 3 of 5.
 */
package com.obvetro.socialgram.widget;

import com.obvetro.socialgram.R;

class ProgressTickTask implements Runnable {
    final ProgressDialog dialog;

    ProgressTickTask(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ++dialog.pending;
        if (dialog.pending > dialog.progressValue) {
            dialog.pending = dialog.progressValue;
        }

        if (dialog.progressValue == 0) {
            dialog.messageView.setText(R.string.progress_saving);
        } else {
            dialog.messageView.setText(dialog.context.getString(R.string.progress_uploading, dialog.pending, dialog.progressValue));
        }
    }
}
