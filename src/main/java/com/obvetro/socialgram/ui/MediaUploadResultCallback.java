/*
 * Takes the upload result for one slot. Success stores the returned path as the slot's media path.
 * Failure posts a what=5 message with the video failure text and the message. No further upload is
 * started.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.MediaUploader.UploadCallback;

class MediaUploadResultCallback implements UploadCallback {
	final EditInfoActivity activity;

	private final int index;

	MediaUploadResultCallback(EditInfoActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onFailure(String message) {
		Message msg = activity.handler.obtainMessage();
		msg.what = 5;
		msg.obj = activity
				.getString(R.string.editinfo_upload_vid_fail, message);
		activity.handler.sendMessage(msg);
	}

	@Override
	public void onSuccess(String path) {
		activity.dragSquare.getItemViewByStatus(index).setMediaPath(path);
	}
}
