/*
 * Only dismisses the activity's loading dialog for the owning like-check thread; because it
 * touches a dialog, run it on the UI thread.
 */
package com.obvetro.socialgram.ui;

class DismissProgressTask implements Runnable {
    final PostDetailActivity.LikeCheckThread owner;

    DismissProgressTask(PostDetailActivity.LikeCheckThread owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        owner.activity.loadingDialog.dismiss();
    }
}
