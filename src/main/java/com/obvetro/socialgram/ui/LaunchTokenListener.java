/*
 * Receives the result of the push token request made at launch and only logs its return code; the
 * TokenResult itself is not read.
 */
package com.obvetro.socialgram.ui;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.TokenResult;
import com.obvetro.socialgram.utils.Logger2;

class LaunchTokenListener implements GetTokenHandler{
	final LaunchActivity activity;
	
	LaunchTokenListener(LaunchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(int rtnCode, TokenResult result) {
		Logger2.info(Logger2.logTag, "LaunchActivity--huwei--getTokenResult:" + rtnCode);
	}
	
}
