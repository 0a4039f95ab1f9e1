/*
 * Qiniu upload progress handler for the user info screen. Each report, with its key and fraction,
 * is received and not acted on.
 */
package com.obvetro.socialgram.ui;

import com.qiniu.android.storage.UpProgressHandler;

class QiniuProgressListener implements UpProgressHandler {

	final UserInfoActivity.ActivityHandler	listener;

	QiniuProgressListener(UserInfoActivity.ActivityHandler listener) {
		this.listener = listener;
	}

	@Override
	public void progress(String k, double p) {
	}
}
