/*
 * Handles the update dialog's cancel button by saving the offered version under notUpdateVersion
 * in preferences, then dismissing the dialog.
 */
package com.obvetro.socialgram.service;

import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.widget.WarningDialog;

class UpdateCancelListener implements WarningDialog.CancelCallback{
	private final WarningDialog dialog;
	private final String version;
	
	UpdateCancelListener(String version, WarningDialog dialog) {
		this.version = version;
		this.dialog = dialog;
	}

	@Override
	public void onCancel() {
		PrefManager.getInstance().setString("notUpdateVersion", version);
		dialog.dismiss();
	}

}
