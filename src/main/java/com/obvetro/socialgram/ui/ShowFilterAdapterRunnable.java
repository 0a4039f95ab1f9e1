/*
 * On the UI thread, after ExtractCoverTask has filled frameBitmap, builds a new FilterAdapter and
 * sets it on filterList.
 */
package com.obvetro.socialgram.ui;

class ShowFilterAdapterRunnable implements Runnable {
    final ExtractCoverTask task;

    ShowFilterAdapterRunnable(ExtractCoverTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        HandleVideoActivity.FilterAdapter adapter = task.activity.new FilterAdapter(task.activity);
        task.activity.filterList.setAdapter(adapter);
    }
}
