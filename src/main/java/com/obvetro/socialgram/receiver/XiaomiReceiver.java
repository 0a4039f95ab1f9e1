/*
 * Receives Xiaomi push callbacks and keeps the latest content, topic, alias, account, registration
 * id and accept-time window in instance fields. A tapped notification is checked against a
 * file-backed list of recent push ids, stored under the "mipush" preference, and opens
 * LaunchActivity. A successful registration reconciles the device's aliases with the logged-in
 * user id. isPushReceived is static and is also called from HuaweiReceiver, so both vendors share
 * one id list. Command results only update the fields.
 */
package com.obvetro.socialgram.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obvetro.socialgram.ui.LaunchActivity;
import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.utils.PrefManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiReceiver extends PushMessageReceiver {
	private String mRegId;
	private long mResultCode = -1;
	private String mReason;
	private String mCommand;
	private String mMessage;
	private String mTopic;
	private String mAlias;
	private String mUserAccount;
	private String mStartTime;
	private String mEndTime;
	
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		mMessage = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		} else if (!TextUtils.isEmpty(message.getUserAccount())) {
			mUserAccount = message.getUserAccount();
		}
	}
	
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		mMessage = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
			Logger2.info(Logger2.logTag, "onNotificationMessageClicked mTopic:" + mTopic);
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
			Logger2.info(Logger2.logTag, "onNotificationMessageClicked mAlias:" + mAlias);
		} else if (!TextUtils.isEmpty(message.getUserAccount())) {
			mUserAccount = message.getUserAccount();
			Logger2.info(Logger2.logTag, "onNotificationMessageClicked mUserAccount:" + mUserAccount);
		}
		
		String content = message.getContent();
		String title = message.getTitle();
		String desc = message.getDescription();
		Logger2.info(Logger2.logTag, "XiaomiReceiver--onNotificationMessageClicked--content:" + content + ",title:" + title + ",desc:" + desc);
		
		if (TextUtils.isEmpty(message.getExtra().get("notify_foreground"))) {
		}
		
		// The duplicate check runs before the content is stored, and its result does not stop the
		// rest of the method.
		isPushReceived(content);
		// 记录点击的通知
		PrefManager.getInstance().setString("mipush", content);
		
		Intent launchIntent = new Intent(MyApplication.getAppContext(), LaunchActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
		// context rather than from an activity.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.getAppContext().startActivity(launchIntent);
	}
	
	/**
	 * Returns true only when the message is JSON with a non-empty "id" that is already in the
	 * stored list. A new id is prepended and written back. Empty input, a missing id or a JSON
	 * error returns false without writing. When the file yields no list, an empty one is started.
	 */
	public static boolean isPushReceived(String message) {
		Logger2.info(Logger2.logTag, "XiaomiReceiver--isPushReceived");
		if (!TextUtils.isEmpty(message)) {
			try {
				// ids of recently received pushes are stored in a file to detect duplicates
				File receivedFile = FileUtil.getInternalFile("push", "push", "", false);
				List<String> receivedPush = (List<String>) FileUtil.readObject(receivedFile);
				if (null == receivedPush) {
					receivedPush = new ArrayList<String>();
				}
				Logger2.info(Logger2.logTag, "XiaomiReceiver--isPushReceived--receivedPush:" + receivedPush.toString());
				JSONObject jsonObject = new JSONObject(message);
				String pushId = jsonObject.optString("id");
				if (!TextUtils.isEmpty(pushId) && receivedPush.contains(pushId)) {
					return true;
				} else if (!TextUtils.isEmpty(pushId)) {
					// Newest ids sit at index 0, so the oldest is dropped from the end. Example:
					// at 101 entries the last is removed to give 100, then the new id makes 101
					// again, so the list never grows past 101.
					if (receivedPush.size() > 100) {
						receivedPush.remove(receivedPush.size() - 1);
					}
					receivedPush.add(0, pushId);
					FileUtil.writeObject(receivedPush, receivedFile);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		mMessage = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
			Logger2.info(Logger2.logTag, "XiaomiReceiver--onNotificationMessageArrived mTopic:" + mTopic);
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
			Logger2.info(Logger2.logTag, "XiaomiReceiver--onNotificationMessageArrived mAlias:" + mAlias);
		} else if (!TextUtils.isEmpty(message.getUserAccount())) {
			mUserAccount = message.getUserAccount();
			Logger2.info(Logger2.logTag, "XiaomiReceiver--onNotificationMessageArrived mUserAccount:" + mUserAccount);
		}
		
		String content = message.getContent();
		String title = message.getTitle();
		String desc = message.getDescription();
		String topic = message.getTopic();
		// Read only for the log line; a missing or empty value is logged as an empty string.
		String notify = message.getExtra().get("notify_foreground");
		if (TextUtils.isEmpty(notify)) {
			notify = "";
		}
		
		Logger2.info(Logger2.logTag, "XiaomiReceiver--onNotificationMessageArrived--content:" + content + ",title:" + title + ",desc:" + desc + ",mAlias:" + mAlias + ",notify:" + notify + ",topic:" + topic);
	}
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A null or short argument list yields null for the missing positions.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		
		Logger2.error(Logger2.logTag, "XiaomiReceiver--onCommandResult--command:" + command + ",reason:" + message.getReason() + ",code:" + message.getResultCode());
		
		// Each branch acts only on result code 0 and copies the first argument into the matching
		// field. accept-time also stores the second argument as the end time.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("set-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mUserAccount = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}
	}
	
	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				List<String> allAlias = MiPushClient.getAllAlias(MyApplication.getAppContext());
				// With several aliases, every alias that differs from the stored user id, compared
				// as a string, is unset. Example: aliases ["42", "17"] with userId 42 unset only
				// "17".
				if (allAlias.size() > 1) {
					String userId = String.valueOf(PrefManager.getInstance().getLong("userId"));
					for (int i = 0; i < allAlias.size(); i++) {
						String alias = allAlias.get(i);
						if (!userId.equals(alias)) {
							Logger2.info(Logger2.logTag, "XiaomiReceiver--onReceiveRegisterResult--unset alias:" + alias);
							MiPushClient.unsetAlias(MyApplication.getAppContext(), alias, null);
						}
					}
				} else if (allAlias.size() <= 0 && PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN")) {
					long userId = PrefManager.getInstance().getLong("userId");
					if (userId != -1) {
						Logger2.info(Logger2.logTag, "XiaomiReceiver--onReceiveRegisterResult--setAlias:" + userId);
						MiPushClient.setAlias(MyApplication.getAppContext(), String.valueOf(userId), null);
					}
				}
				Logger2.info(Logger2.logTag, "XiaomiReceiver--onReceiveRegisterResult--mRegId:" + mRegId + ",AllAlias:" + allAlias);
			}
		}
	}
	
}
