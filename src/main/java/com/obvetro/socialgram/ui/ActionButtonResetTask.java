/*
 * Re-enables the owner thread's button and dismisses the activity's loading dialog; since it
 * changes views, it has to run on the UI thread.
 */
package com.obvetro.socialgram.ui;

class ActionButtonResetTask implements Runnable {
    final PostDetailActivity.UserInfoThread owner;

    ActionButtonResetTask(PostDetailActivity.UserInfoThread owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        owner.button.setEnabled(true);
        owner.activity.loadingDialog.dismiss();
    }
}
