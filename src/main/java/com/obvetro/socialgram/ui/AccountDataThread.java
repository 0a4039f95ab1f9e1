/*
 * Runs one network call on its own thread, marking as failed the order whose id the activity holds
 * in orderId when run() executes, for the given account id.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.ConnectUtil;

/**
 * 支付失败时把订单标记为失败的线程
 */
class AccountDataThread extends Thread {

	final AccountActivity activity;
	private final String accountId;

	AccountDataThread(AccountActivity activity, String account) {
		this.activity = activity;
		this.accountId = account;
	}

	@Override
	public void run() {
		ConnectUtil.getInstance().setOrderStatusFailed(accountId, activity.orderId);
	}

}
