package com.obvetro.socialgram.ui;

import com.qiniu.android.d.q;

class QiniuProgressListener implements q {

	final UserInfoActivity.ActivityHandler	listener;

	QiniuProgressListener(UserInfoActivity.ActivityHandler listener) {
		this.listener = listener;
	}

	/**
	 * Progress reports are ignored, so nothing is shown during upload.
	 */
	@Override
	public void a(String k, double p) {
	}
}
