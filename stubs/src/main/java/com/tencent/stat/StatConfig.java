package com.tencent.stat;

/** Stand-in for Tencent MTA's settings: kept, nothing is sent anyway. */
public class StatConfig {
	static boolean debugEnable;
	static boolean autoExceptionCaught;
	static StatReportStrategy sendStrategy;
	static int sendPeriodMinutes;

	public static void setDebugEnable(boolean enable) {
		debugEnable = enable;
	}

	/**
	 * Only stored here: unlike MTA, no handler for uncaught exceptions is installed.
	 */
	public static void setAutoExceptionCaught(boolean caught) {
		autoExceptionCaught = caught;
	}

	public static void setStatSendStrategy(StatReportStrategy strategy) {
		sendStrategy = strategy;
	}

	public static void setSendPeriodMinutes(int minutes) {
		sendPeriodMinutes = minutes;
	}
}
