/*
 * Submits a new ClearDatabaseThread, built from the owning CacheActivity, to that activity's
 * executor when the warning dialog reports its cancel button.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.WarningDialog;

class CacheClearActionListener implements WarningDialog.CancelCallback {
    final CacheActivity activity;

    CacheClearActionListener(CacheActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.executor.execute(activity.new ClearDatabaseThread());
    }
}
