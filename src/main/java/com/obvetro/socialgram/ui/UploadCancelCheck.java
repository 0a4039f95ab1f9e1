/*
 * Implements the upload cancellation signal by reporting the cancelled field, which the
 * constructor sets to false.
 */
package com.obvetro.socialgram.ui;

class UploadCancelCheck implements
com.qiniu.android.storage.UpCancellationSignal {
	final EditInfoActivity activity;
	private boolean cancelled;
	UploadCancelCheck(EditInfoActivity activity) {
		this.activity = activity;
		cancelled = false;
	}
	@Override
	public boolean isCancelled() {
		return cancelled;
	}
}
