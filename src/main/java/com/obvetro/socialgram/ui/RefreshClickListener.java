/*
 * On tap, queues LikeCheckThread on the activity's executor with the tapped row's item and
 * position. Negative positions return before items.get is reached.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.model.DatTimeLine;

class RefreshClickListener implements View.OnClickListener {
    final PostDetailActivity.TimelineAdapter holder;

    RefreshClickListener(PostDetailActivity.TimelineAdapter adapter) {
        this.holder = adapter;
    }

    @Override
    public void onClick(View view) {
        int position = holder.getCurrentPosition();
        if (position < 0) {
            return;
        }
        DatTimeLine item = holder.items.get(position);
        holder.activity.executor.execute(holder.activity.new LikeCheckThread(item, position));
    }
}
