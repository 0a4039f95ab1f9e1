/*
 * Submits a new ClearChatHistoryThread, built from the owning CacheActivity, to that activity's
 * executor when the warning dialog's OK button is clicked.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.WarningDialog;

class CacheClearOkListener implements WarningDialog.OkCallback {
    final CacheActivity activity;

    CacheClearOkListener(CacheActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickOkBtn() {
        activity.executor.execute(activity.new ClearChatHistoryThread());
    }
}
