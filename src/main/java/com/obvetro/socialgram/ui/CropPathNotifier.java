/*
 * Shows the given text as a warning toast; CropImageTask posts it to the UI thread with the save
 * error text.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.ToastUtils;

class CropPathNotifier implements Runnable {
	final CropImageTask owner;
	private final String path;
	CropPathNotifier(CropImageTask owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public void run() {
		ToastUtils.showWarning(path);
	}
}
