package com.tencent.stat;

import android.util.Log;

/** Stand-in for Tencent MTA's breadcrumb log: nothing is sent; lines go to the Android log. */
public class StatTrackLog {
	public static void log(String line) {
		Log.d("MtaStub", line);
	}
}
