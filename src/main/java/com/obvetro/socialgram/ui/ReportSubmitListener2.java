/*
 * Handles confirmation of the report input dialog. It always hides the keyboard first. It then
 * queues ReportThread with the row position and the typed text, or shows the dialog's hint as a
 * warning toast when the text is empty.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.widget.InputDialog;
import com.obvetro.socialgram.widget.ToastUtils;

class ReportSubmitListener2 implements InputDialog.InputConfirmListener {
    final MoreMenuItemListener parent;
    private final int position;
    private final String emptyHint;

    ReportSubmitListener2(MoreMenuItemListener listener, int position, String hint) {
        this.parent = listener;
        this.position = position;
        this.emptyHint = hint;
    }

    @Override
    public void onConfirmed(String text) {
        AppUtil.hideKeyboard(parent.parent.holder.activity);
        // TextUtils.isEmpty treats null and "" alike, so both cases show the hint instead of
        // sending a report.
        if (!TextUtils.isEmpty(text)) {
            parent.parent.holder.activity.executor.execute(parent.parent.holder.activity.new ReportThread(position, text));
        } else {
            ToastUtils.showWarning(emptyHint);
        }
    }
}
