/*
 * Takes a video upload result for entry index in the intro list. Success sets the entry's video
 * path and rebuilds the video-intro menu value from the whole list. Failure posts a what=5 message
 * with the video failure text. No further upload is started.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.IFVideoIntro;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.MediaUploader.UploadCallback;

import java.util.ArrayList;

class VideoUploadCallback implements UploadCallback {
	final EditInfoActivity activity;
	private final ArrayList videoList;
	private final int index;
	VideoUploadCallback(EditInfoActivity activity, ArrayList videoList, int index) {
		this.activity = activity;
		this.videoList = videoList;
		this.index = index;
	}
	@Override
	public void onFailure(String message) {
		Message msg = activity.handler.obtainMessage();
		msg.what = 5;
		msg.obj = activity.getString(R.string.editinfo_upload_vid_fail, message);
		activity.handler.sendMessage(msg);
	}
	@Override
	public void onSuccess(String path) {
		((IFVideoIntro) videoList.get(index)).setVideoPath(path);
		String value = "";
		// An empty list leaves the menu value as an empty string.
		if (videoList != null && videoList.size() > 0) {
			value = StringUtil.joinWithSeparator(IFVideoIntro
					.toStrArray(videoList));
		}
		activity.menuAdapter.getInfo().put(R.string.editinfo_menu_vid_introduce, value);
	}
}
