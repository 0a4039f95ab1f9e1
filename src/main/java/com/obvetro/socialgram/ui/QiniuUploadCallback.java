/*
 * Completion handler for the portrait upload to Qiniu. On success it records the uploaded key as
 * headUrl with step 3 in "portraitinfo" and starts UpdateUserInfoThread with that key. On failure
 * it posts what 3 with the response error to the activity's handler.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;

import com.obvetro.socialgram.utils.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传完了
 */
class QiniuUploadCallback implements com.qiniu.android.storage.UpCompletionHandler {
	final UserInfoActivity.ActivityHandler	listener;
	private final UserInfoActivity			activity;

	QiniuUploadCallback(UserInfoActivity.ActivityHandler listener, UserInfoActivity activity) {
		this.listener = listener;
		this.activity = activity;
	}

	@Override
	public void complete(String key, com.qiniu.android.http.ResponseInfo ret, JSONObject jobj) {
		if (ret.isOK()) {// 确认上传成功
			// 缓存七牛文件
			try {
				// A fresh object replaces the whole preference, so the cropPath stored by
				// PortraitCropCallback is not kept.
				JSONObject obj = new JSONObject();
				obj.put("headUrl", key);
				obj.put("step", 3);
				PrefManager.getInstance().setString("portraitinfo", obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new UpdateUserInfoThread(this, activity, key).start();
		} else {
			// Otherwise ret.error goes to the handler as what 3.
			Message msg = activity.handler.obtainMessage();
			msg.what = 3;
			msg.obj = ret.error;
			activity.handler.sendMessage(msg);
		}
	}
}
