/*
 * Runs 500 ms after an expression is sent and sets the message list's selection to the value of
 * the list's getBottom().
 */
package com.obvetro.socialgram.ui;

class ScrollAfterSendRunnable implements Runnable {

	final ExpressionClickListener listener;

	ScrollAfterSendRunnable(ExpressionClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.activity.messageList
				.setSelection(listener.activity.messageList.getBottom());
	}

}
