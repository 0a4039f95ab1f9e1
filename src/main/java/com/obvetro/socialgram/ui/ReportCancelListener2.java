/*
 * When the report input dialog is dismissed, hides the soft keyboard on the timeline's activity,
 * which is reached through the menu item listener and its click listener.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.widget.InputDialog;

class ReportCancelListener2 implements InputDialog.InputDismissListener {
    final MoreMenuItemListener parent;

    ReportCancelListener2(MoreMenuItemListener listener) {
        this.parent = listener;
    }

    @Override
    public void onDismissed() {
        AppUtil.hideKeyboard(parent.parent.holder.activity);
    }
}
