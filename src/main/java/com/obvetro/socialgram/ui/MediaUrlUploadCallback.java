/*
 * Chains media uploads. Each success appends the returned key to a pipe-separated URL list, stores
 * the key on the slot, and calls uploadMedia for index+1. Failure ends the chain with a what=5
 * message.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;
import android.text.TextUtils;

import com.obvetro.socialgram.R;

import org.json.JSONObject;

class MediaUrlUploadCallback implements com.qiniu.android.storage.UpCompletionHandler {
	final EditInfoActivity activity;
	private final String urls;
	private final int index;
	MediaUrlUploadCallback(EditInfoActivity activity, String urls, int index) {
		this.activity = activity;
		this.urls = urls;
		this.index = index;
	}
	@Override
	public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject data) {
		// Empty urls takes the failure branch even when info.isOK() is true. That shows the
		// unknown-error cover text.
		if (!TextUtils.isEmpty(urls) && info.isOK()) {
			// Example: urls "a.jpg" and key "b.mp4" become "a.jpg|b.mp4". This chain joins with a
			// pipe, while the picture callbacks join with a comma.
			String uploadedUrls = new StringBuilder(urls)
			.append("|").append(key).toString();
			activity.dragSquare.getItemViewByStatus(index).setMediaUrl(key);
			activity.uploadMedia(index + 1, uploadedUrls);
		} else {
			Message msg = activity.handler.obtainMessage();
			msg.what = 5;
			// A failed upload shows the video failure text with info.error.
			msg.obj = info.isOK() ? activity
					.getString(R.string.editinfo_upload_cover_fail,
							activity.getString(R.string.if_unknown_error)) : activity.getString(
									R.string.editinfo_upload_vid_fail, info.error);
			activity.handler.sendMessage(msg);
		}
	}
}
