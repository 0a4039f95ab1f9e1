/*
 * Loads older chat messages from the database on a background thread and passes the list to the
 * activity's handler as message what 0.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;

import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.SCMessage;

import java.util.List;

class LoadHistoryThread extends Thread {

	final HeadRefreshListener listener;

	LoadHistoryThread(HeadRefreshListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void run() {
		long nowTime = System.currentTimeMillis();
		// The cutoff is the time of messages[0], parsed as a long; with no messages it is the
		// current time.
		if (listener.activity.messages.size() > 0) {
			SCMessage m = (SCMessage) listener.activity.messages.get(0);
			nowTime = Long.parseLong(m.getTime());
		}
		DBAdapter dba = new DBAdapter(listener.activity);
		List<SCMessage> messages = dba.loadMessagesBefore(
				listener.activity.friendId, nowTime);
		Message msg = listener.activity.uiHandler.obtainMessage(0);
		msg.obj = messages;
		listener.activity.uiHandler.sendMessage(msg);
	}

}
