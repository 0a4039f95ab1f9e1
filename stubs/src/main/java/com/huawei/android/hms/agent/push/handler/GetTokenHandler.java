package com.huawei.android.hms.agent.push.handler;

import com.huawei.hms.support.api.push.TokenResult;

/** Stand-in for Huawei HMSAgent's token request callback (0: requested). */
public interface GetTokenHandler {
	void onResult(int rtnCode, TokenResult result);
}
