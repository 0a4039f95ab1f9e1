/*
 * Cancellation signal handed to a Qiniu upload. It reports the cancelled flag, which starts out
 * false.
 */
package com.obvetro.socialgram.ui;

import com.qiniu.android.storage.UpCancellationSignal;

class QiniuCancelChecker implements UpCancellationSignal {

	final UserInfoActivity.ActivityHandler	listener;
	private boolean							cancelled;

	QiniuCancelChecker(UserInfoActivity.ActivityHandler listener) {
		this.listener = listener;
		cancelled = false;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

}
