/*
 * Opens the profile of a user mentioned with @ in a comment. The click is traced back to its row,
 * the row's comment is looked up, and the user id at this listener's index in that comment's
 * mention list is sent to OtherInfoActivity as "fid".
 */
package com.obvetro.socialgram.widget;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.model.DatComment;
import com.obvetro.socialgram.ui.OtherInfoActivity;

/**
 * OnClickListener for @ mention in comment text.
 */
class AtUserClickListener implements View.OnClickListener {
    /**
     * Index into the comment's list of mentioned user ids, not the row position; one listener
     * exists per mention.
     */
    private final int position;
    final CommentDialog.CommentAdapter adapter;

    AtUserClickListener(CommentDialog.CommentAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The clicked span's parent is taken as the row view. The row position is resolved at
        // click time, so it stays correct after rows above it are added or removed.
        View item = (View) v.getParent();
        if (item == null) return;
        int pos = adapter.dialog.commentList.getChildAdapterPosition(item);
        // A negative result means the row has no adapter position, for example while it is being
        // removed, so the click is dropped.
        if (pos < 0) return;
        DatComment comment = adapter.comments.get(pos);
        long atUserId = comment.getAtUserIds().get(position);
        Intent intent = new Intent(adapter.dialog.getActivity(), OtherInfoActivity.class);
        intent.putExtra("fid", atUserId);
        intent.putExtra("launchType", 1);
        adapter.dialog.startActivity(intent);
    }
}
