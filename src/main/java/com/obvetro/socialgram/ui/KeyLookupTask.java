package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.MainThreadRunner;

/**
 * Clears the new-message state for a notification key in the background,
 * then hands the response to the main thread.
 */
class KeyLookupTask implements Runnable {

	private final String key;
	final SysMSGFragment.SysMsgAdapter adapter;

	KeyLookupTask(SysMSGFragment.SysMsgAdapter adapter, String key) {
		this.adapter = adapter;
		this.key = key;
	}

	@Override
	public void run() {
		String rawResult;
		// Network call, so this task must run off the main thread.
		rawResult = ConnectUtil.getInstance().clearNewMsg(this.key);

		// Only the UI update moves to the main thread. An empty response is ignored there.
		MainThreadRunner.getInstance().runOnMainThread(new LookupResultTask(this, rawResult, this.key));
	}
}
