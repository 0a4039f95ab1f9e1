/*
 * Sends a like for the user in a nearby result row unless that row is already liked.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.model.RTNearBy;

class NearbyLikeClickListener implements View.OnClickListener {
    final SearchSBActivity.ResultAdapter adapter;

    NearbyLikeClickListener(SearchSBActivity.ResultAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The clicked view sits inside the row, so the adapter position is looked up from its
        // parent.
        View parent = (View) v.getParent();
        int index = adapter.recyclerView.getChildAdapterPosition(parent);
        RTNearBy nearby = (RTNearBy) adapter.items.get(index);
        int isLike = nearby.getIsLike();
        // Only an isLike of 1 is skipped; any other value queues a LikeThread on the activity's
        // executor with the user id and row index.
        if (isLike != 1) {
            long userId = nearby.getUserId();
            adapter.activity.executor.execute(adapter.activity.new LikeThread(userId, index));
        }
    }
}
