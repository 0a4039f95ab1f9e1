/*
 * Handles callbacks from the Huawei push SDK. The token, raw messages and push state are only
 * logged. Notification events dismiss the tapped notification and pass its "param" payload through
 * the same duplicate check and "mipush" preference that XiaomiReceiver uses for clicked
 * notifications, so both vendors leave one stored value.
 */
package com.obvetro.socialgram.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.support.api.push.PushReceiver;
import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.utils.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiReceiver extends PushReceiver {
	
	@Override
	public void onToken(Context context, String token, Bundle extras) {
		Logger2.info(Logger2.logTag, "HuaweiReceiver--onToken--token:" + token);
	}
	
	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		try {
			String content = new String(msg, "UTF-8");
			Logger2.info(Logger2.logTag, "HuaweiReceiver--onPushMsg--content:" + content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public void onPushState(Context context, boolean pushState) {
		super.onPushState(context, pushState);
		Logger2.info(Logger2.logTag, "HuaweiReceiver--onPushState--pushState:" + pushState);
	}
	
	@Override
	public void onEvent(Context context, Event event, Bundle extras) {
		
		if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
			// The id defaults to 0 when absent, and 0 is taken as no notification to cancel.
			int notifyId = extras.getInt("pushNotifyId", 0);
			if (0 != notifyId) {
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(notifyId);
			}
		}
		
		String message = extras.getString("pushMsg");
		// A payload that is not a JSON array is caught and logged. Only the first element's
		// "param" is used, and an empty one stores nothing.
		try {
			JSONArray jsonArray = new JSONArray(message);
			if (jsonArray.length() > 0) {
				JSONObject jsonObject = jsonArray.optJSONObject(0);
				String content = jsonObject.optString("param");
				if (!TextUtils.isEmpty(content)) {
					XiaomiReceiver.isPushReceived(content);
					Logger2.info(Logger2.logTag, "HuaweiReceiver--click--content:" + content);
					PrefManager.getInstance().setString("mipush", content); // 记录点击的通知
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Logger2.info(Logger2.logTag, "HuaweiReceiver--click--message:" + message);
		super.onEvent(context, event, extras);
	}
	
}
