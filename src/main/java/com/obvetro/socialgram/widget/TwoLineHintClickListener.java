/*
 * Click listener for the hint dialog's single button: it closes the dialog first, then runs the
 * dialog's action callback when one is set.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class TwoLineHintClickListener implements View.OnClickListener{


    final private TwoLineHintDialog dialog;

    TwoLineHintClickListener(TwoLineHintDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if(dialog.callback != null)
            dialog.callback.onAction();
    }
}
