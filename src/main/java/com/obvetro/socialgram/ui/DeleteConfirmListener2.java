/*
 * Runs when the delete-post warning is confirmed. It queues ShareThread for the captured row
 * position on the activity's executor, reached through the menu listener chain.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.WarningDialog;

class DeleteConfirmListener2 implements WarningDialog.OkCallback {
    final MoreMenuItemListener parent;
    private final int position;

    DeleteConfirmListener2(MoreMenuItemListener listener, int position) {
        this.parent = listener;
        this.position = position;
    }

    @Override
    public void onClickOkBtn() {
        parent.parent.holder.activity.executor.execute(parent.parent.holder.activity.new ShareThread(position));
    }
}
