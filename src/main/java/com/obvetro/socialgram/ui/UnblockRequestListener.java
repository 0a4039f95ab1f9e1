/*
 * Submits a DetailFetchThread for the stored user id to the BlackListActivity's executor when the
 * warning dialog reports cancel.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.WarningDialog;

class UnblockRequestListener implements WarningDialog.CancelCallback {
    final UnblockClickListener parent;
    private final long userId;

    UnblockRequestListener(UnblockClickListener parent, long userId) {
        this.parent = parent;
        this.userId = userId;
    }

    @Override
    public void onCancel() {
        parent.holder.activity.executor.execute(parent.holder.activity.new DetailFetchThread(userId));
    }
}
