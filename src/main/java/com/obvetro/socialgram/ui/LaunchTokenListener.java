package com.obvetro.socialgram.ui;

import com.huawei.android.hms.agent.a.a.a_2;
import com.huawei.hms.support.api.push.TokenResult;
import com.obvetro.socialgram.utils.Logger2;

class LaunchTokenListener implements a_2{
	final LaunchActivity activity;
	
	LaunchTokenListener(LaunchActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Only the return code is logged. The token result is neither logged nor stored.
	 */
	@Override
	public void a(int rtnCode, TokenResult result) {
		Logger2.info(Logger2.logTag, "LaunchActivity--huwei--getTokenResult:" + rtnCode);
	}
	
}
