/*
 * Opens the profile of a comment's author when its avatar is tapped. It maps the avatar's parent
 * row back to an entry in the adapter's item list and passes that user id as fid.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.model.DatComment;

class CommentAvatarListener implements View.OnClickListener {
    final SubCommActivity.CommentAdapter holder;
    CommentAvatarListener(SubCommActivity.CommentAdapter holder) {
        this.holder = holder;
    }

    public void onClick(View v) {
        View itemParent = (View) v.getParent();
        if (itemParent != null) {
            // RecyclerView gives -1 when the row is not attached, and the check below skips that
            // case. Otherwise the row index runs one ahead of the item list, except for row 0:
            // rows 0 and 1 both map to item 0, and row 3 maps to item 2.
            int position = this.holder.recyclerView.getChildAdapterPosition(itemParent);
            if (position >= 0) {
                if (position == 0) {
                    position = 0;
                } else {
                    position = position - 1;
                }
                DatComment postComment = (DatComment) this.holder.items.get(position);
                long fid = postComment.getUserId();
                Intent intent = new Intent(holder.activity, OtherInfoActivity.class);
                intent.putExtra("fid", fid);
                intent.putExtra("launchType", 1);
                holder.activity.startActivity(intent);
            }
        }

    }

}
