/*
 * Posted to the GL view after a filter item is clicked: it looks up the filter command for the
 * clicked position, stores it as the selected filter, sets it on the picture handle and applies it
 * to the GL view.
 */
package com.obvetro.socialgram.ui;

class FilterApplyTask implements Runnable {

    private final int position;
    final FilterClickListener parent;

    FilterApplyTask(FilterClickListener parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void run() {
        parent.adapter.activity.selectedFilter = SurfaceFragment.FILTER_COMMANDS[position];
        parent.adapter.activity.picHandle.setFilter(parent.adapter.activity.selectedFilter);
        parent.adapter.activity.glView.setFilterWithConfig(parent.adapter.activity.selectedFilter);
    }
}
