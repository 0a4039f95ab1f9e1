/*
 * Runs face detection for a thumbnail key from ThumbUploadCallback and writes the shared hasFace
 * flag. With no face it posts a what=5 warning. With a face it stores the key as the slot's thumb
 * URL and resumes uploadVideo for the same slot with the accumulated list.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;

class ThumbFaceDetectThread extends Thread {
	final ThumbUploadCallback owner;
	private final String url;
	private final int index;
	private final String urls;
	ThumbFaceDetectThread(ThumbUploadCallback owner, String url, int index, String urls) {
		this.owner = owner;
		this.url = url;
		this.index = index;
		this.urls = urls;
	}
	@Override
	public void run() {
		owner.activity.hasFace = ConnectUtil.getInstance()
				.detectFace(url);
		if (!owner.activity.hasFace) {
			String warning = owner.activity.getString(R.string.editinfo_first_be_face);
			Message msg = owner.activity.handler.obtainMessage();
			msg.what = 5;
			msg.obj = warning;
			owner.activity.handler.sendMessage(msg);
		} else {
			owner.activity.dragSquare.getItemViewByStatus(index).setThumbUrl(url);
			owner.activity.uploadVideo(index, urls);
		}
	}
}
