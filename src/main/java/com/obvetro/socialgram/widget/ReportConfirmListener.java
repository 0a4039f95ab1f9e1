/*
 * Sends a report on a comment once the user confirms the report input dialog. The row's current
 * position selects the comment. Its comment id, moment id and moment user id are then sent with
 * the entered text by a ReportThread on the dialog's executor.
 */
package com.obvetro.socialgram.widget;

import android.text.TextUtils;
import android.view.View;

import com.obvetro.socialgram.model.DatComment;

/**
 * InputConfirmListener for comment report.
 */
class ReportConfirmListener implements InputDialog.InputConfirmListener {
    final CommentMenuListener menuListener;
    private final View itemView;
    /**
     * The text shown as a warning when the user confirms without typing anything.
     */
    private final String emptyMessage;

    ReportConfirmListener(CommentMenuListener menuListener, View itemView, String emptyMessage) {
        this.menuListener = menuListener;
        this.itemView = itemView;
        this.emptyMessage = emptyMessage;
    }

    @Override
    public void onConfirmed(String inputContent) {
        // The row is resolved at confirm time. If it has no position, the confirm is ignored, even
        // when the input is empty.
        int commentIndex = menuListener.holder.adapter.dialog.commentList.getChildAdapterPosition(itemView);
        if (commentIndex < 0) {
            return;
        }
        DatComment comment = menuListener.holder.adapter.comments.get(commentIndex);
        final long commentId = comment.getCommentId();
        final String momentId = comment.getMomentId();
        final long userId = comment.getMomentUserId();
        // Blank input sends nothing and only shows the warning. No thread is started.
        if (!TextUtils.isEmpty(inputContent)) {
            menuListener.holder.adapter.dialog.executor.execute(menuListener.holder.adapter.dialog.new ReportThread(inputContent, userId, momentId, commentId));
        } else {
            ToastUtils.showWarning(emptyMessage);
        }
    }
}
