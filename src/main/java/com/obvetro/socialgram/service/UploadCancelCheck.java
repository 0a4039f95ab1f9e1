/*
 * Cancellation signal for the video upload's options; it reports its own flag, which starts out
 * false.
 */
package com.obvetro.socialgram.service;

class UploadCancelCheck implements com.qiniu.android.storage.UpCancellationSignal{
	private boolean cancelled;
	final ShareService.ShareHandler handler;

	UploadCancelCheck(ShareService.ShareHandler handler) {
		super();
		this.handler = handler;
		cancelled = false;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	
	
}
