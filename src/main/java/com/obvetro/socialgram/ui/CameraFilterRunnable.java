/*
 * Applies the current filter to the camera view once that view reports it was created;
 * CameraViewCreateCallback posts it to the UI thread.
 */
package com.obvetro.socialgram.ui;

class CameraFilterRunnable implements Runnable {
    final CameraViewCreateCallback holder;

    CameraFilterRunnable(CameraViewCreateCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.activity.cameraView.setBackgroundColor(0xffffff);
        // The modulo keeps the index inside the array, so with eight commands an index of 9 would
        // select entry 1.
        holder.activity.cameraView.setFilterWithConfig(SurfaceFragment.FILTER_COMMANDS[holder.activity.filterIndex % SurfaceFragment.FILTER_COMMANDS.length]);
    }
}
