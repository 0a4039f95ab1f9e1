/*
 * Cancellation signal for an upload that reports its private cancelled flag, set to false at
 * construction.
 */
package com.obvetro.socialgram.utils;

class UploadCancelChecker implements com.qiniu.android.storage.UpCancellationSignal {
	final ConnectUtil owner;
	private boolean cancelled;
	
	UploadCancelChecker(ConnectUtil owner) {
		this.owner = owner;
		cancelled = false;
	}
	
	@Override
	public boolean isCancelled() {
		return cancelled;
	}

}
