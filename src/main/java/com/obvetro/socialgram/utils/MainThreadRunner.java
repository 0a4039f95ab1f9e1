/*
 * Runs a Runnable on the Android main thread through one shared instance: inline when the caller
 * is already there, otherwise posted to a main-Looper Handler.
 */
package com.obvetro.socialgram.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThreadRunner {
	private static final MainThreadRunner INSTANCE = new MainThreadRunner();
	private MainThreadRunner(){}
	
	public static MainThreadRunner getInstance(){
		return INSTANCE;
	}
	public void runOnMainThread(Runnable r){
		// Inline, the runnable finishes before this returns; posted, it runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
        	Handler h = createMainHandler();
            try {
				h.post(r);
			} catch (Exception e) {
			}
        }
	}
	private Handler createMainHandler(){
		return new Handler(Looper.getMainLooper());
	}
}
