/*
 * Re-applies the activity's pendingPath as the video player's filter config each time it runs.
 */
package com.obvetro.socialgram.ui;

class FilterRefreshTask implements Runnable {

    final HandleVideoActivity activity;

    FilterRefreshTask(HandleVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.videoPlayer.setFilterWithConfig(activity.pendingPath);
    }
}
