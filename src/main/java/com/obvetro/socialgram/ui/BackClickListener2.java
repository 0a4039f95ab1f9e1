/*
 * Handles a back button in a timeline row by calling the activity's onBackPressed, but only while
 * the adapter reports a current position other than -1.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class BackClickListener2 implements View.OnClickListener {
    final PostDetailActivity.TimelineAdapter holder;

    BackClickListener2(PostDetailActivity.TimelineAdapter adapter) {
        this.holder = adapter;
    }

    @Override
    public void onClick(View v) {
        int position1 = holder.getCurrentPosition();
        if (position1 != -1) {
            holder.activity.onBackPressed();
        }
    }
}
