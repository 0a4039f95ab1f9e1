/*
 * Opens SubCommActivity for the sub-comments of the tapped comment. It passes the sub-comment
 * count, the comment itself and its row position, and starts the activity for a result with
 * request code 0.
 */
package com.obvetro.socialgram.widget;

import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.obvetro.socialgram.model.DatComment;
import com.obvetro.socialgram.ui.SubCommActivity;

/**
 * OnClickListener for sub-comment click.
 */
class SubCommentClickListener implements View.OnClickListener {
    final CommentDialog.CommentAdapter adapter;

    SubCommentClickListener(CommentDialog.CommentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ViewParent vp = v.getParent();
        // The tap is handled only when the clicked view's parent is a RelativeLayout, which is
        // used here as the row. Any other parent is ignored.
        if (vp instanceof RelativeLayout) {
            RelativeLayout item = (RelativeLayout) vp;
            int position = adapter.dialog.commentList.getChildAdapterPosition(item);
            // A negative position means the row is detached from the adapter, so nothing opens.
            if (position < 0) {
                return;
            }
            DatComment subComms = adapter.comments.get(position);
            int totalComments = subComms.getSubCommentsCount();
            Intent intent = new Intent(adapter.dialog.activity, SubCommActivity.class);
            intent.putExtra("totalComments", totalComments);
            // The whole comment goes in as an extra. The POS extra carries the row position
            // alongside request code 0.
            intent.putExtra("subComms", subComms);
            intent.putExtra("POS", position);
            adapter.dialog.activity.startActivityForResult(intent, 0);
        }
    }
}
