/*
 * Binding callback for MSGService: on connect the binder is cast to HandleService.HandleBinder and
 * stored in handleBinder, and a disconnect leaves that field as it was.
 */
package com.obvetro.socialgram.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class HandleServiceConnection implements ServiceConnection {

	final MSGService service;
	
	HandleServiceConnection(MSGService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		this.service.handleBinder = (HandleService.HandleBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

}
