/*
 * Cancellation signal for the cover upload's options; it reports its own flag, which starts out
 * false.
 */
package com.obvetro.socialgram.service;

class CoverCancelCheck implements com.qiniu.android.storage.UpCancellationSignal{
	
	final ShareService.ShareHandler handler;
	private boolean cancelled;
	
	CoverCancelCheck(ShareService.ShareHandler handler) {
		super();
		this.handler = handler;
		cancelled = false;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

}
