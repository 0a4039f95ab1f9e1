package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.WarningDialog;

class SafetyCancelListener implements WarningDialog.CancelCallback {
    final SafetyActivity activity;

    SafetyCancelListener(SafetyActivity activity) {
        this.activity = activity;
    }

    /**
     * Cancel closes the screen without clicking finishView.
     */
    @Override
    public void onCancel() {
        activity.finishWithTransition();
    }
}
