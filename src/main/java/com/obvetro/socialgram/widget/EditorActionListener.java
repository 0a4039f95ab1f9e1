/*
 * Submits the dialog when the keyboard's Done action is pressed.
 */
package com.obvetro.socialgram.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * OnEditorActionListener for the AliDialog edit text.
 */
class EditorActionListener implements TextView.OnEditorActionListener {
    final AliDialog dialog;

    EditorActionListener(AliDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            dialog.submit();
        }
        // Returning false leaves the action unconsumed, so the default handling for it still runs
        // after submit.
        return false;
    }
}
