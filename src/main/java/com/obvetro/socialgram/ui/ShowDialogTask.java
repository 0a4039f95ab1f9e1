/*
 * Builds and shows an UpgradeDialog with the given title and message on the thread that runs it,
 * so it must run on the UI thread, where dialogs can be shown.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;

import com.obvetro.socialgram.widget.UpgradeDialog;

class ShowDialogTask implements Runnable {
	private final String message;
	private final String title;
	private final Activity activity;

	ShowDialogTask(Activity activity, String title, String message) {
		this.activity = activity;
		this.title = title;
		this.message = message;
	}

	@Override
	public void run() {
		UpgradeDialog dlg = new UpgradeDialog(activity, title, message);
		dlg.show();
	}

}
