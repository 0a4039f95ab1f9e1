/*
 * Logs whether push unregistration succeeded, with the error code and message on failure; the
 * callback data is not read.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.Logger2;
import com.tencent.android.tpush.XGIOperateCallback;

class MyApplicationUnregisterCallback implements XGIOperateCallback {
	final MyApplication application;
	
	MyApplicationUnregisterCallback(MyApplication application) {
		this.application = application;
	}
	
	@Override
	public void onSuccess(Object data, int flag) {
		Logger2.info(Logger2.logTag, "MyApplication--XGPush--unregisterPush onSuccess");
	}
	
	@Override
	public void onFail(Object data, int errCode, String msg) {
		// Failures are logged at info level, the same as successes.
		Logger2.info(Logger2.logTag, "MyApplication--XGPush--unregisterPush onFail:" + errCode + ","
				+ msg);
	}
	
}
