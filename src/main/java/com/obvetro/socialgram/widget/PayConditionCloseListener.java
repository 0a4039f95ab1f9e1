/*
 * Click listener for the condition dialog's only button that just calls the dialog's dismiss.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class PayConditionCloseListener implements View.OnClickListener{


    final private PayConditionDialog dialog;

    PayConditionCloseListener(PayConditionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
