/*
 * Runs a bound and started service that queues outgoing media messages, uploads their files
 * through MediaUploader and stops itself once the queue is empty. onStartCommand adds each
 * incoming message to the shared list. It then either starts an upload directly or, for subject
 * "6", hands the file to HandleService for processing first. MessageReceiver continues that path
 * when HandleService broadcasts a result. Every read or change of the list holds the
 * StringUtil.SYN_MSG_SERVICE_KEY lock, and clients poll processing progress through MSGBinder.
 */
package com.obvetro.socialgram.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.SCMessage;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.utils.MediaUploader;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.danikula.CacheDirProvider;
import com.obvetro.socialgram.utils.danikula.FileNameEncoder;
import com.obvetro.socialgram.utils.heartbeat.HeartBeatClient;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MSGService extends Service {
	private MessageReceiver receiver;
	/**
	 * Messages still being processed or uploaded, matched by getId; only touched while holding
	 * StringUtil.SYN_MSG_SERVICE_KEY.
	 */
	private List<SCMessage> messages = new ArrayList<SCMessage>();
	private ServiceConnection imConnection = new MSGServiceConnection(this);
	private ServiceConnection handleConnection = new HandleServiceConnection(
			this);
	IMService.IMBinder imBinder;
	/**
	 * getProgress treats a null handleBinder as no progress, which is the case after onDestroy
	 * clears it.
	 */
	HandleService.HandleBinder handleBinder;
	private ExecutorService executor;
	private MSGBinder binder = new MSGBinder();

	public class MSGBinder extends Binder {
		/**
		 * Finds the queued message with this id and rebuilds the cache file that its body URL maps
		 * to, resolved against the stored userResdomain preference. It then asks HandleService for
		 * the progress of that file's temp path. An unknown id or a null handleBinder leaves the
		 * result at 0, and values outside 0..1 are clamped, so -1 becomes 0 and 1.5 becomes 1.
		 */
		public double getProgress(String id) {
			double value = 0;
			synchronized (StringUtil.SYN_MSG_SERVICE_KEY) {
				for (int i = 0; i < messages.size(); i++) {
					final SCMessage msg = messages.get(i);
					if (msg.getId().equals(id) && handleBinder != null) {
						String url = msg.getBody();
						String fileName = new FileNameEncoder()
								.generate(StringUtil.resolveUrl(url, PrefManager
										.getInstance().getString(
												"userResdomain")));

						File tfile = new File(
								CacheDirProvider
										.getCacheDirectory(MyApplication.getAppContext()),
								fileName);
						// Progress is only found when the path given in onStartCommand was this
						// same cache file, because the lookup uses the temp path derived from it.
						File tempFile = new File(getTempFilePath(tfile
								.getAbsolutePath()));
						value = handleBinder.getProgress(tempFile
								.getAbsolutePath());
						break;
					}
				}
				if (value < 0) {
					value = 0;
				}
				if (value > 1) {
					value = 1;
				}
				return value;
			}
		}
	}

	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action != null
					&& action.equals(HandleService.ACTION_PROCESS_PROGRESS)) {
				VideoHandle vh = (VideoHandle) intent
						.getSerializableExtra("vidhandle");
				if (vh == null) {
					return;
				}
				int t = vh.getType();
				// Only type 1 handles are acted on; the message is reloaded from the database by
				// id, and an unknown id ends handling.
				if (t == 1) {
					String msgid = vh.getMsgId();
					DBAdapter dba = new DBAdapter(MSGService.this);
					final SCMessage msg = dba.getMessageByMsgid(msgid);
					if (msg == null) {
						return;
					}
					int status = vh.isCompleted();
					switch (status) {
					// Status 2: the processed output takes over the input's name, then the upload
					// starts from that path; if the message's subject is "6", startTransfer
					// uploads its thumbnail instead of this file.
					case 2:
						// 重命名文件
						String input = vh.getInputPath();
						String output = vh.getOutputPath();
						File ifile = new File(input);
						File ofile = new File(output);
						// The input is deleted before the rename so the output can move into the
						// input path that the upload then reads.
						ifile.delete();
						ofile.renameTo(ifile);
						// 开始上传文件
						startTransfer(2, input, msg.getBody(), msg);
						break;
					// Status 3: the message is stored with state "4", a failure broadcast carries
					// its id and friend id, and it leaves the queue, which may stop the service.
					case 3:
						// 发送消息失败
						DBAdapter mydba = new DBAdapter(MSGService.this);
						mydba.updateMessageState(msgid, "4");
						long friendId = msg.getFriendId();
						Intent failIntent = new Intent(
								HeartBeatClient.ACTION_SEND_FAIL);
						failIntent.putExtra("message_id", msgid);
						failIntent.putExtra("friend", friendId);
						sendBroadcast(failIntent);
						removeMessage(msg);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		executor = Executors.newSingleThreadExecutor();
		Intent imservice = new Intent(this, IMService.class);
		bindService(imservice, imConnection, Context.BIND_AUTO_CREATE);
		Intent handleService = new Intent(this, HandleService.class);
		bindService(handleService, handleConnection, Context.BIND_AUTO_CREATE);

		receiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(HandleService.ACTION_PROCESS_PROGRESS);
		Context context = this.getApplicationContext();
		// On API 33 and above the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// 当前消息对象;当msg为null时，表示当前没有任何消息对象的传递，只有stopSelf的调用
			SCMessage msg = (SCMessage) intent.getSerializableExtra("scmessage");
			if (msg != null) {
				String filePath = intent.getStringExtra("path");// 文件本地路径
				String subject = msg.getMsgSubject();
				String url = msg.getBody();
				synchronized (StringUtil.SYN_MSG_SERVICE_KEY) {
					messages.add(msg);
				}
				if (subject.equals("4")) {
					startTransfer(5, filePath, url, msg);
				} else if (subject.equals("3")) {
					startTransfer(2, filePath, url, msg);
				} else if (subject.equals("7")) {
					startTransfer(3, filePath, url, msg);
				} else if (subject.equals("6")) {
					Intent vidIntent = new Intent(this, HandleService.class);
					String tempPath = getTempFilePath(filePath);
					vidIntent.putExtra("vidhandle", new VideoHandle(filePath,
							tempPath, msg.getId()));
					startService(vidIntent);
				}
			} else {
				// With no message in the intent, removeMessage(null) only checks the queue and
				// stops the service if it is empty.
				removeMessage(msg);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Appends .tmp to the file name in the same directory; if that still equals the input path,
	 * the suffix becomes .tmp1 so the output never overwrites the source while it is read.
	 */
	private String getTempFilePath(String outputPath) {
		File srcFile = new File(outputPath);
		String tempFileName = srcFile.getName() + ".tmp";
		File tempFile = new File(srcFile.getParentFile(), tempFileName);
		// 临时文件路径不能与源文件路径相同
		if (outputPath.equals(tempFile.getAbsolutePath())) {
			tempFile = new File(srcFile.getParentFile(), tempFileName + "1");
		}

		return tempFile.getAbsolutePath();
	}

	/**
	 * Builds the upload callbacks for this message and hands the file to MediaUploader under the
	 * lock. For a subject "6" message with type 2, the thumbnail URL becomes the key and the
	 * thumbnail path replaces the given path.
	 */
	public void startTransfer(int type, String path, String url, SCMessage msg) {
		synchronized (StringUtil.SYN_MSG_SERVICE_KEY) {
			String key = url;
			boolean isThumb = false;
			// 视频的缩略图使用缩略图的key和本地路径上传
			if (msg.getMsgSubject().equals("6") && type == 2) {
				key = msg.getThumburl();
				isThumb = true;
			}
			// MsgSendCallback receives the path as passed in, since path is only swapped for the
			// thumbnail path further down.
			MsgSendCallback pcondition = new MsgSendCallback(this, msg, isThumb,
					path);
			NoOpProgressListener pListener = new NoOpProgressListener(this);
			UploadOptions options = new UploadOptions(null, null, false, pListener,
					new UploadCancelFlag(this));
			MsgTokenFailCallback failCallback = new MsgTokenFailCallback(this,
					msg);
			path = isThumb ? msg.getThumbpath() : path;
			MediaUploader.getInstance().upload(type, key, path, failCallback,
					pcondition, options);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
		// Both services are always bound in onCreate, so always unbind them and clear the binders.
		unbindService(imConnection);
		imBinder = null;
		unbindService(handleConnection);
		handleBinder = null;
		if (receiver != null) {
			Context context = this.getApplicationContext();
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Removes the first queued entry with the same id, not necessarily the same object, then stops
	 * the service once the queue is empty; a null msg skips straight to that check.
	 */
	void removeMessage(SCMessage msg) {
		synchronized (StringUtil.SYN_MSG_SERVICE_KEY) {
			if (msg != null) {
				String key = msg.getId();
				for (int i = 0; i < messages.size(); i++) {
					SCMessage tempMsg = messages.get(i);
					if (tempMsg.getId().equals(key)) {
						messages.remove(tempMsg);
						break;
					}
				}
			}
			if (messages.size() <= 0) {
				// 判断队列中是否还有消息，如果没有的话，则halt service
				stopSelf();
			}
		}
	}
}
