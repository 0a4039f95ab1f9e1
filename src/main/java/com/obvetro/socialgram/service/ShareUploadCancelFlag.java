package com.obvetro.socialgram.service;

class ShareUploadCancelFlag implements com.qiniu.android.d.o {
	private boolean cancelled;
	final ShareService service;

	ShareUploadCancelFlag(ShareService service) {
		this.service = service;
		cancelled = false;
	}

	@Override
	public boolean a() {
		return cancelled;
	}

}
