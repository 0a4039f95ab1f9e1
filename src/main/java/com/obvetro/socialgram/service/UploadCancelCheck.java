package com.obvetro.socialgram.service;

class UploadCancelCheck implements com.qiniu.android.d.o{
	private boolean cancelled;
	final ShareService.ShareHandler handler;

	UploadCancelCheck(ShareService.ShareHandler handler) {
		super();
		this.handler = handler;
		cancelled = false;
	}

	@Override
	public boolean a() {
		return cancelled;
	}

	
	
}
