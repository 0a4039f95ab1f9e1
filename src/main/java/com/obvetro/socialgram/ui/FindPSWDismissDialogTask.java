/*
 * Hides the activity's loading spinner if it is showing. When no dialog exists yet, it creates one
 * first so the showing check never sees null; a new dialog is not showing, so nothing is
 * dismissed.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.utils.ColorUtils;

class FindPSWDismissDialogTask implements Runnable {

    final FindPSWActivity activity;

    FindPSWDismissDialogTask(FindPSWActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.dialog == null) {
            activity.dialog = new SpinningDialog(activity, ColorUtils.getProbeLineColor(), true, true);
        }
        if (activity.dialog.isShowing()) {
            activity.dialog.dismiss();
        }
    }
}
