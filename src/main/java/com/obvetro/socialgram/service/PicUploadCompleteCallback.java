/*
 * Settles a picture post once every upload has reported, counting the key of each success or the
 * local path of each failure. When successes plus failures equal the number of local paths, the
 * failed paths are dropped. A post with paths left is saved as state 7 and handed to the handler
 * as message 7, and one with none left is saved as state 8 and finished. Before that point,
 * uploadPictures is called again with the failure list.
 */
package com.obvetro.socialgram.service;

import android.os.Message;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.PicHandle;

import java.util.List;

import org.json.JSONObject;

/**
 * Completion for the picture at index. If res.isOK() holds, the key joins urls. Otherwise the local
 * path is marked failed and if_pic_uploadfail is shown.
 */
class PicUploadCompleteCallback implements com.qiniu.android.storage.UpCompletionHandler {

	private final PicHandle handle;
	private final List failedLocalUrls;
	private final int index;
	final ShareService service;

	PicUploadCompleteCallback(ShareService service, PicHandle handle,
			List failedLocalUrls, int index) {
		this.service = service;
		this.handle = handle;
		this.failedLocalUrls = failedLocalUrls;
		this.index = index;
	}

	@Override
	public void complete(String key, com.qiniu.android.http.ResponseInfo res,
			JSONObject response) {
		List<String> remoteUrls = handle.getUrls();
		List<String> localUrls = handle.getPaths();
		if (res.isOK()) {
			remoteUrls.add(key);
		} else {
			String failurePath = localUrls.get(this.index);
			failedLocalUrls.add(failurePath);
			String msg = this.service.getString(R.string.if_pic_uploadfail,
					res.error);
			Message message = this.service.handler.obtainMessage();
			message.what = 10;
			message.obj = msg;
			this.service.handler.sendMessage(message);
		}
		// With 4 paths, 3 keys and 1 failure give 3+1 equals 4, so the failed path is dropped and
		// the 3 that remain go on as message 7.
		if (remoteUrls.size() + failedLocalUrls.size() == localUrls.size()) {
			for (int i = 0; i < failedLocalUrls.size(); i++) {
				localUrls.remove(failedLocalUrls.get(i));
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
				this.service.handler.sendMessage(picPostMsg);
			} else {
				DBAdapter dbAdapter = new DBAdapter(service);
				handle.setState(8);
				dbAdapter.savePicPost(handle);
				this.service.finishHandle(handle);
			}
		} else {
			this.service.uploadPictures(this.handle, failedLocalUrls);
		}
	}
}
