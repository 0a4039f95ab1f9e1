/*
 * Runs face detection for a picture key on behalf of PicUploadCallback and stores the verdict in
 * the activity's shared hasFace flag. With no face it posts a what=5 warning. With a face it
 * records the key on the slot and continues uploadMedia at index+1 with the accumulated list.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;

class FaceDetectThread extends Thread {
	final PicUploadCallback owner;
	private final String url;
	private final int index;
	private final String urls;
	FaceDetectThread(PicUploadCallback owner, String url, int index,
			String urls) {
		this.owner = owner;
		this.url = url;
		this.index = index;
		this.urls = urls;
	}
	@Override
	public void run() {
		// A true result here also lets later first-slot uploads skip detection, because
		// PicUploadCallback checks hasFace.
		owner.activity.hasFace = ConnectUtil.getInstance()
				.detectFace(url);
		if (!owner.activity.hasFace) {
			String warning = owner.activity.getString(R.string.editinfo_first_be_face);
			Message msg = owner.activity.handler.obtainMessage();
			msg.what = 5;
			msg.obj = warning;
			owner.activity.handler.sendMessage(msg);
		} else {
			owner.activity.dragSquare.getItemViewByStatus(index).setMediaUrl(url);
			owner.activity.uploadMedia(index + 1, urls);
		}
	}
}
