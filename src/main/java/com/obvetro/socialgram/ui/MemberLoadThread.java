/*
 * Background thread that marks the activity's current order as failed through ConnectUtil, passing
 * the given key, away from the UI thread.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.ConnectUtil;

class MemberLoadThread extends Thread {
	private final String key;
	final MemberActivity activity;

	MemberLoadThread(MemberActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	@Override
	public void run() {
		ConnectUtil.getInstance().setOrderStatusFailed(key, activity.orderId);
	}

}
