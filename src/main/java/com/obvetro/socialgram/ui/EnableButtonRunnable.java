/*
 * A runnable held by a SendMessageThread that re-enables the activity's comment button and
 * dismisses its loading dialog.
 */
package com.obvetro.socialgram.ui;

class EnableButtonRunnable implements Runnable {
    final OtherInfoActivity.SendMessageThread owner;

    EnableButtonRunnable(OtherInfoActivity.SendMessageThread sendMessageThread) {
        owner = sendMessageThread;
    }

    @Override
    public void run() {
        owner.activity.ivComment.setEnabled(true);
        owner.activity.loadingDialog.dismiss();
    }
}
