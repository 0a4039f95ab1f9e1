/*
 * Closes the sport select dialog without calling its OnSelectListener, so the current choices are
 * not reported.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final SportSelectDialog owner;

    CancelClickListener(SportSelectDialog sportSelectDialog) {
        this.owner = sportSelectDialog;
    }

    @Override
    public void onClick(View v) {
        owner.dismiss();
    }
}
