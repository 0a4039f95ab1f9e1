/*
 * Per-picture upload callback. On success it puts the returned url into the path list at this
 * index. On failure it sends if_pic_uploadfail to ShareService's handler as message 10 and adds
 * the local path to the passed failure list. Once URLs plus failures cover every path, the failed
 * paths are dropped; a post with paths left is saved as state 7 and sent as message 7, and an
 * empty one is saved as state 8 and finished. Until then uploadPictures runs again with the
 * failure list.
 */
package com.obvetro.socialgram.service;

import android.os.Message;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.PicHandle;
import com.obvetro.socialgram.utils.MediaUploader;

import java.util.List;

class PicUploadCallback implements MediaUploader.UploadCallback {

	private final PicHandle handle;
	private final int index;
	private final List uploadedPaths;
	final ShareService service;

	PicUploadCallback(ShareService service, PicHandle handle, int index,
			List uploadFilepaths) {
		this.service = service;
		this.handle = handle;
		this.index = index;
		this.uploadedPaths = uploadFilepaths;
	}

	@Override
	public void onFailure(String errorMsg) {
		String msg = this.service.getString(R.string.if_pic_uploadfail,
				errorMsg);
		Message message = this.service.handler.obtainMessage();
		message.what = 10;
		message.obj = msg;
		List<String> localUrls = handle.getPaths();
		List<String> remoteUrls = handle.getUrls();
		String uploadedPath = localUrls.get(index);
		uploadedPaths.add(uploadedPath);
		this.service.handler.sendMessage(message);
		// With 3 paths, 2 URLs and 1 failure, 2+1 equals 3 and the post is settled; with 1 URL and
		// 1 failure it is not.
		if (remoteUrls.size() + uploadedPaths.size() == localUrls.size()) {
			for (int i = 0; i < uploadedPaths.size(); i++) {
				localUrls.remove(uploadedPaths.get(i));
			}
			if (localUrls.size() > 0) {
				DBAdapter dbAdapter = new DBAdapter(service);
				handle.setState(7);
				dbAdapter.savePicPost(handle);
				Message picPostMsg = this.service.handler.obtainMessage();
				picPostMsg.what = 7;
				handle.setUrls(remoteUrls);
				handle.setPaths(localUrls);
				picPostMsg.obj = handle;
				service.handler.sendMessage(picPostMsg);
				return;
			} else {
				DBAdapter dbAdapter = new DBAdapter(service);
				handle.setState(8);
				dbAdapter.savePicPost(handle);
				this.service.finishHandle(handle);
				return;
			}
		} else {
			this.service.uploadPictures(this.handle, uploadedPaths);
		}
	}

	@Override
	public void onSuccess(String url) {
		this.handle.getPaths().set(this.index, url);
	}

}
