/*
 * Receives the result of uploading a cover image for one video intro. On failure it obtains a
 * message from the activity's handler, sets what to 5 and attaches a formatted error text that
 * includes the failure message. On success it records the returned URL as the thumbnail of the
 * video at the given index. It then serializes the whole list again, through
 * IFVideoIntro.toStrArray and StringUtil.joinWithSeparator, into the adapter's info map under the
 * video intro entry.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.IFVideoIntro;
import com.obvetro.socialgram.utils.MediaUploader;
import com.obvetro.socialgram.utils.StringUtil;

import java.util.ArrayList;

class CoverUploadCallback implements MediaUploader.UploadCallback {
	private final int index;
	private final ArrayList videos;
	final EditInfoActivity activity;

	CoverUploadCallback(final EditInfoActivity activity, ArrayList videos, int index) {
		this.activity = activity;
		this.videos = videos;
		this.index = index;
	}

	@Override
	public void onFailure(String msg) {
		Message fail = activity.handler.obtainMessage();
		fail.what = 5;
		fail.obj = activity.getString(R.string.editinfo_upload_cover_fail, msg);
		activity.handler.sendMessage(fail);
	}

	@Override
	public void onSuccess(String url) {
		IFVideoIntro video = (IFVideoIntro) videos.get(index);
		video.setThumPath(url);
		// Store the whole video intro list, serialized, under its menu entry
		String result = "";
		if (videos != null && videos.size() > 0) {
			result = StringUtil.joinWithSeparator(IFVideoIntro.toStrArray(videos));
		}
		activity.menuAdapter.getInfo().put(R.string.editinfo_menu_vid_introduce, result);
	}
}
