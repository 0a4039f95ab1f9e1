package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Tencent MTA's crash reporter: its settings and callbacks are kept, but it catches
 * no crash and sends nothing (the app's own CrashHandler does the catching).
 */
public class StatCrashReporter {
	private static StatCrashReporter instance;
	boolean instantReporting;
	boolean javaCrashHandler;
	boolean jniNativeCrash;
	final List<StatCrashCallback> callbacks = new ArrayList<StatCrashCallback>();

	public static synchronized StatCrashReporter getStatCrashReporter(Context context) {
		if (instance == null) {
			instance = new StatCrashReporter();
		}
		return instance;
	}

	public void setEnableInstantReporting(boolean enable) {
		instantReporting = enable;
	}

	public void setJavaCrashHandlerStatus(boolean enable) {
		javaCrashHandler = enable;
	}

	public void setJniNativeCrashStatus(boolean enable) {
		jniNativeCrash = enable;
	}

	public void addCrashCallback(StatCrashCallback callback) {
		callbacks.add(callback);
	}
}
