/*
 * Runnable wrapper around the activity's resetRequestButton call.
 */
package com.obvetro.socialgram.ui;

class FindPSWRefreshTask implements Runnable {

    final FindPSWActivity activity;

    FindPSWRefreshTask(FindPSWActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.resetRequestButton();
    }
}
