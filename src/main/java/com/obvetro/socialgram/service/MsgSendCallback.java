/*
 * Completion handler for a message's media upload. On success, a subject "6" message created with
 * retry set goes back to MSGService.startTransfer for another transfer, and any other message is
 * deleted from the database and sent through the IM binder. On upload failure the stored row is
 * marked state 4 and ACTION_SEND_FAIL is broadcast. Every path except the retry one then removes
 * the message from the service.
 */
package com.obvetro.socialgram.service;

import android.content.Intent;

import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.SCMessage;
import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.utils.heartbeat.HeartBeatClient;

import org.json.JSONObject;

class MsgSendCallback implements com.qiniu.android.storage.UpCompletionHandler {
	/**
	 * When true, a successful upload of a subject "6" message starts another transfer through
	 * startTransfer instead of sending.
	 */
	private final boolean retry;
	private final SCMessage message;
	private final String subject;
	final MSGService service;

	MsgSendCallback(MSGService service, SCMessage message, boolean retry,
			String subject) {
		this.service = service;
		this.message = message;
		this.retry = retry;
		this.subject = subject;
	}

	@Override
	public void complete(String key, com.qiniu.android.http.ResponseInfo res,
			JSONObject response) {
		String messageId = message.getId();
		if (res.isOK()) {
			// equals is called on getMsgSubject(), so the subject must not be null when the upload
			// succeeds.
			if (message.getMsgSubject().equals("6") && retry) {
				service.startTransfer(6, subject, message.getBody(),
						message);
			} else {
				// While imBinder is unset the send is skipped, the row is kept with state 4 and
				// the message removed.
				if (service.imBinder != null) {
					new DBAdapter(MyApplication.getAppContext())
							.deleteMessage(messageId);// 上传成功，从数据库中删除该消息
					service.imBinder.sendMessage(message);
				} else {
					new DBAdapter(service).updateMessageState(messageId, "4");
					Intent failIntent = new Intent(HeartBeatClient.ACTION_SEND_FAIL);
					failIntent.putExtra("message_id", messageId);
					failIntent.putExtra("friend", message.getFriendId());
					service.sendBroadcast(failIntent);
				}
				service.removeMessage(message);
			}
		} else {
			// When res.isOK() is false, the row is kept, and ACTION_SEND_FAIL carries message_id and
			// friend.
			Logger2.info(Logger2.imTag,
					"MSGService--uploadAndSend--complete--Upload Fail:"
							+ res.error);
			DBAdapter adapter = new DBAdapter(service);
			adapter.updateMessageState(messageId, "4");// 上传失败，设置状态为4
			long friendId = message.getFriendId();
			Intent intent = new Intent(HeartBeatClient.ACTION_SEND_FAIL);
			intent.putExtra("message_id", messageId);
			intent.putExtra("friend", friendId);
			service.sendBroadcast(intent);
			// 告诉图聊聊天界面，把这条消息更新为发送失败
			service.removeMessage(message);
		}
	}

}
