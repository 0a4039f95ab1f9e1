/*
 * Handles one finished thumbnail upload. Success appends the key to a comma-separated list. Slots
 * after the first, or any slot once hasFace is true, store the key as the thumb URL and call
 * uploadVideo for the same index. The first slot with no face verdict gets a warning or a
 * ThumbFaceDetectThread, depending on the face-detect preference.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;
import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.PrefManager;

import org.json.JSONObject;

class ThumbUploadCallback implements com.qiniu.android.storage.UpCompletionHandler {
	final EditInfoActivity activity;
	private final String urls;
	private final int index;
	ThumbUploadCallback(EditInfoActivity activity, String urls, int index) {
		this.activity = activity;
		this.urls = urls;
		this.index = index;
	}
	@Override
	public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject data) {
		if (info.isOK()) {
			String uploadedUrls = key;
			if (!TextUtils.isEmpty(urls)) {
				uploadedUrls = new StringBuilder(urls)
				.append(",").append(key).toString();
			}
			// Unlike the picture chain, the index is not advanced here, because the video for this
			// slot still follows its thumbnail.
			if (activity.hasFace || index != 0) {
				activity.dragSquare.getItemViewByStatus(index).setThumbUrl(key);
				activity.uploadVideo(index, uploadedUrls);
			} else {
				// With the preference off, the first thumbnail is rejected outright and the chain
				// stops.
				if (!PrefManager.getInstance().getBoolean(
						"KEY_BOL_OPEN_QINIU_FACE_DETECT")) {
					String warning = activity.getString(R.string.editinfo_first_be_face);
					Message msg = activity.handler.obtainMessage();
					msg.what = 5;
					msg.obj = warning;
					activity.handler.sendMessage(msg);
				} else {
					// ThumbFaceDetectThread resumes uploadVideo itself when a face is found.
					activity.executor.execute(new ThumbFaceDetectThread(this, key, index, uploadedUrls));
				}
			}
		} else {
			// A failed upload posts the cover failure text with info.error.
			Message msg = activity.handler.obtainMessage();
			msg.what = 5;
			msg.obj = activity
					.getString(R.string.editinfo_upload_cover_fail, info.error);
			activity.handler.sendMessage(msg);
		}
	}
}
