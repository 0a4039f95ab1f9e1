package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/** Stand-in for Xiaomi MiPush's logger hook: the stand-in client logs what it does there. */
public class Logger {
	static LoggerInterface logger;

	public static void setLogger(Context context, LoggerInterface logger) {
		Logger.logger = logger;
	}

	static void log(String content) {
		if (logger != null) {
			logger.log(content);
		}
	}
}
