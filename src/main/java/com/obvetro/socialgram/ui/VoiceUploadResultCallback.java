/*
 * Takes a voice upload result. Success stores JSON holding length, the returned path and an empty
 * url under the voice menu key. Failure posts a what=5 message with the voice failure text.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.MediaUploader.UploadCallback;

import org.json.JSONException;
import org.json.JSONObject;

class VoiceUploadResultCallback implements UploadCallback {
	final EditInfoActivity activity;
	private final int length;
	VoiceUploadResultCallback(EditInfoActivity activity, int length) {
		this.activity = activity;
		this.length = length;
	}

	@Override
	public void onFailure(String message) {
		Message msg = activity.handler.obtainMessage();
		msg.what = 5;
		msg.obj = activity
				.getString(R.string.editinfo_upload_voice_fail, message);
		activity.handler.sendMessage(msg);
	}

	@Override
	public void onSuccess(String path) {
		JSONObject voice = new JSONObject();
			try {
				voice.put("length", length);
				// VoiceUploadCallback later reads this path back from the same menu key and keeps
				// it when it fills in the url.
				voice.put("path", path);
				voice.put("url", "");
				activity.menuAdapter.getInfo().put(
						R.string.editinfo_menu_voice, voice.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
}
