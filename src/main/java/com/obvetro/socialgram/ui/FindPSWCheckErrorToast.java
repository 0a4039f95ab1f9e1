/*
 * Posted to the UI thread by FindPSWRequestThread when an actionType 4 check returns a code other
 * than 0; it shows ConnectUtil's message for that code and msg.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.ToastUtils;

class FindPSWCheckErrorToast implements Runnable {

    private final String code;
    private final String msg;
    final FindPSWRequestThread task;

    FindPSWCheckErrorToast(FindPSWRequestThread task, String str, String str2) {
        this.task = task;
        this.code = str;
        this.msg = str2;
    }

    @Override
    public void run() {
        ToastUtils.showWarning(ConnectUtil.getErrorMessage(this.code, this.msg));
    }
}
