/*
 * Reacts to the comment dialog closing: after a successful close it reloads the detail of the
 * commented post at the same list position, using the activity's executor.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.widget.CommentDialog;

class CommentDialogResultListener implements CommentDialog.DismissListener {
    final OpenCommentDialogListener owner;
    private final DatTimeLine timeLine;
    private final int position;

    CommentDialogResultListener(OpenCommentDialogListener owner, DatTimeLine timeLine, int position) {

        this.owner = owner;
        this.timeLine = timeLine;
        this.position = position;
    }

    @Override
    public void onDismiss(boolean isSuc) {

        // Nothing is reloaded after an unsuccessful close, and the null check skips the reload
        // when the activity has no executor.
        if (isSuc && owner.owner.activity.executor != null) {
            owner.owner.activity.executor.execute(owner.owner.activity.new LoadDetailThread(timeLine, position));
        }
    }
}
