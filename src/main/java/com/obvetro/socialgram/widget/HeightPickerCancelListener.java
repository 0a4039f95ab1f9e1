/*
 * Click listener for the height picker's cancel button: it closes the dialog and never calls the
 * selection callback.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class HeightPickerCancelListener implements View.OnClickListener{


    final private HeightPickerDialog dialog;

    HeightPickerCancelListener(HeightPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
