package com.obvetro.socialgram.widget;

import android.view.View;

class InputCancelClickListener implements View.OnClickListener {

    InputDialog inputDialog;

    InputCancelClickListener(InputDialog inputDialog) {
        this.inputDialog = inputDialog;
    }

    @Override
    public void onClick(View arg0) {
        // Dismissing runs InputDismissHandler, which notifies the dismiss listener once.
        this.inputDialog.dismiss();
    }
}
