/*
 * Treats the keyboard's done action as a tap on the confirm button.
 */
package com.obvetro.socialgram.ui;

import android.view.KeyEvent;
import android.widget.TextView;

class FindPSWEnterKeyListener implements TextView.OnEditorActionListener {

    final FindPSWActivity activity;

    FindPSWEnterKeyListener(FindPSWActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 6 is the keyboard's "done" action
        if (actionId == 6) {
            this.activity.confirmButton.performClick();
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after the click.
        return false;
    }
}
