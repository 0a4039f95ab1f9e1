/*
 * Click listener for the OK button that only closes the dialog and never runs its action callback.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class NotCompleteOkListener implements View.OnClickListener{


    final private NotCompleteDialog dialog;

    NotCompleteOkListener(NotCompleteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
