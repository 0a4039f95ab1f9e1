/*
 * Once the position service is bound, stores its binder in the launch activity's locationHelper
 * for later location calls.
 */
package com.obvetro.socialgram.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvetro.socialgram.service.PositionService;

class LaunchServiceConnection implements ServiceConnection {
	final LaunchActivity activity;
	
	LaunchServiceConnection(LaunchActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// 定位服务连接成功后的回调
		activity.locationHelper = (PositionService.LocationBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

}
