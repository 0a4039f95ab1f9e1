/*
 * Handles one finished picture upload in the chain driven by uploadMedia. Success appends the key
 * to a comma-separated URL list. Slots after the first, or any slot once hasFace is true, record
 * the key and continue at index+1. The first slot with no face verdict gets either a warning or,
 * when the face-detect preference is on, a FaceDetectThread on the executor.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;
import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.PrefManager;

import org.json.JSONObject;

class PicUploadCallback implements com.qiniu.android.storage.UpCompletionHandler {
	final EditInfoActivity activity;
	private final String previousUrls;
	private final int index;
	PicUploadCallback(EditInfoActivity activity, String previousUrls,
			int index) {
		this.activity = activity;
		this.previousUrls = previousUrls;
		this.index = index;
	}

	@Override
	public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject data) {
		if (info.isOK()) {
			String uploadedUrls = key;
			// Example: previousUrls "a.jpg" and key "b.jpg" give "a.jpg,b.jpg"; an empty
			// previousUrls gives just "b.jpg".
			if (!TextUtils.isEmpty(previousUrls)) {
				uploadedUrls = new StringBuilder(previousUrls)
				.append(",").append(key).toString();
			}
			if (activity.hasFace || index != 0) {
				activity.dragSquare.getItemViewByStatus(index).setMediaUrl(key);
				activity.uploadMedia(index + 1, uploadedUrls);
			} else {
				// With the preference off, the first picture cannot pass here: the warning is
				// posted and the chain stops.
				if (!PrefManager.getInstance().getBoolean(
						"KEY_BOL_OPEN_QINIU_FACE_DETECT")) {
					String warning = activity.getString(R.string.editinfo_first_be_face);
					Message msg = activity.handler.obtainMessage();
					msg.what = 5;
					msg.obj = warning;
					activity.handler.sendMessage(msg);
				} else {
					// Detection runs on the executor, and FaceDetectThread continues the chain
					// itself when a face is found.
					activity.executor.execute(new FaceDetectThread(this, key, index, uploadedUrls));
				}
			}
		} else {
			// A failed upload ends the chain with the picture failure text and info.error.
			String errorMsg = activity.getString(R.string.editinfo_upload_pic_fail, info.error);
			Message msg = activity.handler.obtainMessage();
			msg.what = 5;
			msg.obj = errorMsg;
			activity.handler.sendMessage(msg);
		}
	}
}
