package com.obvetro.socialgram.service;

/**
 * cancelled is only ever set false, so a() always returns false.
 */
class UploadCancelFlag implements com.qiniu.android.d.o{
	private boolean cancelled;
	final MSGService service;
	
	UploadCancelFlag(MSGService service) {
		this.service = service;
		this.cancelled = false;
	}

	@Override
	public boolean a() {
		return cancelled;
	}

}
