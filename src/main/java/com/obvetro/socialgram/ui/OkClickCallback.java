/*
 * Makes a warning dialog's OK button submit the edit-info form through submitInfo.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.WarningDialog.OkCallback;

class OkClickCallback implements OkCallback {
	final EditInfoActivity activity;
	OkClickCallback(EditInfoActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClickOkBtn() {
		activity.submitInfo();
	}
}
