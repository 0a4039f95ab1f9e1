/*
 * Submits a report when the user confirms the report input dialog. It resolves the row to a
 * comment index at confirm time, shifted past the header row. It reads the comment id, moment id
 * and moment owner id, then queues a ReportCommentThread on the activity's executor. Empty text
 * re-shows the hint as a toast instead.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;
import android.view.View;

import com.obvetro.socialgram.model.DatComment;
import com.obvetro.socialgram.widget.InputDialog;
import com.obvetro.socialgram.widget.ToastUtils;

class ReportSubmitListener3 implements InputDialog.InputConfirmListener {
    final CommentMenuListener menuListener;
    private final View view;
    /**
     * The dialog's hint text, reused as the toast for an empty submission.
     */
    private final String reportHint;

    ReportSubmitListener3(CommentMenuListener listener, View view, String inputHint) {
        this.menuListener = listener;
        this.view = view;
        this.reportHint = inputHint;
    }

    @Override
    public void onConfirmed(final String content) {
        int selectedPosition = menuListener.holder.adapter. recyclerView.getChildAdapterPosition(this.view);
        if (selectedPosition < 0) {
            return;
        }
        if (selectedPosition == 0) {
            selectedPosition = 0;
        } else {
            selectedPosition--;
        }
        // The comment is read before the empty-text check, so the ids are fetched even when
        // nothing is sent.
        DatComment comment = (DatComment) menuListener.holder.adapter.items.get(selectedPosition);
        final long commentId = comment.getCommentId();
        final String momentId = comment.getMomentId();
        // The user id sent is the moment owner's, taken from the comment.
        final long targetUserId = comment.getMomentUserId();
        if (!TextUtils.isEmpty(content)) {
             menuListener.holder.adapter.activity.executor.execute( menuListener.holder.adapter.activity.new ReportCommentThread(content, targetUserId, momentId, commentId));
        } else {
            ToastUtils.show(this.reportHint);
        }
    }
}
