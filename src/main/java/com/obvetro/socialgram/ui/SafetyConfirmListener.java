package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.WarningDialog;

class SafetyConfirmListener implements WarningDialog.OkCallback {
    final SafetyActivity activity;

    SafetyConfirmListener(SafetyActivity activity) {
        this.activity = activity;
    }

    /**
     * OK runs finishView's own click handler, so the dialog and the view share one path.
     */
    @Override
    public void onClickOkBtn() {
        activity.finishView.performClick();
    }
}
