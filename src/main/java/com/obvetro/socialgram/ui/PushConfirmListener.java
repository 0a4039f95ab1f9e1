/*
 * Confirming the warning dialog clicks finishButton programmatically, so that button's own click
 * handler does the work.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.WarningDialog;

class PushConfirmListener implements WarningDialog.OkCallback {
    final PushActivity activity;

    PushConfirmListener(PushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickOkBtn() {
        activity.finishButton.performClick();
    }
}
