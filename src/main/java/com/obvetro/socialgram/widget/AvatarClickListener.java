/*
 * Opens the profile of a comment's author when the avatar is tapped, passing the author's user id
 * as "fid" to OtherInfoActivity.
 */
package com.obvetro.socialgram.widget;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.model.DatComment;
import com.obvetro.socialgram.ui.OtherInfoActivity;

/**
 * OnClickListener for avatar click in CommentAdapter.
 */
class AvatarClickListener implements View.OnClickListener {
    final CommentDialog.CommentAdapter adapter;

    AvatarClickListener(CommentDialog.CommentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The avatar's parent is the row. Its adapter position is read at click time rather than
        // stored at bind time.
        View item = (View) v.getParent();
        int position = adapter.dialog.commentList.getChildAdapterPosition(item);
        // A negative position means the row is detached from the adapter, so nothing is launched.
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(adapter.dialog.activity, OtherInfoActivity.class);
        DatComment dc = adapter.comments.get(position);
        intent.putExtra("fid", dc.getUserId());
        intent.putExtra("launchType", 1);
        adapter.dialog.startActivity(intent);
    }
}
