/*
 * Closes the sport select dialog and then reports the choices. The listener gets the dialog's own
 * selected list, not a copy.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class OkClickListener implements View.OnClickListener {
    final SportSelectDialog owner;

    OkClickListener(SportSelectDialog sportSelectDialog) {
        this.owner = sportSelectDialog;
    }

    @Override
    public void onClick(View v) {
        owner.dismiss();
        // When no listener is set, the button only dismisses the dialog.
        if (owner.listener != null) {
            owner.listener.onSelected(owner.selected);
        }
    }
}
