/*
 * Upload callback for a message in which only onFailure acts. It posts the error as a warning
 * toast to the main thread, broadcasts ACTION_SEND_FAIL with message_id and friend, marks the
 * stored message state 4, and removes the message from MSGService.
 */
package com.obvetro.socialgram.service;

import android.content.Intent;

import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.SCMessage;
import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.utils.MainThreadRunner;
import com.obvetro.socialgram.utils.MediaUploader;
import com.obvetro.socialgram.utils.heartbeat.HeartBeatClient;

class MsgTokenFailCallback implements MediaUploader.UploadCallback {
	private final SCMessage message;
	final MSGService service;

	MsgTokenFailCallback(MSGService service, SCMessage message) {
		this.service = service;
		this.message = message;
	}

	@Override
	public void onFailure(String errorMsg) {
		MainThreadRunner.getInstance().runOnMainThread(
				new ToastRunnable(this, errorMsg));
		String messageId = message.getId();
		long friendId = message.getFriendId();
		Logger2.info(Logger2.imTag, "MSGService--uploadAndSend----onTokenFailed:"
				+ errorMsg);
		Intent intent = new Intent(HeartBeatClient.ACTION_SEND_FAIL);
		intent.putExtra("message_id", messageId);
		intent.putExtra("friend", friendId);
		service.sendBroadcast(intent);
		DBAdapter adapter = new DBAdapter(service);
		// State 4 is the same value MsgSendCallback writes when an upload fails.
		adapter.updateMessageState(messageId, "4");
		service.removeMessage(message);
	}

	@Override
	public void onSuccess(String url) {
	}

}
