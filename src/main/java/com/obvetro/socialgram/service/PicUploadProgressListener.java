/*
 * Saves a picture post's overall upload progress with state 6 on every progress report.
 */
package com.obvetro.socialgram.service;

import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.PicHandle;

class PicUploadProgressListener implements com.qiniu.android.storage.UpProgressHandler {

	private final PicHandle handle;
	private final int index;
	final ShareService service;

	PicUploadProgressListener(ShareService service, PicHandle handle,
			int index) {
		this.service = service;
		this.handle = handle;
		this.index = index;
	}

	@Override
	public void progress(String key, double percent) {
		DBAdapter dbAdapter = new DBAdapter(service);
		// Each picture is an equal share of the total: with 4 paths, index 2 at percent 0.5 gives
		// 0.25*2 + 0.25*0.5 = 0.625.
		float num = 1f / handle.getPaths().size();
		float uploadProgress = (float) (num * index + num * percent);
		handle.setUploadProgress(uploadProgress);
		handle.setState(6);
		dbAdapter.savePicPost(handle);
	}

}
