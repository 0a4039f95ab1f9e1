package com.xiaomi.channel.commonutils.logger;

/** Stand-in for Xiaomi MiPush's log sink, which the app hands to Logger.setLogger. */
public interface LoggerInterface {
	void log(String content);

	void log(String content, Throwable t);
}
