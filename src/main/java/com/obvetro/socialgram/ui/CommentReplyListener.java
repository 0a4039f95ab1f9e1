/*
 * Handles a tap on a control inside a comment row. It finds that row's comment and bound
 * CommentHolder, then queues the activity's LikeCommentThread with them and the adapter's like and
 * unlike bitmaps.
 */
package com.obvetro.socialgram.ui;

import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.obvetro.socialgram.model.DatComment;

class CommentReplyListener implements View.OnClickListener {
    final SubCommActivity.CommentAdapter holder;

    CommentReplyListener(SubCommActivity.CommentAdapter holder) {
        this.holder = holder;
    }

    public void onClick(View v) {
        ViewParent parent = v.getParent();
        if (parent instanceof RelativeLayout) {
            RelativeLayout itemParent = (RelativeLayout) parent;
            // The raw adapter position is kept because view-holder lookup needs it, while the
            // shifted position indexes the item list. A detached row gives -1, which becomes -2
            // and fails the check below.
            int adapterPosition = this.holder.recyclerView.getChildAdapterPosition(itemParent);
            int position = adapterPosition;
            if (position == 0) {
                position = 0;
            } else {
                position = position - 1;
            }
            SubCommActivity.CommentAdapter.CommentHolder cv = null;
            if (position >= 0) {
                // The holder is looked up by row position, not by item index, so row 3 finds the
                // holder showing item 2.
                Object found = this.holder.recyclerView.findViewHolderForAdapterPosition(adapterPosition);
                if (found instanceof SubCommActivity.CommentAdapter.CommentHolder) {
                    cv = (SubCommActivity.CommentAdapter.CommentHolder) found;
                }
            }
            // Nothing is queued when the row has no bound CommentHolder, for example while it is
            // off screen.
            if (cv != null) {
                this.holder.activity.executor.execute(this.holder.activity.new LikeCommentThread((DatComment) this.holder.items.get(position),
                        cv, this.holder.unlikeBitmap, this.holder.likeBitmap));
            }
        }
    }
}
