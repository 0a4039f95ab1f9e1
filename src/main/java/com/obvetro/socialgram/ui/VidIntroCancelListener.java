/*
 * Dialog cancel callback that leaves the intro screen through onBackPressed without setting a
 * result.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.WarningDialog;

/**
 * Called on click cancel button
 *
 */
class VidIntroCancelListener implements WarningDialog.CancelCallback {

	final VidIntroActivity  activity;

	VidIntroCancelListener(VidIntroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		// 直接返回
		activity.onBackPressed();
	}
}
