/*
 * Wraps a toast of a chosen string resource in a Runnable: the caller picks the message when it
 * builds the task, and showSign shows it when the task runs.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.ToastUtils;

class ToastRunnable implements Runnable {
    
    private final int messageRes;
    
    final EditInfoActivity.UserInfoSaveThread parent;
    
    ToastRunnable(final EditInfoActivity.UserInfoSaveThread parent, final int messageRes) {
        this.parent = parent;
        this.messageRes = messageRes;
    }

    @Override
    public void run() {
        ToastUtils.showSign(messageRes, 4);
    }
    
}
