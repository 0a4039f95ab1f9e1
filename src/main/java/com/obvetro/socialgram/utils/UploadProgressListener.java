package com.obvetro.socialgram.utils;

class UploadProgressListener implements com.qiniu.android.d.q {
	final ConnectUtil owner;
	
	UploadProgressListener(ConnectUtil owner) {
		this.owner = owner;
	}
	
	/**
	 * Progress reports are ignored.
	 */
	@Override
	public void a(String key, double percent) {
	}

}
