/*
 * Makes the keyboard's Done action on the number field act like a tap on tv_next, by calling
 * performClick.
 */
package com.obvetro.socialgram.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class NumberEditorActionListener implements TextView.OnEditorActionListener {
    final IPNumActivity activity;

    NumberEditorActionListener(IPNumActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // 触发点击完成按钮的点击
            activity.tv_next.performClick();
        }
        // Returning false lets the editor also run its default handling of the action.
        return false;
    }
}
