/*
 * Binding callback for MSGService: on connect the binder is cast to IMService.IMBinder and stored
 * in imBinder, which MsgSendCallback checks before sending; a disconnect leaves the field set.
 */
package com.obvetro.socialgram.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MSGServiceConnection implements ServiceConnection {

	final MSGService service;
	
	MSGServiceConnection(MSGService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		this.service.imBinder = (IMService.IMBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}


}
