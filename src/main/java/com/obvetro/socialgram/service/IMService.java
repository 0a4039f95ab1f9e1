/*
 * Keeps the instant-messaging connection in a service. A HeartBeatClient sends messages while
 * connected, and messages sent while offline are saved to the database and cached in
 * pendingMessages. When the client broadcasts that it is connected, the receiver posts message 0
 * to a handler on the main thread, which deletes each cached message from the database and sends
 * it again through the binder. A new-message broadcast plays a tick sound or vibrates, according
 * to the ringer mode. The binder and the handler both hold the StringUtil.SYN_IM_MSG_KEY lock
 * around the cache.
 */
package com.obvetro.socialgram.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.SCMessage;
import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.utils.MainThreadRunner;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.heartbeat.HeartBeatClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IMService extends Service {

	HeartBeatClient connection;
	private MessageHandler handler;
	private ConnectionReceiver receiver;
	private ExecutorService executor;
	private IMBinder binder = new IMBinder();
	private ArrayList<SCMessage> pendingMessages = new ArrayList<SCMessage>();

	private MediaPlayer mediaPlayer;
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The tick sound is prepared once here and released in onDestroy; playNotification only
		// calls start on it.
		mediaPlayer = MediaPlayer.create(this, R.raw.tick);
		mediaPlayer.setVolume(1.0f, 1.0f);
		connection = new HeartBeatClient(false);
		receiver = new ConnectionReceiver();
		handler = new MessageHandler(this);
		executor = Executors.newSingleThreadExecutor();
		IntentFilter filter = new IntentFilter();
		filter.addAction(HeartBeatClient.ACTION_IM_CONNECTED);
		filter.addAction(HeartBeatClient.ACTION_RECEIVE_NEW_MSG);
		// Registered on the application context, so onDestroy must unregister from that same
		// context.
		getApplicationContext().registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		long onlineId = connection.getLastHeartBeatTime();
		long userId = PrefManager.getInstance().getLong("userId");
		Logger2.info(Logger2.imTag, "IMService--onStartCommand--onlineId:" + onlineId + ",userId:" + userId);

		// A new connect thread starts only when the value the client reports is positive and
		// differs from the stored user id.
		if (onlineId != userId && onlineId > 0) {
			new IMConnectThread(this).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public class IMBinder extends Binder {
		final IMService service = IMService.this;

		public void sendMessage(SCMessage message) {
			synchronized (StringUtil.SYN_IM_MSG_KEY) {
				String message_id = message.getId();
				long friend = message.getFriendId();
				// Offline, the message is kept both in the database and in pendingMessages, and
				// the resend deletes the database copy before sending again. The old client is
				// stopped and replaced by one built with true.
				if (isConnected()) {
					connection.sendMessage(message);
				} else {
					DBAdapter db = new DBAdapter(MyApplication.getAppContext());
					db.saveMessage(message);

					Intent intent = new Intent(HeartBeatClient.ACTION_SEND_MSG);
					intent.putExtra("message_id", message_id);
					intent.putExtra("friend", friend);
					connection.stop();
					connection = new HeartBeatClient(true);

					Logger2.info(Logger2.imTag, "IMService--sendMessage--cached msg:" + message.toString());
					pendingMessages.add(message);
				}
			}
		}

		public boolean isConnected() {
			return connection.isConnected();
		}

		public void disconnect() {
			connection.stop();
			MainThreadRunner.getInstance().runOnMainThread(new IMInitRunnable(this));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		connection.stop();
		if (receiver != null) {
			getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
		if (handler != null) {
			// Drops resend triggers the receiver has already posted.
			handler.removeMessages(0);
		}
		if(executor!=null){
			executor.shutdown();
		}
		
		mediaPlayer.release();
	}

	private class ConnectionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if (action.equals(HeartBeatClient.ACTION_IM_CONNECTED)) {
				Logger2.info(Logger2.imTag, "IMService--onReceive--ACTION_IM_CONNECTED");
				handler.sendEmptyMessage(0);
			} else if (action.equals(HeartBeatClient.ACTION_RECEIVE_NEW_MSG)) {
				playNotification(context);
			}
		}
	}

	private void playNotification(Context context) {

		// The haptic setting counts as enabled when it is unset. The vibrator is fetched only when
		// that setting is on, and is then kept in the field.
		int ringerModel = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
		boolean hapticFeedback = android.provider.Settings.System.getInt(context.getContentResolver(),
				android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1;
		if (hapticFeedback && vibrator == null) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		switch (ringerModel) {
		case AudioManager.RINGER_MODE_SILENT:
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			if (hapticFeedback) {
				// Waits 200 ms, vibrates 200 ms, pauses 300 ms and vibrates 300 ms; -1 plays the
				// pattern once.
				long[] pattern = { 200, 200, 300, 300 };
				vibrator.vibrate(pattern, -1);
			}
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			try {
				mediaPlayer.start();
			} catch (Exception ex) {
			}
			break;
		}
	}

	private Vibrator vibrator = null;

	private static class MessageHandler extends Handler {

		/**
		 * A weak reference lets the service be collected while messages are still queued. A
		 * cleared reference makes handleMessage do nothing.
		 */
		private WeakReference<IMService> serviceRef;

		public MessageHandler(IMService service) {
			serviceRef = new WeakReference<IMService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			IMService service = serviceRef.get();
			if (service == null) {
				return;
			}

			switch (msg.what) {
			case 0:
				// resend the messages cached while the connection was down
				synchronized (StringUtil.SYN_IM_MSG_KEY) {
					// A copy is walked, as sendMessage re-adds a message while still offline; sent
					// messages are removed after the loop. Calling sendMessage under this lock is
					// allowed because Java monitors are reentrant.
					ArrayList<SCMessage> handledMessages = new ArrayList<SCMessage>();
					ArrayList<SCMessage> toResend = new ArrayList<SCMessage>(service.pendingMessages);
					for (int i = 0; i < toResend.size(); i++) {
						SCMessage message = toResend.get(i);
						DBAdapter db = new DBAdapter(MyApplication.getAppContext());
						db.deleteMessage(message.getId());
						service.binder.sendMessage(message);
						handledMessages.add(message);
					}
					// Example: pending [a, b], where a goes out and b is cached again, becomes [a,
					// b, b] during the loop; removing a and one b leaves [b].
					for (int i = 0; i < handledMessages.size(); i++) {
						service.pendingMessages.remove(handledMessages.get(i));
					}
				}
				break;
			}
		}
	}
}
