/*
 * Refreshes the account on a background thread: it stamps the owner's last fetch time, calls its
 * getAccount, and when the JSON reply has code "0" it saves the reply to the "account" file and
 * broadcasts ConnectUtil.balanceSucAction.
 */
package com.obvetro.socialgram.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.obvetro.socialgram.ui.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

class AccountRefreshThread extends Thread {
	final ConnectUtil owner;
	
	AccountRefreshThread(ConnectUtil owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		try {
			// The time is stamped before the request, so an empty or failed fetch still counts as
			// an attempt.
			owner.lastAccountFetchTime = System.currentTimeMillis();
			String accountJson = owner.getAccount();
			if (!TextUtils.isEmpty(accountJson)) {
				JSONObject jsonObject = new JSONObject(accountJson);
				String code = jsonObject.optString("code");
				if (code.equals("0")) {
					FileUtil.saveString(accountJson, "account");
					
					Intent intent = new Intent(ConnectUtil.balanceSucAction);
					MyApplication.getAppContext().sendBroadcast(intent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
