package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;
import com.huawei.hms.support.api.push.TokenResult;

import java.util.UUID;

/**
 * Stand-in for Huawei HMSAgent (a push service). Nothing is sent and no push arrives: connect
 * succeeds, and a token request succeeds and hands a token made on this device to the app's
 * PushReceiver by broadcast, as HMS reports it.
 */
public class HMSAgent {
	static Application application;
	private static String token;

	public static void init(Application app) {
		application = app;
	}

	public static void connect(Activity activity, ConnectHandler handler) {
		handler.onConnect(0);
	}

	public static class Push {
		public static void getToken(GetTokenHandler handler) {
			synchronized (HMSAgent.class) {
				if (token == null) {
					token = UUID.randomUUID().toString().replace("-", "");
				}
			}
			handler.onResult(0, new TokenResult());
			if (application != null) {
				Intent intent = new Intent(PushReceiver.ACTION);
				intent.setPackage(application.getPackageName());
				intent.putExtra("token", token);
				application.sendBroadcast(intent);
			}
		}
	}
}
