/*
 * Dismiss callback for the report input dialog; closing the dialog triggers no action.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.InputDialog;

class ReportCancelListener3 implements InputDialog.InputDismissListener {
    final CommentMenuListener menuListener;

    ReportCancelListener3(CommentMenuListener listener) {
        this.menuListener = listener;
    }

    @Override
    public void onDismissed() {
    }
}
