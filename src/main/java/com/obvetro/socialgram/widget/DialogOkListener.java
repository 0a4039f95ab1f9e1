/*
 * Click handler that only closes the hometown picker dialog it was built with, sending no result
 * back.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class DialogOkListener implements View.OnClickListener {
    final HometownPickerDialog dialog;

    DialogOkListener(HometownPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
