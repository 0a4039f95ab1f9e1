package com.obvetro.socialgram.ui;

import com.huawei.android.hms.agent.common.a.a_2;
import com.obvetro.socialgram.utils.Logger2;

class LaunchHuaweiConnectListener implements a_2{
	final LaunchActivity activity;
	
	LaunchHuaweiConnectListener(LaunchActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Only logs the connect result code. No state changes follow.
	 */
	@Override
	public void a(int rst) {
		Logger2.info(Logger2.logTag, "LaunchActivity--huwei--onConnect:" + rst);
	}
}
