/*
 * Stores the bound PositionService binder on the activity and asks it for the location as soon as
 * each connection is made.
 */
package com.obvetro.socialgram.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvetro.socialgram.service.PositionService;

/**
 * ServiceConnection for PositionService.
 * Casts the binder to LocationBinder and immediately requests the device location.
 */
class PositionServiceConnection2 implements ServiceConnection {

	final UserInfoActivity activity;

	PositionServiceConnection2(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast holds only when the service returns a LocationBinder from onBind;
		// onServiceDisconnected leaves positionBinder pointing at the old binder.
		activity.positionBinder = (PositionService.LocationBinder) service;
		activity.positionBinder.getLocation();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
