/*
 * Makes the keyboard's Done action on IPCodeActivity's field trigger nextButton through
 * performClick, so both paths run one click handler.
 */
package com.obvetro.socialgram.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class PasswordEditorActionListener implements TextView.OnEditorActionListener {
    final IPCodeActivity activity;

    PasswordEditorActionListener(IPCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // 跳转到下一步
            activity.nextButton.performClick();
        }
        // Returning false keeps the editor's default Done handling.
        return false;
    }
}
