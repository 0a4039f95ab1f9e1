/*
 * Decides whether an incoming push notification is shown. While the app is in the foreground, none
 * is shown. A notification that has custom content is shown only if its "param" payload fails the
 * isPushReceived check.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.receiver.XiaomiReceiver;
import com.obvetro.socialgram.utils.Logger2;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushNotifactionCallback;

import org.json.JSONException;
import org.json.JSONObject;

class MyApplicationNotifyCallback implements XGPushNotifactionCallback{
	final MyApplication application;
	
	MyApplicationNotifyCallback(MyApplication application) {
		this.application = application;
	}
	
	@Override
	public void handleNotify(XGNotifaction notifaction) {
		String title = notifaction.getTitle();
		String content = notifaction.getContent();
		String customContent = notifaction.getCustomContent();
		Logger2.info(Logger2.logTag, "MyApplication--handleNotify--XG--title:" + title
				+ ",content:" + content + ",customContent:" + customContent);
		if (!TextUtils.isEmpty(customContent)) {
			if (MyApplication.isAppForeground(MyApplication.instance)) {
				return;
			}
			try {
				JSONObject object = new JSONObject(customContent);
				String param = object.optString("param");
				// The "param" field is parsed as a second JSON object; malformed text lands in the
				// catch, and no notification is shown.
				JSONObject obj = new JSONObject(param);
				// 未收到过的推送才显示通知
				if (obj != null
						&& !XiaomiReceiver.isPushReceived(obj
								.toString())) {
					notifaction.doNotify();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Without custom content there is no payload to compare, so only the foreground check
			// applies.
			if (MyApplication.isAppForeground(MyApplication.instance)) {
				return;
			}
			notifaction.doNotify();
		}
	}
	
}
