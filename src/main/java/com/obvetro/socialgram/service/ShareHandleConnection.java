/*
 * Binding callback for ShareService: on connect the binder is cast to HandleService.HandleBinder
 * and kept in handleService, and a disconnect leaves that field set.
 */
package com.obvetro.socialgram.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ShareHandleConnection implements ServiceConnection {

	final ShareService service;
	
	ShareHandleConnection(ShareService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		this.service.handleService = (HandleService.HandleBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

}
