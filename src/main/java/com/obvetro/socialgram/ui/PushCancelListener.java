/*
 * Cancelling the warning dialog leaves the push settings screen through the activity's
 * exitActivity.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.WarningDialog;

class PushCancelListener implements WarningDialog.CancelCallback {
    final PushActivity activity;

    PushCancelListener(PushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.exitActivity();
    }
}
