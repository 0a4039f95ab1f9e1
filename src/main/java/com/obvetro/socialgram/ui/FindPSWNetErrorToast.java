/*
 * Shows the network-error warning on the UI thread when checkTelNum returns an empty response in
 * FindPSWRequestThread.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.ToastUtils;

class FindPSWNetErrorToast implements Runnable {

    final FindPSWRequestThread task;

    FindPSWNetErrorToast(FindPSWRequestThread task) {
        this.task = task;
    }

    @Override
    public void run() {
        ToastUtils.showWarning(this.task.activity.getString(R.string.connectutil_net_error));
    }
}
