package com.obvetro.socialgram.service;

class CoverCancelCheck implements com.qiniu.android.d.o{
	
	final ShareService.ShareHandler handler;
	private boolean cancelled;
	
	CoverCancelCheck(ShareService.ShareHandler handler) {
		super();
		this.handler = handler;
		cancelled = false;
	}

	@Override
	public boolean a() {
		return cancelled;
	}

}
