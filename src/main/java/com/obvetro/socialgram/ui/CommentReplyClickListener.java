/*
 * Opens the profile of a user mentioned in a comment when that mention is tapped. The tapped
 * view's parent is mapped to an item index. The mention at the stored position in that comment's
 * at-user id list then gives the user id, which is passed to OtherInfoActivity as "fid".
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.model.DatComment;

class CommentReplyClickListener implements View.OnClickListener {

    final SubCommActivity.CommentAdapter adapter;
    /**
     * Index into the comment's at-user id list, not an adapter position.
     */
    private final int            position;

    CommentReplyClickListener(SubCommActivity.CommentAdapter commentAdapter, int p) {
        this.adapter = commentAdapter;
        this.position = p;
    }

    @Override
    public void onClick(View paramView) {
        // The parent of the tapped view is what gets passed to getChildAdapterPosition as the row.
        View childview = (View) paramView.getParent();

        if (childview != null) {
            int choosePosition = this.adapter. recyclerView.getChildAdapterPosition(childview);
            // A negative position means the row is no longer bound, so no profile is opened.
            if (choosePosition < 0) {
                return;
            }
            // the first row is the header, so item positions are shifted by one
            if (choosePosition == 0) {
                choosePosition = 0;
            } else {
                choosePosition--;
            }
            long atuserId = ((DatComment) this.adapter.items.get(choosePosition)).getAtUserIds().get(this.position).longValue();
            Intent intent = new Intent(this.adapter.activity, OtherInfoActivity.class);
            intent.putExtra("fid", atuserId);
            intent.putExtra("launchType", 1);
            this. adapter.activity.startActivity(intent);
        }
    }
}
