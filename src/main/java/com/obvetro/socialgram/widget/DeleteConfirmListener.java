/*
 * Carries out a comment deletion once the user confirms the warning dialog. It finds the row's
 * current position and queues a CommentDetailThread with that index on the dialog's executor.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

/**
 * OkCallback for comment delete confirmation.
 */
class DeleteConfirmListener implements WarningDialog.OkCallback {
    final CommentMenuListener menuListener;
    private final View itemView;

    DeleteConfirmListener(CommentMenuListener menuListener, View itemView) {
        this.menuListener = menuListener;
        this.itemView = itemView;
    }

    @Override
    public void onClickOkBtn() {
        // The position is looked up at confirm time because the list can change while the warning
        // dialog is open. A negative result cancels the delete.
        int deleteIndex = menuListener.holder.adapter.dialog.commentList.getChildAdapterPosition(itemView);
        if (deleteIndex < 0) {
            return;
        }
        // The index given here is what DeleteResponseTask later reads as position, when it removes
        // the row and adjusts the count.
        menuListener.holder.adapter.dialog.executor.execute(menuListener.holder.adapter.dialog.new CommentDetailThread(deleteIndex));
    }
}
