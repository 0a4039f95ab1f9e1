/*
 * Click listener that first calls onOpen on the dialog's listener field when it is non-null, then
 * calls the dialog's dismiss.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class OpenPktConfirmListener implements View.OnClickListener{


    final private OpenPKTDialog dialog;

    OpenPktConfirmListener(OpenPKTDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if(dialog.listener != null)
            dialog.listener.onOpen();
        dialog.dismiss();
    }
}
