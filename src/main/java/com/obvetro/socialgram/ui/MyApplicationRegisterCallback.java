/*
 * Logs the outcome of push registration: the token on success, or the data with its error code and
 * message on failure. Nothing else here reacts to the result.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.Logger2;
import com.tencent.android.tpush.XGIOperateCallback;

class MyApplicationRegisterCallback implements XGIOperateCallback{
	final MyApplication application;
	
	MyApplicationRegisterCallback(MyApplication application) {
		this.application = application;
	}
	
	@Override
	public void onSuccess(Object data, int flag) {
		Logger2.info(Logger2.logTag, "MyApplication--XGPush--registerPush token:" + data);
	}
	
	@Override
	public void onFail(Object data, int errCode, String msg) {
		Logger2.info(Logger2.logTag, "MyApplication--XGPush--registerPush token:" + data
				+ ",errCode:" + errCode + ",msg:" + msg);
	}
	
}
