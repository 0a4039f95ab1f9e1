/*
 * Stores the IM service binder on the chat activity once it is bound; imBinder is unset until then
 * and is not cleared on disconnect.
 */
package com.obvetro.socialgram.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvetro.socialgram.service.IMService;

class IMServiceConnection implements ServiceConnection {

	final ChatDetailActivity activity;

	IMServiceConnection(ChatDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName componentName,
			IBinder iBinder) {
		activity.imBinder = (IMService.IMBinder) iBinder;
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
	}

}
