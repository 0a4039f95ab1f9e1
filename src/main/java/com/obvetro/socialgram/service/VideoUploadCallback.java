/*
 * Upload callback for a video post. Success replaces the handle's output path with the returned
 * URL. Failure saves the post as state 8 and sends if_vid_uploadfail with the error to
 * ShareService's handler as message 10.
 */
package com.obvetro.socialgram.service;

import android.os.Message;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.utils.MediaUploader;

class VideoUploadCallback implements MediaUploader.UploadCallback {
	final ShareService.ShareHandler locator;
	private final ShareService service;
	private final VideoHandle handle;

	VideoUploadCallback(ShareService.ShareHandler shareHandler, ShareService service,
			VideoHandle videoHandle) {
		this.locator = shareHandler;
		this.service = service;
		this.handle = videoHandle;
	}

	@Override
	public void onFailure(String errorMsg) {
		DBAdapter dbAdapter = new DBAdapter(service);
		// Unlike the picture callbacks, this failure path does not call finishHandle.
		handle.setState(8);
		dbAdapter.saveVideoPost(handle);
		String msg = service.getString(R.string.if_vid_uploadfail, errorMsg);
		Message message = service.handler.obtainMessage();
		message.what = 10;
		message.obj = msg;
		service.handler.sendMessage(message);
	}

	@Override
	public void onSuccess(String url) {
		handle.setOutputPath(url);
	}

}
