/*
 * Runnable that sets the chat message list's selection to the value returned by the list's
 * getBottom().
 */
package com.obvetro.socialgram.ui;

class ScrollToBottomRunnable8 implements Runnable {

	final ChatDetailActivity activity;

	ScrollToBottomRunnable8(ChatDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.messageList.setSelection(activity.messageList.getBottom());
	}

}
