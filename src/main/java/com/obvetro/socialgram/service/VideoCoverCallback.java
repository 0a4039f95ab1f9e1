/*
 * MediaUploader callback for the cover upload. Success records the returned path as the cover
 * path, and failure saves state 8 and shows the error in a toast through message 10.
 */
package com.obvetro.socialgram.service;

import android.os.Message;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.utils.MediaUploader;

class VideoCoverCallback implements MediaUploader.UploadCallback{
	
	final ShareService.ShareHandler handler;
	private final ShareService service;
	private final VideoHandle handle;
	
	VideoCoverCallback(ShareService.ShareHandler handler, ShareService service,
			VideoHandle handle) {
		super();
		this.handler = handler;
		this.service = service;
		this.handle = handle;
	}

	@Override
	public void onFailure(String info) {
		DBAdapter adapter = new DBAdapter(service);
		handle.setState(8);
		adapter.saveVideoPost(handle);
		// The toast text is built by inserting the uploader's info string into the picture-upload
		// failure message.
		String str = service.getString(R.string.if_pic_uploadfail, info);
		Message msg = service.handler.obtainMessage();
		msg.what = 10;
		msg.obj = str;
		service.handler.sendMessage(msg);
	}

	@Override
	public void onSuccess(String path) {
		handle.setCoverPath(path);
	}
	
}
