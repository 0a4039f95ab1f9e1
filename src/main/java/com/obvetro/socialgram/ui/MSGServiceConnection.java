/*
 * Stores the message service binder on the chat activity once it is bound; msgBinder is unset
 * until then and is not cleared on disconnect.
 */
package com.obvetro.socialgram.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvetro.socialgram.service.MSGService;

class MSGServiceConnection implements ServiceConnection {

	final ChatDetailActivity activity;

	MSGServiceConnection(ChatDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		activity.msgBinder = (MSGService.MSGBinder) iBinder;
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
	}

}
