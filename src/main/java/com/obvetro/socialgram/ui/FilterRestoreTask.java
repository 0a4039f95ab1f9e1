/*
 * Puts the activity's pendingPath filter back on the video player after a touch ends, undoing
 * FilterClearTask.
 */
package com.obvetro.socialgram.ui;

class FilterRestoreTask implements Runnable {

    final FilterTouchListener parent;

    FilterRestoreTask(FilterTouchListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.videoPlayer.setFilterWithConfig(parent.activity.pendingPath);
    }

}
