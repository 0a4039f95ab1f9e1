package com.obvetro.socialgram.service;

/**
 * Ignores all progress updates; message uploads report no progress.
 */
class NoOpProgressListener implements com.qiniu.android.d.q {
	final MSGService service;

	NoOpProgressListener(MSGService service) {
		this.service = service;
	}

	@Override
	public void a(String key, double percent) {
	}

}
