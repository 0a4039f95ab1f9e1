/*
 * Opens OtherInfoActivity for the poster of the tapped row, sending the poster's id as fid and
 * launchType 1. These are the same extras the overflow menu's browse-info entry uses.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.model.DatTimeLine;

class OpenProfileListener implements View.OnClickListener {
    final PostDetailActivity.TimelineAdapter holder;

    OpenProfileListener(PostDetailActivity.TimelineAdapter adapter) {
        this.holder = adapter;
    }

    @Override
    public void onClick(View view) {
        int position = holder.getCurrentPosition();
        // Negative positions return early, since items.get cannot index them.
        if (position < 0) {
            return;
        }
        DatTimeLine timeLine = holder.items.get(position);
        long fid = timeLine.getMomentUserId();
        Intent intent = new Intent(holder.activity, OtherInfoActivity.class);
        intent.putExtra("fid", fid);
        intent.putExtra("launchType", 1);
        holder.activity.startActivity(intent);
    }
}
