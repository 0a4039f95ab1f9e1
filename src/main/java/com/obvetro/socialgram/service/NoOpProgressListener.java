/*
 * Progress handler for MSGService uploads that ignores every progress report.
 */
package com.obvetro.socialgram.service;

class NoOpProgressListener implements com.qiniu.android.storage.UpProgressHandler {
	final MSGService service;

	NoOpProgressListener(MSGService service) {
		this.service = service;
	}

	@Override
	public void progress(String key, double percent) {
	}

}
