/*
 * Starts a like or unlike request for the comment whose like button was tapped. It does this only
 * while the row's view holder is on screen.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

/**
 * OnClickListener for the like button in CommentAdapter.
 */
class LikeClickListener implements View.OnClickListener {
    final CommentDialog.CommentAdapter adapter;

    LikeClickListener(CommentDialog.CommentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        View item = (View) v.getParent();
        int position = adapter.dialog.commentList.getChildAdapterPosition(item);
        final CommentDialog.CommentAdapter.CommentHolder holder;
        // The holder can only be looked up for a valid position. A negative position leaves it
        // null.
        if (position >= 0) {
            holder = (CommentDialog.CommentAdapter.CommentHolder) adapter.dialog.commentList.findViewHolderForAdapterPosition(position);
        } else {
            holder = null;
        }
        // With no holder, for example when the row is off screen, the tap is ignored. The response
        // task needs the holder to update the icon and count.
        if (holder != null) {
            // The comment, both bitmaps and the holder travel with the request, so the reply can
            // update this exact row without another lookup.
            adapter.dialog.executor.execute(adapter.dialog.new LikeThread(
                    adapter.comments.get(position),
                    adapter.unlikeBitmap,
                    adapter.likeBitmap,
                    holder));
        }
    }
}
