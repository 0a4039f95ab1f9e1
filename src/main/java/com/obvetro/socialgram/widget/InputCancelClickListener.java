package com.obvetro.socialgram.widget;

import android.view.View;

class InputCancelClickListener implements View.OnClickListener {

    InputDialog inputDialog;

    InputCancelClickListener(InputDialog inputDialog) {
        this.inputDialog = inputDialog;
    }

    @Override
    public void onClick(View arg0) {
        // Closes the dialog first, so the listener runs with it already dismissed.
        this.inputDialog.dismiss();
        if (this.inputDialog.dismissListener != null) {
            this.inputDialog.dismissListener.onDismissed();
        }
    }
}
