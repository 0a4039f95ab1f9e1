package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Tencent XG push (a push service). Nothing is sent and no push arrives: register
 * answers success with a token made on this device, unregister answers success, and no activity
 * is ever opened from a push (onActivityStarted gives null).
 */
public class XGPushManager {
	private static String token;
	private static XGPushNotifactionCallback notifactionCallback;

	public static synchronized void registerPush(Context context, String account, XGIOperateCallback callback) {
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		callback.onSuccess(token, 0);
	}

	public static synchronized void unregisterPush(Context context, XGIOperateCallback callback) {
		token = null;
		callback.onSuccess(null, 0);
	}

	public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
		notifactionCallback = callback;
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		return null;
	}

	/** Nothing was started for the activity, so there is nothing to stop. */
	public static void onActivityStoped(Activity activity) {
	}
}
