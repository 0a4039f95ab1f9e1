/*
 * Handles a tap on a filter item by posting ApplyFilterRunnable for its index to the video player
 * view, so the switch runs on the UI thread.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class FilterItemClickListener implements View.OnClickListener {
    final HandleVideoActivity.FilterAdapter owner;
    private final int index;

    FilterItemClickListener(HandleVideoActivity.FilterAdapter filterAdapter, int i) {

        owner = filterAdapter;
        index = i;
    }

    @Override
    public void onClick(View v) {

        // 切换滤镜
        owner.activity.videoPlayer.post(new ApplyFilterRunnable(this, index));

    }

}
