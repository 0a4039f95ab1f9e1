package com.obvetro.socialgram.service;

/**
 * cancelled is only ever set false, so isCancelled() always returns false.
 */
class UploadCancelFlag implements com.qiniu.android.storage.UpCancellationSignal{
	private boolean cancelled;
	final MSGService service;
	
	UploadCancelFlag(MSGService service) {
		this.service = service;
		this.cancelled = false;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

}
