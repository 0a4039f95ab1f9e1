package com.obvetro.socialgram.ui;

import com.qiniu.android.d.o;

class QiniuCancelChecker implements o {

	final UserInfoActivity.ActivityHandler	listener;
	private boolean							cancelled;

	QiniuCancelChecker(UserInfoActivity.ActivityHandler listener) {
		this.listener = listener;
		cancelled = false;
	}

	/**
	 * Returns the cancelled flag, which starts false.
	 */
	@Override
	public boolean a() {
		return cancelled;
	}

}
