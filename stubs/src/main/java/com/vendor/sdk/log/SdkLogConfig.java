package com.vendor.sdk.log;

/**
 * Stand-in for an SDK's log switch that the app sets at start; the SDK itself is not known (its
 * package name is a placeholder), so only the level is kept.
 */
public class SdkLogConfig {
	private static int logLevel;

	public static void setLogLevel(int level) {
		logLevel = level;
	}
}
