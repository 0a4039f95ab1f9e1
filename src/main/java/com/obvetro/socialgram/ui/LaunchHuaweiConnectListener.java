/*
 * Logs the result code reported when the push agent finishes connecting at launch, and does
 * nothing else.
 */
package com.obvetro.socialgram.ui;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.obvetro.socialgram.utils.Logger2;

class LaunchHuaweiConnectListener implements ConnectHandler{
	final LaunchActivity activity;
	
	LaunchHuaweiConnectListener(LaunchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onConnect(int rst) {
		Logger2.info(Logger2.logTag, "LaunchActivity--huwei--onConnect:" + rst);
	}
}
