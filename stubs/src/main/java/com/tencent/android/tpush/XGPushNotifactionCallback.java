package com.tencent.android.tpush;

/** Stand-in for Tencent XG push's hook on an arriving notification. */
public interface XGPushNotifactionCallback {
	void handleNotify(XGNotifaction notifaction);
}
