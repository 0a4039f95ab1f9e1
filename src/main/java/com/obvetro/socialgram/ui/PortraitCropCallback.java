/*
 * Upload callback for the cropped portrait. On failure it posts what 3 with the error to the
 * activity's handler and tracks the error. On success it stores the path on the activity and
 * merges it as cropPath into the "portraitinfo" preference JSON.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;
import android.text.TextUtils;

import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.MediaUploader;
import com.obvetro.socialgram.utils.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 裁切完了
 */
class PortraitCropCallback implements MediaUploader.UploadCallback {

	final UserInfoActivity.ActivityHandler	listener;
	private final UserInfoActivity			activity;

	PortraitCropCallback(UserInfoActivity.ActivityHandler listener, UserInfoActivity activity) {
		this.listener = listener;
		this.activity = activity;
	}

	@Override
	public void onFailure(String error) {
		Message msg = activity.handler.obtainMessage();
		msg.what = 3;
		msg.obj = error;
		activity.handler.sendMessage(msg);
		AppUtil.trackError(error);
	}

	@Override
	public void onSuccess(String path) {
		// The path is assigned before the preference update, so it is kept even if the JSON step
		// fails.
		activity.portraitPath = path;
		// 缓存裁剪路径
		try {
			String json = PrefManager.getInstance().getString("portraitinfo");
			// An empty preference starts a new object. Otherwise the existing keys are kept and
			// only cropPath is replaced. Malformed stored JSON throws here, and the preference is
			// left unchanged.
			JSONObject info = TextUtils.isEmpty(json) ? new JSONObject()
					: new JSONObject(json);
			info.put("cropPath", path);
			PrefManager.getInstance().setString("portraitinfo", info.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
