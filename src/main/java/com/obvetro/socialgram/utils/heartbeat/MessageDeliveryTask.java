/*
 * Picks one media URL from the message's subject, downloads it into the "media" cache through a
 * temporary file that is renamed once complete, and then broadcasts ACTION_RECEIVE_NEW_MSG with
 * the friend id and message id.
 */
package com.obvetro.socialgram.utils.heartbeat;

import android.content.Intent;
import android.text.TextUtils;

import com.obvetro.socialgram.model.SCMessage;
import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Runs on the client's executor for a received picture, video, location or voice message: it
 * fetches the media the chat shows first (the voice clip, or the slim picture, video cover or map
 * snapshot) into the "media" cache, then announces the message like any other.
 */
class MessageDeliveryTask implements Runnable {

	private final SCMessage message;
	private final long friendId;
	private final String msgId;

	MessageDeliveryTask(HeartBeatClient.MessageHandler handler, SCMessage message, HeartBeatClient client, long friendId,
			String msgId) {
		this.message = message;
		this.friendId = friendId;
		this.msgId = msgId;
	}

	@Override
	public void run() {
		String subject = message.getMsgSubject();
		String url;
		// Subject "4" resolves the body against the "userResdomain" pref. Subject "6" takes the
		// slim form of the thumb URL, and every other subject takes the slim form of the body.
		if (subject.equals("4")) {
			url = StringUtil.resolveUrl(message.getBody(), PrefManager.getInstance().getString("userResdomain"));
		} else if (subject.equals("6")) {
			url = StringUtil.buildSlimUrl(message.getThumburl());
		} else {
			url = StringUtil.buildSlimUrl(message.getBody());
		}
		if (!TextUtils.isEmpty(url)) {
			fetch(url);
		}
		// The broadcast goes out even when the URL was empty or the download failed.
		Intent intent = new Intent(HeartBeatClient.ACTION_RECEIVE_NEW_MSG);
		intent.putExtra("friend", friendId);
		intent.putExtra("message_id", msgId);
		MyApplication.getAppContext().sendBroadcast(intent);
	}

	private void fetch(String url) {
		File target = FileUtil.getCacheFile("media", url, "0", true);
		// A non-empty target is already cached, so nothing is fetched again.
		if (target.length() > 0) {
			return;
		}
		// Bytes go to the ".tmp" file, and the rename happens only after the copy finishes. A
		// half-written download therefore never passes the length check above.
		File tmp = FileUtil.getCacheFile("media", url, "0.tmp", true);
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			}
			tmp.renameTo(target);
		} catch (IOException e) {
			Logger2.info(Logger2.imTag, "MessageDeliveryTask--fetch fail: " + url + "," + e);
			// The target stays absent, so a later task for the same URL tries again.
			tmp.delete();
		}
	}
}
