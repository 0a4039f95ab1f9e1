/*
 * Turns a warning dialog's cancel into finishWithResult on the edit-info activity.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.WarningDialog.CancelCallback;

class ConfirmCallback implements CancelCallback {
	final EditInfoActivity activity;
	ConfirmCallback(EditInfoActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onCancel() {
		activity.finishWithResult();
	}
}
