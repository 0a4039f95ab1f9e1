/*
 * Shows a short ToastUtils sign toast for the value it was built with, each time it is run.
 */
package com.obvetro.socialgram.utils;

import android.widget.Toast;

import com.obvetro.socialgram.widget.ToastUtils;

class DelayedRunnable implements Runnable {
	final ConnectUtil owner;
	private final int value;
	
	DelayedRunnable(ConnectUtil owner, int value) {
		this.owner = owner;
		this.value = value;
	}
	
	@Override
	public void run() {
		ToastUtils.showSign(value, Toast.LENGTH_SHORT);
	}

}
