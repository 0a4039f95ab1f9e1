package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for Tencent XG push (a push service). Nothing is sent: register answers success with a
 * token made on this device, unregister answers success. A push arrives through deliver(), which
 * hands it to the app's notification callback (or shows it when none is set); tapping the
 * notification opens the app's launcher activity, and onActivityStarted gives that tap's result.
 */
public class XGPushManager {
	static final String EXTRA_CUSTOM_CONTENT = "xg_custom_content";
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

	/** A push arrives from the service: the app's callback decides whether it is shown. */
	public static void deliver(Context context, String title, String content, String customContent) {
		XGNotifaction notifaction = new XGNotifaction(context, title, content, customContent);
		if (notifactionCallback != null) {
			notifactionCallback.handleNotify(notifaction);
		} else {
			notifaction.doNotify();
		}
	}

	/** The tap on a notification that opened the activity, or null when it was opened otherwise. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		String customContent = intent == null ? null : intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		return customContent == null ? null : new XGPushClickedResult(0, customContent);
	}

	/** Nothing was started for the activity, so there is nothing to stop. */
	public static void onActivityStoped(Activity activity) {
	}
}
