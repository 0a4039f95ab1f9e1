package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

/**
 * Stand-in for Tencent MTA analytics: nothing is sent. Events go to the Android log when debug
 * is on.
 */
public class StatService {
	public static void startStatService(Context context, String appKey, String version) throws MtaSDkException {
		if (StatConfig.debugEnable) {
			Log.d("MtaStub", "start " + appKey + " " + version);
		}
	}

	public static void trackCustomKVEvent(Context context, String event, Properties properties) {
		if (StatConfig.debugEnable) {
			Log.d("MtaStub", event + " " + properties);
		}
	}
}
