/*
 * Progress handler for an upload that receives the key and percent and ignores both.
 */
package com.obvetro.socialgram.utils;

class UploadProgressListener implements com.qiniu.android.storage.UpProgressHandler {
	final ConnectUtil owner;
	
	UploadProgressListener(ConnectUtil owner) {
		this.owner = owner;
	}
	
	@Override
	public void progress(String key, double percent) {
	}

}
