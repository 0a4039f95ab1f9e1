/*
 * Cancellation signal for ShareService uploads; cancelled starts false and nothing in this class
 * changes it, so isCancelled() returns false.
 */
package com.obvetro.socialgram.service;

class ShareUploadCancelFlag implements com.qiniu.android.storage.UpCancellationSignal {
	private boolean cancelled;
	final ShareService service;

	ShareUploadCancelFlag(ShareService service) {
		this.service = service;
		cancelled = false;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

}
