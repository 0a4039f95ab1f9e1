/*
 * When the watched field gains focus, the activity's request button is reset; losing focus does
 * nothing.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class FindPSWFocusListener implements View.OnFocusChangeListener {

    final FindPSWActivity activity;

    FindPSWFocusListener(FindPSWActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.activity.resetRequestButton();
        }
    }
}
