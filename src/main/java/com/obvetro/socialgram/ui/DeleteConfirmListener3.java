/*
 * Runs when the user confirms deletion in the warning dialog. It resolves the row view to an item
 * index at that moment, shifted past the header row, and queues a DeleteCommentThread for that
 * index on the activity's executor.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.widget.WarningDialog;

class DeleteConfirmListener3 implements WarningDialog.OkCallback {
    final CommentMenuListener menuListener;
    private final View view;

    DeleteConfirmListener3(CommentMenuListener listener, View view) {
        this.menuListener = listener;
        this.view = view;
    }

    @Override
    public void onClickOkBtn() {
        int selectedPosition = menuListener.holder.adapter. recyclerView.getChildAdapterPosition(this.view);
        if (selectedPosition < 0) {
            return;
        }
        if (selectedPosition == 0) {
            selectedPosition = 0;
        } else {
            selectedPosition--;
        }
         menuListener.holder.adapter.activity.executor.execute( menuListener.holder.adapter.activity.new DeleteCommentThread(selectedPosition));
    }
}
