/*
 * When run, dismisses the loading dialog of the search activity that owns the LikeThread.
 */
package com.obvetro.socialgram.ui;

class RefreshRunnable implements Runnable {

    final SearchSBActivity.LikeThread holder;

    RefreshRunnable(SearchSBActivity.LikeThread holder) {
        this.holder = holder;
    }

    public void run() {
        this.holder.activity.loadingDialog.dismiss();
    }

}
