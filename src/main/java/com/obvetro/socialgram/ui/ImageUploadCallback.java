/*
 * Handles a finished video-intro image upload. On success it stores the key as the entry's image
 * URL, rebuilds the video-intro menu value from the whole list, and calls uploadVideoIntroImage
 * again with the same index. On failure it posts a what=5 message with the cover failure text.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.IFVideoIntro;
import com.obvetro.socialgram.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

class ImageUploadCallback implements com.qiniu.android.storage.UpCompletionHandler {
	final EditInfoActivity activity;
	private final ArrayList videoList;
	private final int index;
	ImageUploadCallback(EditInfoActivity activity, ArrayList videoList, int index) {
		this.activity = activity;
		this.videoList = videoList;
		this.index = index;
	}
	@Override
	public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject data) {
		if (info.isOK()) {
			((IFVideoIntro) videoList.get(index)).setImageUrl(key);
			String value = "";
			// An empty list leaves the menu value as an empty string.
			if (videoList != null && videoList.size() > 0) {
				value = StringUtil.joinWithSeparator(IFVideoIntro
						.toStrArray(videoList));
			}
			activity.menuAdapter.getInfo().put(R.string.editinfo_menu_vid_introduce, value);
			// The index passed on is unchanged, so choosing the next step is left to
			// uploadVideoIntroImage.
			activity.uploadVideoIntroImage(index, videoList);
		} else {
			Message msg = activity.handler.obtainMessage();
			msg.what = 5;
			msg.obj = activity.getString(R.string.editinfo_upload_cover_fail,
					info.error);
			activity.handler.sendMessage(msg);
		}
	}
}
