/*
 * Checks the thumbnail already on slot index for a face before that slot's video upload. The
 * slot's thumb URL goes through StringUtil.stripHost and then to detection, and the verdict is
 * stored in the shared hasFace flag. A pass appends the URL to the comma list and calls
 * uploadVideo for the same index. A fail posts a what=5 warning.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;
import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.StringUtil;

class ThumbFaceCheckThread extends Thread {
	final EditInfoActivity activity;
	private final int index;
	private final String urls;
	ThumbFaceCheckThread(EditInfoActivity activity, int index, String urls) {
		this.activity = activity;
		this.index = index;
		this.urls = urls;
	}

	@Override
	public void run() {
		String url = StringUtil.stripHost(activity.dragSquare.getItemViewByStatus(index).getThumbUrl());
		activity.hasFace = ConnectUtil.getInstance()
				.detectFace(url);
		if (activity.hasFace) {
			String uploadedUrls = url;
			// Example: urls "t1.jpg" and url "t2.jpg" give "t1.jpg,t2.jpg"; empty urls leave just
			// "t2.jpg".
			if (!TextUtils.isEmpty(urls)) {
				uploadedUrls = new StringBuilder(urls)
				.append(",").append(url).toString();
			}
			activity.uploadVideo(index, uploadedUrls);
		} else {
			String warning = activity.getString(R.string.editinfo_first_be_face);
			Message msg = activity.handler.obtainMessage();
			msg.what = 5;
			msg.obj = warning;
			activity.handler.sendMessage(msg);
		}
	}

}
