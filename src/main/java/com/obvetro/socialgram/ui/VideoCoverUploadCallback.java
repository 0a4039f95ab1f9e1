/*
 * Handles one finished upload in the video-intro chain. On success it stores the key as the
 * entry's video URL, rebuilds the video-intro menu value from the whole list, and calls
 * uploadVideoIntro for index+1. A null list or a failed upload posts a what=5 message and returns.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.IFVideoIntro;
import com.obvetro.socialgram.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

class VideoCoverUploadCallback implements com.qiniu.android.storage.UpCompletionHandler {
	final EditInfoActivity activity;
	private final ArrayList videoList;
	private final int index;
	VideoCoverUploadCallback(EditInfoActivity activity, ArrayList videoList, int index) {
		this.activity = activity;
		this.videoList = videoList;
		this.index = index;
	}
	@Override
	public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject data) {
		if (videoList
				== null || !info.isOK()) {
			Message msg = activity.handler.obtainMessage();
			msg.what = 5;
			// Shows the unknown-error cover text when info.isOK() is true and the list is null.
			// Otherwise it shows the video failure with info.error.
			msg.obj = info.isOK() ? activity
					.getString(R.string.editinfo_upload_cover_fail,
							activity.getString(R.string.if_unknown_error)) : activity.getString(
									R.string.editinfo_upload_vid_fail, info.error);
			activity.handler.sendMessage(msg);
			// Returning here stops the chain, so later entries are not uploaded by this callback.
			return;
		}
		((IFVideoIntro) videoList.get(index)).setVideoUrl(key);
		String value = "";
		if (videoList != null && videoList.size() > 0) {
			value = StringUtil.joinWithSeparator(IFVideoIntro
					.toStrArray(videoList));
		}
		// The menu value is rewritten after every entry, so it always reflects the URLs set so
		// far.
		activity.menuAdapter.getInfo().put(R.string.editinfo_menu_vid_introduce, value);
		// Example: with three entries, finishing index 0 calls uploadVideoIntro(1, list), and
		// finishing index 2 calls it with 3.
		activity.uploadVideoIntro(index + 1, videoList);
	}
}
