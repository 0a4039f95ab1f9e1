/*
 * On a click, looks up the view holder for the adapter's current position and queues a LikeThread
 * for that post on the activity's executor, passing it the adapter's two bitmaps.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class ItemActionClickListener implements View.OnClickListener {
    final PostDetailActivity.TimelineAdapter owner;

    ItemActionClickListener(PostDetailActivity.TimelineAdapter owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        int position = owner.getCurrentPosition();
        PostDetailActivity.TimelineAdapter.ItemHolder holder = (PostDetailActivity.TimelineAdapter.ItemHolder) owner.activity.recyclerView.findViewHolderForAdapterPosition(position);
        // The holder is null when that row is not laid out, and in that case the click does
        // nothing.
        if (holder != null) {
            owner.activity.executor.execute(owner.activity.new LikeThread(holder, owner.items.get(position), owner.dislikeBitmap, owner.likeBitmap));
        }
    }
}
