package com.obvetro.socialgram.utils;

import android.util.Log;

/**
 * App log with three tags. Level 1 keeps errors only; a higher level (5 while LogWriter collects
 * logs) keeps info lines too. Lines also go to LogWriter's file while it is enabled.
 */
public class Logger2 {
	public static final String logTag = "socialgram";
	public static final String imTag = "socialgram-im";
	public static final String defaultTag = "socialgram-media";

	private static int level = 1;

	public static void setLevel(int newLevel) {
		level = newLevel;
	}

	public static void info(String tag, String msg) {
		info(tag, msg, null);
	}

	public static void info(String tag, String msg, Throwable t) {
		if (level > 1) {
			Log.i(tag, msg, t);
			LogWriter.write(tag, msg, t);
		}
	}

	public static void error(String tag, String msg) {
		error(tag, msg, null);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
		LogWriter.write(tag, msg, t);
	}
}
