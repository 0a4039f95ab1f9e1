/*
 * doNotify posts the message as an auto-cancelling notification keyed by the title's hash, so a
 * later push with an equal title replaces it.
 */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Tencent XG push's arriving notification; doNotify() shows it, and its tap opens the
 * app's launcher activity with the custom content.
 */
public class XGNotifaction {
	private final Context context;
	private final String title;
	private final String content;
	private final String customContent;

	XGNotifaction(Context context, String title, String content, String customContent) {
		this.context = context;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}

	public void doNotify() {
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		open.putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, customContent);
		PendingIntent tap = PendingIntent.getActivity(context, title.hashCode(), open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title)
				.setContentText(content).setContentIntent(tap).setAutoCancel(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(title.hashCode(), notification);
	}
}
