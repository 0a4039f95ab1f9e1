package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Xiaomi MiPush's receiver base. The stand-in client reaches the app's subclass by a
 * broadcast of ACTION (declared for it in the manifest) with the extras "type" (register,
 * command, pass_through, arrived or clicked) and "message".
 */
public class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra("type");
		Object message = intent.getSerializableExtra("message");
		if ("register".equals(type)) {
			onReceiveRegisterResult(context, (MiPushCommandMessage) message);
			onCommandResult(context, (MiPushCommandMessage) message);
		} else if ("command".equals(type)) {
			onCommandResult(context, (MiPushCommandMessage) message);
		} else if ("pass_through".equals(type)) {
			onReceivePassThroughMessage(context, (MiPushMessage) message);
		} else if ("arrived".equals(type)) {
			onNotificationMessageArrived(context, (MiPushMessage) message);
		} else if ("clicked".equals(type)) {
			onNotificationMessageClicked(context, (MiPushMessage) message);
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
