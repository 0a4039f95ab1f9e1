/*
 * Completes a voice upload. On success it reads the existing path from the voice menu JSON and
 * writes back new JSON with length, that path, and the returned key as url. It then starts the
 * media chain with uploadMedia(0, ""). On failure it posts info.error.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

class VoiceUploadCallback implements com.qiniu.android.storage.UpCompletionHandler {
	final EditInfoActivity activity;
	private final int length;
	VoiceUploadCallback(EditInfoActivity activity, int length){
		this.activity = activity;
		this.length = length;
	}
	@Override
	public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject data) {
		if (info.isOK()) {
			String vieoPath = "";
			try {
				// The stored value is cast to String, and unparsable JSON is only printed, so the
				// path stays empty but the url is still saved.
				String json = (String) activity.menuAdapter.getInfo().get(
						R.string.editinfo_menu_voice);
				JSONObject voice = new JSONObject(json);
				vieoPath = JsonUtils.getStringOrEmpty(voice, "path");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				JSONObject voice = new JSONObject();
					voice.put("length", length);
					voice.put("path", vieoPath);
					voice.put("url", key);
					activity.menuAdapter.getInfo().put(
							R.string.editinfo_menu_voice, voice.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The media chain starts at slot 0 with an empty URL list, and only after the voice
			// entry has been rewritten.
			activity.uploadMedia(0, "");
		} else {
			//保存失败
			Message msg = activity.handler.obtainMessage();
			msg.what = 5;
			// The failure text is info.error as is, with no template.
			msg.obj = info.error;
			activity.handler.sendMessage(msg);
		}
	}

}
