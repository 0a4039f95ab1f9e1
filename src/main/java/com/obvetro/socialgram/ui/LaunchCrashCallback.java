/*
 * Crash hook for the statistics library. A native crash log is saved through CrashHandler and then
 * logged; a Java crash is only logged with its throwable.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.CrashHandler;
import com.obvetro.socialgram.utils.Logger2;
import com.tencent.stat.StatCrashCallback;

class LaunchCrashCallback implements StatCrashCallback{
	final LaunchActivity activity;
	
	LaunchCrashCallback(LaunchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onJniNativeCrash(String crashLog) {
		// jni native c or h crash.
		CrashHandler.saveCrashLog(crashLog);
		// The whole native log follows a newline in the error message.
		Logger2.error(Logger2.logTag, "MTA StatCrashCallback onJniNativeCrash:\n"+crashLog);
	}

    @Override
    public void onJavaCrash(Thread t, Throwable e) {
        // java exception crash
    	Logger2.error(Logger2.logTag, "MTA StatCrashCallback onJavaCrash:\n", e);
    }
	
}
