/*
 * Shows the activity's loading spinner. It creates the spinner on first use and skips showing it
 * when it is already visible, so repeated calls still leave one spinner showing.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.utils.ColorUtils;

class FindPSWShowDialogTask implements Runnable {

    final FindPSWActivity activity;

    FindPSWShowDialogTask(FindPSWActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.dialog == null) {
            this.activity.dialog = new SpinningDialog(this.activity, ColorUtils.getProbeLineColor(), true, true);
        }
        if (!this.activity.dialog.isShowing()) {
            this.activity.dialog.show();
        }
    }
}
