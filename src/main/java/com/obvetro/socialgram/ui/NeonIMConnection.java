/*
 * Stores the IM service binder in NeonActivity once bound. It then calls disconnect on it when it
 * reports no connection and the "KEY_BOL_BG_LOGIN" preference is false.
 */
package com.obvetro.socialgram.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvetro.socialgram.service.IMService;
import com.obvetro.socialgram.utils.PrefManager;

class NeonIMConnection implements ServiceConnection{
	final NeonActivity activity;
	
	NeonIMConnection(NeonActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.imBinder = (IMService.IMBinder) service;
		boolean isLoginPage = PrefManager.getInstance()
				.getBoolean("KEY_BOL_BG_LOGIN");
		if (!activity.imBinder.isConnected() && !isLoginPage) {
			activity.imBinder.disconnect();
		}
	}

	/**
	 * The binder stays stored in the activity after the service disconnects.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {

	}
	
}
