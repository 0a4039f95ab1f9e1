/*
 * When the warning dialog is dismissed, moves focus to the activity's checkCodeInput field and
 * shows the keyboard for it.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.widget.WarningDialog;

class FindPSWNotifyCallback implements WarningDialog.DismissCallback {

    final FindPSWActivity.MessageHandler callbacks;
    private final FindPSWActivity activity;

    FindPSWNotifyCallback(FindPSWActivity.MessageHandler messageHandler, FindPSWActivity findPSWActivity) {
        this.callbacks = messageHandler;
        this.activity = findPSWActivity;
    }

    @Override
    public void onDismiss() {
        AppUtil.focusAndShowKeyboard(this.activity.checkCodeInput);
    }
}
