/*
 * Forwards each dismissal of the input dialog, whether from its buttons, back or a tap outside, to
 * the InputDismissListener set on InputDialog.
 */
package com.obvetro.socialgram.widget;

import android.content.DialogInterface;

class InputDismissHandler implements DialogInterface.OnDismissListener {

    InputDialog inputDialog;

    InputDismissHandler(InputDialog inputDialog) {
        this.inputDialog = inputDialog;
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        // The listener is optional, so a missing one is skipped.
        if (this.inputDialog.dismissListener != null) {
            this.inputDialog.dismissListener.onDismissed();
        }
    }
}
