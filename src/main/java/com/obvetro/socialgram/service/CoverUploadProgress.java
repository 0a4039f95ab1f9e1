/*
 * Maps cover upload progress into the second half of the video's progress bar and saves it with
 * state 6 on every callback.
 */
package com.obvetro.socialgram.service;

import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.VideoHandle;

class CoverUploadProgress implements com.qiniu.android.storage.UpProgressHandler{
	
	final ShareService.ShareHandler handler;
	private final ShareService service;
	private final VideoHandle handle;

	CoverUploadProgress(ShareService.ShareHandler handler, ShareService service,
			VideoHandle handle) {
		super();
		this.handler = handler;
		this.service = service;
		this.handle = handle;
	}

	@Override
	public void progress(String key, double percent) {
		DBAdapter adapter = new DBAdapter(service);
		// The formula is 0.5 + 0.5 * percent, so percent 0.4 gives 0.7 and the bar carries on from
		// the 0.5 where the video upload ended.
		float progress = (float) (0.5 * percent + 0.5);
		handle.setUploadProgress(progress);
		handle.setState(6);
		adapter.saveVideoPost(handle);
	}

}
