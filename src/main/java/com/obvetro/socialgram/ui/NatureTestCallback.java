/*
 * When the warning dialog is cancelled, closes the test screen with its exit animation.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.WarningDialog;

class NatureTestCallback implements WarningDialog.CancelCallback {
	final NatureTestActivity activity;

	NatureTestCallback(NatureTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		activity.exitWithAnimation();
	}

}
