/*
 * Shows the error message from MsgTokenFailCallback as a warning toast when run; that callback
 * posts it to the main thread.
 */
package com.obvetro.socialgram.service;

import com.obvetro.socialgram.widget.ToastUtils;

class ToastRunnable implements Runnable{

	final MsgTokenFailCallback callback;
	private final String errorMessage;
	
	ToastRunnable(MsgTokenFailCallback callback, String errorMessage) {
		this.callback = callback;
		this.errorMessage = errorMessage;
	}

	@Override
	public void run() {
		ToastUtils.showWarning(this.errorMessage);
	}

}
