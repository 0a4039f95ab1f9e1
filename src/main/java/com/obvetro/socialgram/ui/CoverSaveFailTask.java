/*
 * Runs on the UI thread when a cover frame could not be drawn: it dismisses the title bar and
 * shows the cover-save failure warning.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.ToastUtils;

class CoverSaveFailTask implements Runnable {

    final CoverSaveTask parent;

    CoverSaveFailTask(CoverSaveTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.titleBar.dismiss();
        ToastUtils.showWarning(parent.activity.getString(R.string.handlevid_coversave_fail));
    }

}
