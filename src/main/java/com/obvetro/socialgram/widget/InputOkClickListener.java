/*
 * Closes the input dialog on OK and then hands the field's current text to the confirm listener,
 * if one is set.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class InputOkClickListener implements View.OnClickListener {

    InputDialog inputDialog;

    InputOkClickListener(InputDialog inputDialog) {
        this.inputDialog = inputDialog;
    }

    @Override
    public void onClick(View arg0) {
        // Closing the dialog leaves the EditText's contents intact, so the text is still read
        // below.
        this.inputDialog.dismiss();
        if (this.inputDialog.listener != null) {
            this.inputDialog.listener.onConfirmed(this.inputDialog.input.getText().toString());
        }
    }
}
