/*
 * Removes the video player's filter by setting an empty filter config, so the unfiltered video
 * shows.
 */
package com.obvetro.socialgram.ui;

class FilterClearTask implements Runnable {

    final FilterTouchListener parent;

    FilterClearTask(FilterTouchListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.videoPlayer.setFilterWithConfig("");
    }

}
