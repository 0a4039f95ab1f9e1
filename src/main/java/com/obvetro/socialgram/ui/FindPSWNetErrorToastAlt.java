/*
 * Shows the same network-error warning; FindPSWRequestThread posts it when the response parses as
 * JSON but has no code.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.ToastUtils;

class FindPSWNetErrorToastAlt implements Runnable {

    final FindPSWRequestThread task;

    FindPSWNetErrorToastAlt(FindPSWRequestThread task) {
        this.task = task;
    }

    @Override
    public void run() {
        ToastUtils.showWarning(this.task.activity.getString(R.string.connectutil_net_error));
    }
}
