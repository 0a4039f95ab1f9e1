/*
 * When the warning dialog closes, puts focus and the keyboard on the password field. Only for code
 * "10001" does it also select the visibility toggle and switch the field to plain-text display,
 * and it skips that switch if the toggle is already selected.
 */
package com.obvetro.socialgram.ui;

import android.text.method.HideReturnsTransformationMethod;

import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.widget.WarningDialog;

class FindPSWPasswordVisibilityCallback implements WarningDialog.DismissCallback {

    final FindPSWActivity.MessageHandler callbacks;
    private final String code;
    private final FindPSWActivity activity;

    FindPSWPasswordVisibilityCallback(FindPSWActivity.MessageHandler messageHandler, FindPSWActivity findPSWActivity, String str) {
        this.callbacks = messageHandler;
        this.activity = findPSWActivity;
        this.code = str;
    }

    @Override
    public void onDismiss() {
        this.activity.passwordInput.requestFocus();
        AppUtil.focusAndShowKeyboard(this.activity.passwordInput);
        // code must be non-null, because equals is called on it directly.
        if (this.code.equals("10001")) {
            int position = this.activity.passwordInput.getSelectionStart();
            if (!this.activity.passwordToggle.isSelected()) {
                this.activity.passwordToggle.setSelected(true);
                this.activity.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            this.activity.passwordInput.setSelection(position);
        }
    }
}
