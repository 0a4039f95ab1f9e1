/*
 * Upload progress handler; its progress method ignores every key and progress value it receives.
 */
package com.obvetro.socialgram.ui;

//上传进度
class UploadProgressListener implements com.qiniu.android.storage.UpProgressHandler {
	final EditInfoActivity activity;
	UploadProgressListener(EditInfoActivity activity) {
		this.activity = activity;
	}
	@Override
	public void progress(String key, double progress) {
	}
}
