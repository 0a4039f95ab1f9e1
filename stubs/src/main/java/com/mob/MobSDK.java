package com.mob;

import android.content.Context;

/**
 * Stand-in for MobTech's MobSDK (share and SMS services): keeps the app context and key; there is
 * no service to sign in to.
 */
public class MobSDK {
	private static Context context;
	private static String appKey;

	public static void init(Context context, String appKey, String appSecret) {
		MobSDK.context = context.getApplicationContext();
		MobSDK.appKey = appKey;
	}
}
