/*
 * Forwards the dismissal of an AliDialog to that dialog's own listener field, and does nothing
 * when that field is null.
 */
package com.obvetro.socialgram.widget;

import android.content.DialogInterface;

class AliDialogDismissListener implements DialogInterface.OnDismissListener {
    final AliDialog dialog;

    AliDialogDismissListener(AliDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialog.listener != null)
            this.dialog.listener.onDismiss();
    }
}
