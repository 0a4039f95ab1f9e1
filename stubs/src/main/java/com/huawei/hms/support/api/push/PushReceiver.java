package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Huawei HMS push's receiver base. The stand-in agent reaches the app's subclass by a
 * broadcast of ACTION (declared for it in the manifest); its extras say what happened: "token"
 * (onToken), "msg" bytes (onPushMsg), "pushState" (onPushState) or "event", an Event name (onEvent).
 */
public class PushReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.huawei.android.push.intent.RECEIVE";

	public enum Event {
		NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		if (extras.containsKey("token")) {
			onToken(context, extras.getString("token"), extras);
		} else if (extras.containsKey("msg")) {
			onPushMsg(context, extras.getByteArray("msg"), extras);
		} else if (extras.containsKey("pushState")) {
			onPushState(context, extras.getBoolean("pushState"));
		} else if (extras.containsKey("event")) {
			onEvent(context, Event.valueOf(extras.getString("event")), extras);
		}
	}

	public void onToken(Context context, String token, Bundle extras) {
	}

	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		return false;
	}

	public void onPushState(Context context, boolean pushState) {
	}

	public void onEvent(Context context, Event event, Bundle extras) {
	}
}
