/*
 * Finishes a video's cover upload. On success it saves state 7 and posts message 4 with the
 * uploaded key set as the cover URL, which starts the post. On failure it saves state 8, posts
 * message 10 with the error text and finishes the handle, which can stop the service.
 */
package com.obvetro.socialgram.service;

import android.os.Message;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.VideoHandle;

import org.json.JSONObject;

class CoverUploadCompletion implements com.qiniu.android.storage.UpCompletionHandler{
	
	final ShareService.ShareHandler handler;
	private final ShareService service;
	private final VideoHandle handle;

	CoverUploadCompletion(ShareService.ShareHandler handler, ShareService service,
			VideoHandle handle) {
		super();
		this.handler = handler;
		this.service = service;
		this.handle = handle;
	}

	@Override
	public void complete(String key, com.qiniu.android.http.ResponseInfo response,
			JSONObject response1) {
		// isOK() picks the branch, and any failure ends this video's publish.
		if(response.isOK()){
			DBAdapter adapter = new DBAdapter(service);
			handle.setState(7);
			adapter.saveVideoPost(handle);
			Message msg = service.handler.obtainMessage();
			msg.what = 4;
			handle.setCoverUrl(key);
			msg.obj = handle;
			service.handler.sendMessage(msg);
		}else{
			DBAdapter adapter = new DBAdapter(service);
			handle.setState(8);
			adapter.saveVideoPost(handle);
			String str = service.getString(R.string.if_pic_uploadfail, response.error);
			Message msg = service.handler.obtainMessage();
			msg.what = 10;
			msg.obj = str;
			service.handler.sendMessage(msg);
			service.finishHandle(handle);
		}
	}

}
