/*
 * Click listener for the second button: it runs the dialog's action callback when one is set, then
 * closes the dialog.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class NotCompleteCancelListener implements View.OnClickListener{


    final private NotCompleteDialog dialog;

    NotCompleteCancelListener(NotCompleteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if(dialog.callback != null)
            dialog.callback.onAction();
        dialog.dismiss();
    }
}
