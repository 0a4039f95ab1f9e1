/*
 * Receives the result of a video upload and forwards it to the service's handler. A successful
 * response stores the returned URL on the video and sends it on with what 2. A failure sets state
 * 8, saves the video through DBAdapter, sends the error text and ends its handling with
 * finishHandle.
 */
package com.obvetro.socialgram.service;

import android.os.Message;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.VideoHandle;

import org.json.JSONObject;

class VideoUploadListener implements com.qiniu.android.storage.UpCompletionHandler {
	final ShareService.ShareHandler handler;
	private final ShareService service;
	private final VideoHandle video;

	VideoUploadListener(ShareService.ShareHandler handler, ShareService service, VideoHandle video) {
		this.handler = handler;
		this.service = service;
		this.video = video;
	}

	@Override
	public void complete(final String outputUrl, com.qiniu.android.http.ResponseInfo response, JSONObject respJso) {
		if (response.isOK()) {
			Message msg = service.handler.obtainMessage();
			msg.what = 2;
			video.setOutputUrl(outputUrl);
			msg.obj = video;
			service.handler.sendMessage(msg);
		} else {
			DBAdapter adapter = new DBAdapter(service);
			video.setState(8);
			adapter.saveVideoPost(video);
			final String failReason = service.getString(R.string.if_vid_uploadfail, response.error);
			Message msg = service.handler.obtainMessage();
			msg.what = 10;
			msg.obj = failReason;
			service.handler.sendMessage(msg);
			service.finishHandle(video);
		}
	}
}
