package com.tencent.stat;

/** Stand-in for Tencent MTA's crash hook. */
public interface StatCrashCallback {
	void onJniNativeCrash(String crashLog);

	void onJavaCrash(Thread thread, Throwable error);
}
