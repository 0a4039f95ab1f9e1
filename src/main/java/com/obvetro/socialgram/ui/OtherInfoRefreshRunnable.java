/*
 * A follow-up step for a SendMessageThread. Message types 3 and 4 refresh the video intro grid,
 * but only when the info adapter exists; any other type goes back through checkCompleteAndSend
 * with the thread's im value.
 */
package com.obvetro.socialgram.ui;

class OtherInfoRefreshRunnable implements Runnable {
    final OtherInfoActivity.SendMessageThread owner;

    OtherInfoRefreshRunnable(OtherInfoActivity.SendMessageThread sendMessageThread) {
        owner = sendMessageThread;
    }

    @Override
    public void run() {
        if (owner.messageType == 3 || owner.messageType == 4) {
            if (owner.activity.infoAdapter != null) {
                owner.activity.infoAdapter.getVideoIntroAdapter().refreshVideoIntros();
            }
        } else {
            owner.activity.checkCompleteAndSend(owner.messageType, owner.im);
        }
    }
}
