/*
 * Dismisses the crop activity's loading dialog, which it reaches through the task's click-listener
 * owner.
 */
package com.obvetro.socialgram.ui;

class CropDismissTask implements Runnable {
	final CropImageTask owner;
	CropDismissTask(CropImageTask owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.owner.activity.spinningDialog.dismiss();
	}
}
