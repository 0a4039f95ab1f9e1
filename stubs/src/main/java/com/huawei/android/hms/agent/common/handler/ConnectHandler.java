package com.huawei.android.hms.agent.common.handler;

/** Stand-in for Huawei HMSAgent's connect callback (0: connected). */
public interface ConnectHandler {
	void onConnect(int rst);
}
