/*
 * Binding callback for ShareService: on connect the binder is cast to
 * PositionService.LocationBinder and kept in positionService, which PicPostTask and VideoPostTask
 * check for null before reading a location.
 */
package com.obvetro.socialgram.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ShareServiceConnection implements ServiceConnection {

	final ShareService service;

	ShareServiceConnection(ShareService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		this.service.positionService = (PositionService.LocationBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

}
