/*
 * Checks the picture already on slot index for a face before the upload chain moves on. The slot's
 * media URL goes through StringUtil.stripHost and then to detection, and the verdict is stored in
 * the shared hasFace flag. A pass appends the URL to the comma list and calls uploadMedia at
 * index+1. A fail posts a what=5 face warning and stops.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;
import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.StringUtil;

class PicFaceCheckThread extends Thread {
	final EditInfoActivity activity;
	private final int index;
	private final String urls;
	PicFaceCheckThread(EditInfoActivity activity, int index, String urls) {
		this.activity = activity;
		this.index = index;
		this.urls = urls;
	}

	@Override
	public void run() {
		String url = StringUtil.stripHost(activity.dragSquare.getItemViewByStatus(index).getMediaUrl());
		activity.hasFace = ConnectUtil.getInstance()
				.detectFace(url);
		if (activity.hasFace) {
			// Example: urls "p1.jpg" and url "p2.jpg" give "p1.jpg,p2.jpg". With empty urls the
			// list is just "p2.jpg".
			String uploadedUrls = url;
			if (!TextUtils.isEmpty(urls)) {
				uploadedUrls = new StringBuilder(urls)
				.append(",").append(url).toString();
			}
			activity.uploadMedia(index + 1, uploadedUrls);
		} else {
			String warning = activity.getString(R.string.editinfo_first_be_face);
			Message msg = activity.handler.obtainMessage();
			msg.what = 5;
			msg.obj = warning;
			activity.handler.sendMessage(msg);
		}
	}

}
