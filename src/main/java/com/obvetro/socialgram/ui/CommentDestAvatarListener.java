/*
 * Opens the profile of the user a comment replies to when that name or avatar is tapped. It maps
 * the tapped view's parent row to an adapter item and passes getDestUserId as fid.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.model.DatComment;

class CommentDestAvatarListener implements View.OnClickListener {
    final SubCommActivity.CommentAdapter holder;
    CommentDestAvatarListener(SubCommActivity.CommentAdapter holder) {
        this.holder = holder;
    }

    public void onClick(View v) {
        View itemParent = (View) v.getParent();
        if (itemParent != null) {
            // A -1 result means the row is detached and is skipped. Otherwise the row index is
            // shifted down by one except at row 0: rows 0 and 1 both read item 0, and row 4 reads
            // item 3.
            int position = this.holder.recyclerView.getChildAdapterPosition(itemParent);
            if (position >= 0) {
                if (position == 0) {
                    position = 0;
                } else {
                    position = position - 1;
                }
                DatComment postComment = (DatComment) this.holder.items.get(position);
                long fid = postComment.getDestUserId();
                Intent intent = new Intent(holder.activity, OtherInfoActivity.class);
                intent.putExtra("fid", fid);
                intent.putExtra("launchType", 1);
                holder.activity.startActivity(intent);
            }
        }

    }

}
