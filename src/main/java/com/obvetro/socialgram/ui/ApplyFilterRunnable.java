/*
 * Runs on the video player's UI thread to switch filters: the command at index in FILTER_COMMANDS
 * becomes pendingPath, is previewed through setFilterWithConfig and is stored on videoHandle.
 */
package com.obvetro.socialgram.ui;

class ApplyFilterRunnable implements Runnable {
    final FilterItemClickListener click;
    private final int index;

    ApplyFilterRunnable(FilterItemClickListener itemClickListener, int i) {

        click = itemClickListener;
        index = i;
    }

    @Override
    public void run() {
        click.owner.activity.pendingPath = SurfaceFragment.FILTER_COMMANDS[index];
        click.owner.activity.videoPlayer
                .setFilterWithConfig(click.owner.activity.pendingPath);

        click.owner.activity.videoHandle.setFilter(click.owner.activity.pendingPath);

    }
}
