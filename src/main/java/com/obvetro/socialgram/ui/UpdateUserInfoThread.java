/*
 * Background step that finishes a portrait update. It checks the cropped portrait for a face,
 * sends the uploaded key and the face flag to the user info update call, and reports the outcome.
 * Exactly one message goes to the activity's handler per run: what 2 when the response code is
 * "0", otherwise what 3 with an error text.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;
import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.IFUpdateUserInfo;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.media.FaceTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新用户资料的线程
 */
class UpdateUserInfoThread extends Thread {

	final QiniuUploadCallback		callback;
	private final UserInfoActivity	activity;
	private final String			filePath;

	UpdateUserInfoThread(QiniuUploadCallback callback, UserInfoActivity activity, String filePath) {
		super();
		this.callback = callback;
		this.activity = activity;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		super.run();
		// One message is obtained up front so every branch below fills the same message, which is
		// sent at the end.
		Message msg = activity.handler.obtainMessage();
		try {
			boolean hasFace = false;
			// 进行本地人脸检测
			FaceTracker tracker = FaceTracker.getInstance();
			if (tracker != null) {
				// Local detection decodes activity.portraitPath at full scale. Any non-null result
				// counts as a face, and it is skipped when no tracker instance exists.
				if (tracker.detectFaces(ImageUtils.decodeScaledFile(activity.portraitPath, 1.0f), false) != null) {
					hasFace = true;
				}
			}

			// 如果是否上传完照片至七牛后使用【七牛人脸识别】功能判断头像中是否含有人脸
			if (!hasFace && PrefManager.getInstance().getBoolean("KEY_BOL_OPEN_QINIU_FACE_DETECT")) {
				hasFace = ConnectUtil.getInstance().detectFace(filePath);
			}

			IFUpdateUserInfo payload = new IFUpdateUserInfo(filePath, hasFace ? 1 : 0);
			String json = ConnectUtil.getInstance().updateUserInfo(payload);
			if (!TextUtils.isEmpty(json)) {
				JSONObject obj = new JSONObject(json);
				String code = obj.optString("code");
				String message = obj.optString("msg");
				// On success the cached profile edits and portraitinfo are cleared, and the final
				// face flag is stored as hasFace.
				if (code.equals("0")) {
					PrefManager.getInstance().remove("nickName");
					PrefManager.getInstance().remove("birthday");
					PrefManager.getInstance().remove("userSex");
					PrefManager.getInstance().remove("portraitinfo");
					PrefManager.getInstance().setBoolean("hasFace", hasFace);
					msg.what = 2;
					msg.obj = activity.getString(R.string.if_net_error);
				} else {
					msg.what = 3;
					// On any other code, the error text is built from the response code and msg.
					msg.obj = ConnectUtil.getErrorMessage(code, message);
				}
			} else {// 上传失败
				msg.what = 3;
				msg.obj = activity.getString(R.string.if_net_error);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg.what = 3;
			msg.obj = activity.getString(R.string.connectutil_resolve_fail, e.getMessage());
		}
		activity.handler.sendMessage(msg);
	}
}
