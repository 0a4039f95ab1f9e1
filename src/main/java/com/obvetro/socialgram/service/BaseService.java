/*
 * Runs background jobs for the app: callers start the service with an Integer list extra
 * "loadType", and each code in it queues a task. Code 0 fetches system configuration, merges it
 * into the "system" cache file and copies its values into PrefManager. Code 1 fetches new-message
 * data, code 2 calls ConnectUtil getGifts, code 3 checks for a newer version, and code 4 downloads
 * an update package. The static helpers read the cached "system", "newMSG" and "gift" files; the
 * first two start this service again when their cache yields nothing. Results reach the UI as
 * broadcasts using the ACTION_ constants.
 */
package com.obvetro.socialgram.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatGift;
import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.widget.WarningDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该服务会根据传入的参数开启不同的线程，执行不同的操作
 */
public class BaseService extends Service {

	public static final String ACTION_LOAD_SYS_SUC = BaseService.class.getName() + ".ACTION_LOAD_SYS_SUC";
	public static final String ACTION_LOAD_NEWMSG_SUC = BaseService.class.getName() + ".ACTION_LOAD_NEWMSG_SUC";
	public static final String ACTION_NEED_UPDATE = BaseService.class.getName() + ".ACTION_NEED_UPDATE";
	public static final String ACTION_NONEED_UPDATE = BaseService.class.getName() + ".ACTION_NONEED_UPDATE";
	public static final String ACTION_CHECK_UPDATE_FAIL = BaseService.class.getName() + ".ACTION_CHECK_UPDATE_FAIL";

	NotificationManager notificationManager = null;

	NotificationCompat.Builder notificationBuilder;
	/**
	 * Fixed id, 64 * 1024 = 65536, for the download notification; a later notify with the same id
	 * replaces that notification rather than adding one.
	 */
	private final int notificationId = 64 * 1024;

	/**
	 * A single worker thread, so queued tasks run one at a time in the order they were submitted.
	 */
	private ExecutorService executor;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		executor = Executors.newSingleThreadExecutor();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Tasks are queued in the fixed order 0, 1, 2, 3 whatever the order of the list, so a
		// config load always runs before an update check from the same intent. The Thread
		// subclasses are only used as Runnables here: the executor calls run() on its worker and
		// never starts them as threads of their own.
		if (intent != null) {
			ArrayList<Integer> loadTypeList = intent.getIntegerArrayListExtra("loadType");
			if (loadTypeList != null) {
				if (loadTypeList.contains(0)) {
					executor.execute(new SystemConfigThread());
				}
				if (loadTypeList.contains(1)) {
					executor.execute(new NewMsgLoadThread());
				}
				if (loadTypeList.contains(2)) {
					executor.execute(new CacheClearThread());
				}
				if (loadTypeList.contains(3)) {
					executor.execute(new UpdateCheckThread());
				}
				if (loadTypeList.contains(4)) {
					// Code 4 is not queued: downloadUpdate is called directly, and only when both
					// extras are non-empty.
					String updateVersion = intent.getStringExtra("updateVersion");
					String updateUrl = intent.getStringExtra("updateUrl");
					if (!TextUtils.isEmpty(updateVersion) && !TextUtils.isEmpty(updateUrl)) {
						downloadUpdate(updateVersion, updateUrl);
					}
				}
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (executor != null) {
			// shutdown stops new submissions but lets tasks already queued finish.
			executor.shutdown();
		}
	}

	public static HashMap<String, String> parseParams(String json) {
		// An empty argument means "use the cached config", so parseParams("") reads the "system"
		// file.
		if (TextUtils.isEmpty(json))
			json = FileUtil.readString("system");

		HashMap<String, String> params = new HashMap<String, String>();

		try {
			JSONObject jsonObject = new JSONObject(json);
			String code = JsonUtils.getStringOrDefault(jsonObject, "code", "");
			// Only the envelope {code:"0", data:{params:{...}}} is accepted; any other shape, or a
			// JSON error, leaves the map empty. Every value is read with optString, so numbers
			// come back as text.
			if (code != null && code.equals("0")) {
				JSONObject dataObject = jsonObject.optJSONObject("data");
				if (dataObject != null) {
					JSONObject paramsObject = dataObject.optJSONObject("params");
					if (paramsObject != null) {
						for (Iterator<String> iterator = paramsObject.keys(); iterator.hasNext();) {
							String key = (String) iterator.next();
							String value = paramsObject.optString(key);
							params.put(key, value);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 如果没有数据，则进行系统配置的重新加载
		if (params.size() <= 0) {
			Intent serviceIntent = new Intent(MyApplication.getAppContext(), BaseService.class);
			ArrayList<Integer> loadTypeList = new ArrayList<Integer>();
			loadTypeList.add(0);
			serviceIntent.putExtra("loadType", loadTypeList);
			MyApplication.getAppContext().startService(serviceIntent);
		}
		return params;
	}

	public static HashMap<String, Integer> parseNewMsgCounts() {
		String json = FileUtil.readString("newMSG");
		HashMap<String, Integer> counts = new HashMap<String, Integer>();

		try {
			JSONObject jsonObject = new JSONObject(json);
			String code = JsonUtils.getStringOrDefault(jsonObject, "code", "");
			if (code != null && code.equals("0")) {
				JSONObject dataObject = jsonObject.optJSONObject("data");
				if (dataObject != null) {
					for (Iterator<String> iterator = dataObject.keys(); iterator.hasNext();) {
						String key = (String) iterator.next();
						// optInt yields 0 for a value that is not a number, so such a key is kept
						// with count 0.
						int value = dataObject.optInt(key);
						counts.put(key, value);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// As with parseParams, an empty result requests a type-1 load and the caller gets the
		// empty map for now.
		if (counts.size() <= 0) {
			Intent serviceIntent = new Intent(MyApplication.getAppContext(), BaseService.class);
			ArrayList<Integer> loadTypeList = new ArrayList<Integer>();
			loadTypeList.add(1);
			serviceIntent.putExtra("loadType", loadTypeList);
			MyApplication.getAppContext().startService(serviceIntent);
		}

		return counts;
	}

	/**
	 * Writes the same {code:"0", data:{...}} envelope that parseNewMsgCounts reads back. Each
	 * value is unboxed, so the map must hold no null values.
	 */
	public static void saveNewMsgCounts(HashMap<String, Integer> counts) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("code", "0");
			jsonObject.put("msg", "成功");
			JSONObject dataObject = new JSONObject();
			for (String key : counts.keySet()) {
				dataObject.put(key, counts.get(key).intValue());
			}
			jsonObject.put("data", dataObject);

			FileUtil.saveString(jsonObject.toString(), "newMSG");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the two parsers above, an absent or unparsable "gift" file just returns an empty list
	 * and requests no reload.
	 */
	public static ArrayList<DatGift> loadGifts() {
		ArrayList<DatGift> gifts = new ArrayList<DatGift>();
		String giftsString = FileUtil.readString("gift");
		if (!TextUtils.isEmpty(giftsString)) {
			try {
				JSONObject jsonObject = new JSONObject(giftsString);
				if (jsonObject.optString("code").equals("0")) {
					JSONArray giftArray = jsonObject.optJSONArray("data");
					if (giftArray != null)
						for (int i = 0; i < giftArray.length(); i++) {
							JSONObject giftObject = giftArray.optJSONObject(i);
							// Each array element is handed to DatGift as its own JSON text.
							gifts.add(new DatGift(giftObject.toString()));
						}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return gifts;
	}

	/**
	 * 下载安装包
	 */
	private void downloadUpdate(String version, String url) {
		String userResdomain = PrefManager.getInstance().getString("userResdomain");
		// The package goes in the "media" cache folder with the version in its file name, so each
		// version gets its own file.
		String path = FileUtil.getCacheFile("media", "socialgram" + version + ".apk", "", false).getAbsolutePath();

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
		notificationBuilder.setSmallIcon(R.drawable.app_icon);
		notificationBuilder.setTicker(getString(R.string.notimana_update_ticker));
		notificationBuilder.setContentTitle(getString(R.string.notimana_update_title));
		notificationBuilder.setContentText(getString(R.string.notimana_update_content));
		notificationBuilder.setNumber(0);
		notificationBuilder.setAutoCancel(true);
		notificationManager.notify(notificationId, notificationBuilder.build());

		// The URL is passed through StringUtil.resolveUrl together with the stored userResdomain;
		// UpdateNotifier gets this service as its argument.
		ImageDownloader.getInstance().download(path, StringUtil.resolveUrl(url, userResdomain), true, false, new UpdateNotifier(this));
	}

	private class CacheClearThread extends Thread {
		@Override
		public void run() {
			super.run();

			// The returned value is ignored; this task does nothing besides this call.
			ConnectUtil.getInstance().getGifts();
		}
	}

	/**
	 * 新消息数加载线程
	 */
	private class NewMsgLoadThread extends Thread {
		@Override
		public void run() {
			// Only the success code is checked; no data goes with the broadcast, so receivers must
			// get the counts some other way, such as parseNewMsgCounts.
			String msgString = ConnectUtil.getInstance().getNewMsg();
			try {
				if (!TextUtils.isEmpty(msgString)) {
					JSONObject msgObject = new JSONObject(msgString);
					if (JsonUtils.getStringOrDefault(msgObject, "code", "").equals("0")) {
						Intent intent = new Intent(ACTION_LOAD_NEWMSG_SUC);
						sendBroadcast(intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 系统配置加载线程
	 */
	private class SystemConfigThread extends Thread {

		@Override
		public void run() {
			// hasData becomes true once the response has code "0", even if it has no data object.
			// It decides both whether the cache is read back below and whether success is
			// broadcast.
			boolean hasData = false;
			String json = ConnectUtil.getInstance().getClientParams();
			try {
				long updateTime = 0;
				if (!TextUtils.isEmpty(json)) {
					JSONObject jsonObject = new JSONObject(json);
					String code = JsonUtils.getStringOrDefault(jsonObject, "code", "");
					if (code != null && code.equals("0")) {
						JSONObject dataObject = jsonObject.optJSONObject("data");
						if (dataObject != null) {
							updateTime = dataObject.optLong("updateTime");
							// The server's updateTime is saved under the preference "system"
							// before any merge.
							PrefManager.getInstance().setLong("system", updateTime);

							HashMap<String, String> paramsFirst = parseParams(FileUtil.readString("system"));
							// With no usable cache, the raw response is stored as is. Otherwise
							// the new params are laid over the cached ones, so keys missing from
							// the response keep their old values. Example: cache {A:1,B:2} plus
							// response {B:3,C:4} is saved as {A:1,B:3,C:4}.
							if (paramsFirst.size() <= 0) {
								FileUtil.saveString(json, "system");
							} else {
								HashMap<String, String> paramsThis = parseParams(json);
								// A response without params leaves the file untouched, and the
								// parseParams call above has already requested another type-0
								// load.
								if (paramsThis.size() > 0) {
									for (String key : paramsThis.keySet()) {
										paramsFirst.put(key, paramsThis.get(key));
									}

									JSONObject saveJsonObject = new JSONObject();
									saveJsonObject.put("code", "0");
									saveJsonObject.put("msg", "成功");
									JSONObject saveDataObject = new JSONObject();
									saveDataObject.put("updateTime", updateTime);
									JSONObject savePartmsObject = new JSONObject();
									for (String key : paramsFirst.keySet()) {
										savePartmsObject.put(key, paramsFirst.get(key));
									}
									saveDataObject.put("params", savePartmsObject);
									saveJsonObject.put("data", saveDataObject);

									FileUtil.saveString(saveJsonObject.toString(), "system");
								}
							}
						}
						hasData = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 反馈缓存中的数据
			HashMap<String, String> params = hasData || !TextUtils.isEmpty(FileUtil.readString("system")) ? parseParams("") : null;
			if (params != null && params.size() > 0) {
				// 设置用户信息资源请求域名，带上"/"
				String userdomain = params.get("USER_DATA_DOMAIN");
				userdomain = TextUtils.isEmpty(userdomain) ? "" : userdomain;
				if (!userdomain.endsWith("/")) {
					userdomain += "/";
				}
				String userResdomain = PrefManager.getInstance().getString("userResdomain");
				if (!userdomain.equals("/") && (userdomain.startsWith("http://") || userdomain.startsWith("https://"))) {
					if (!userResdomain.equals(userdomain)) {
						PrefManager.getInstance().setString("userResdomain", userdomain);
					}
				}
				// 设置公共资源请求域名，带上"/"
				String resdomain = params.get("RES_DATA_DOMAIN");
				resdomain = TextUtils.isEmpty(resdomain) ? "" : resdomain;
				if (!resdomain.endsWith("/")) {
					resdomain += "/";
				}
				String usResdomain = PrefManager.getInstance().getString("usResdomain");
				if (!resdomain.equals("/") && (resdomain.startsWith("http://") || resdomain.startsWith("https://"))) {
					if (!usResdomain.equals(resdomain)) {
						PrefManager.getInstance().setString("usResdomain", resdomain);
					}
				}
				// 设置分享域名变量，带上"/"
				String sharedomain = params.get("SHARE_DOMAIN_PREFIX");
				sharedomain = TextUtils.isEmpty(sharedomain) ? "" : sharedomain;
				if (!sharedomain.endsWith("/")) {
					sharedomain += "/";
				}
				String sharedomainPrefix = PrefManager.getInstance().getString("sharedomain");
				if (!sharedomain.equals("/") && (sharedomain.startsWith("http://") || sharedomain.startsWith("https://"))) {
					if (!sharedomainPrefix.equals(sharedomain)) {
						PrefManager.getInstance().setString("sharedomain", sharedomain);
					}
				}
				// 设置接口域名常量，带上"/"
				String interfacedomain = params.get("INTERFACE_DOMAIN");
				interfacedomain = TextUtils.isEmpty(interfacedomain) ? "" : interfacedomain;
				if (!interfacedomain.endsWith("/")) {
					interfacedomain += "/";
				}
				String interfacedomainSave = PrefManager.getInstance().getString("interfacedomain");
				if (!interfacedomain.equals("/") && (interfacedomain.startsWith("http://") || interfacedomain.startsWith("https://"))) {
					if (!interfacedomainSave.equals(interfacedomain)) {
						PrefManager.getInstance().setString("interfacedomain", interfacedomain);
					}
				}
				// 设置im域名
				String imdomain = params.get("IM_DOMAIN");
				// The IM domain gets no slash or scheme check: any non-empty value that differs
				// from the saved one is stored.
				imdomain = TextUtils.isEmpty(imdomain) ? "" : imdomain;
				String imdomainSave = PrefManager.getInstance().getString("imdomain");
				if (!TextUtils.isEmpty(imdomain) && !imdomainSave.equals(imdomain)) {
					PrefManager.getInstance().setString("imdomain", imdomain);
				}
				// 设置发布内容长度限制
				int contentLimit = 0;
				try {
					contentLimit = Integer.parseInt(params.get("SHARE_USER_CONTENT_LIMIT"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (contentLimit > 0) {
					PrefManager.getInstance().setInt("postContentLimit", contentLimit);
				}
				// 设置视频时长限制（会员）
				int videoDuration = 0;
				try {
					videoDuration = Integer.parseInt(params.get("RECORD_MAX_DURATION_VIP"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (videoDuration > 0) {
					PrefManager.getInstance().setInt("maxSecond", videoDuration);
				}
				// 设置视频时长限制（普通用户）
				videoDuration = 0;
				try {
					videoDuration = Integer.parseInt(params.get("RECORD_MAX_DURATION_DEFAULT"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (videoDuration > 0) {
					PrefManager.getInstance().setInt("postContentLimitNormal", videoDuration);
				}
				// 设置相册选择数目限制
				int albumLimit = 0;
				try {
					albumLimit = Integer.parseInt(params.get("ALBUM_PHOTO_MAX_SEL_COUNT"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (albumLimit > 0) {
					PrefManager.getInstance().setInt("ALBUM_PHOTO_MAX_SEL_COUNT", albumLimit);
				}
				// 设置提取现金时间限制
				int cashTimeLimit = 0;
				try {
					cashTimeLimit = Integer.parseInt(params.get("CASH_MAX_TIME"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (cashTimeLimit > 0) {
					PrefManager.getInstance().setInt("CASH_MAX_TIME", cashTimeLimit);
				}
				// 设置提取现金限制（金额）
				int cashMoneyLimit = 0;
				try {
					cashMoneyLimit = Integer.parseInt(params.get("CASH_MONEY_LIMIT"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (cashMoneyLimit > 0) {
					PrefManager.getInstance().setInt("CASH_MONEY_LIMIT", cashMoneyLimit);
				}
				// 滑动的条数提示信息的频率
				int hintInfoNum = 0;
				try {
					hintInfoNum = Integer.parseInt(params.get("SLIDE_COMPLETE_INFO_NUM"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (hintInfoNum > 0) {
					PrefManager.getInstance().setInt("KEY_INT_HINT_INFO", hintInfoNum);
				}
				// 滑动的条数注意事项的频率
				int noticeNum = 0;
				try {
					noticeNum = Integer.parseInt(params.get("SLIDE_GIFT_NOTICE_NUM"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (noticeNum > 0) {
					PrefManager.getInstance().setInt("KEY_INT_HINT_GIFT", noticeNum);
				}
				// 资料完善度百分比的提示频率
				float infoPer = 0;
				try {
					infoPer = Float.parseFloat(params.get("COMPLETE_INFO_PERSENT"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (infoPer > 0) {
					PrefManager.getInstance().setFloat("KEY_FLO_HINT_INFO", infoPer);
				}
				// 公告内容
				String uatitle = params.get("USER_ANNOUNCEMENT_TITLE");
				String uaurl = params.get("USER_ANNOUNCEMENT_URL");
				String uaimgurl = params.get("USER_ANNOUNCEMENT_IMAGE_URL");
				uatitle = TextUtils.isEmpty(uatitle) ? "" : uatitle;
				uaurl = TextUtils.isEmpty(uaurl) ? "" : uaurl;
				uaimgurl = TextUtils.isEmpty(uaimgurl) ? "" : uaimgurl;
				String ustitle = PrefManager.getInstance().getString("USER_ANNOUNCEMENT_TITLE");
				String usurl = PrefManager.getInstance().getString("USER_ANNOUNCEMENT_URL");
				String usimgurl = PrefManager.getInstance().getString("USER_ANNOUNCEMENT_IMAGE_URL");
				// A change to any of the three announcement fields, including one that is removed
				// (it becomes ""), rewrites all three and clears KEY_BOL_NOTICE_HASSHOWN so the
				// announcement counts as not yet shown.
				if (!uatitle.equals(ustitle) || !uaurl.equals(usurl) || !uaimgurl.equals(usimgurl)) {
					PrefManager.getInstance().setString("USER_ANNOUNCEMENT_TITLE", uatitle);
					PrefManager.getInstance().setString("USER_ANNOUNCEMENT_URL", uaurl);
					PrefManager.getInstance().setString("USER_ANNOUNCEMENT_IMAGE_URL", uaimgurl);
					PrefManager.getInstance().setBoolean("KEY_BOL_NOTICE_HASSHOWN", false);
				}
				// 应用评价提示信息
				String comment = params.get("REVIEW_COMMENT_APP_PROMPT");
				String commImg = params.get("REVIEW_COMMENT_APP_PROMPT_IMG_URL");
				// commTime starts at -1, so a missing length never passes the commTime > 0 test
				// below.
				int commTime = -1;
				try {
					commTime = Integer.parseInt(params.get("REVIEW_COMMENT_APP_SHOW_TIME_LENGTH"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				comment = TextUtils.isEmpty(comment) ? "" : comment;
				commImg = TextUtils.isEmpty(commImg) ? "" : commImg;
				String sComment = PrefManager.getInstance().getString("KEY_STR_COMM_CONTENT");
				String sCommImg = PrefManager.getInstance().getString("KEY_STR_COMM_IMG");
				int sCommTime = PrefManager.getInstance().getInt("KEY_INT_COMM_LENGTH");
				long lastShowTime = PrefManager.getInstance().getLong("KEY_LON_COMM_LAST_SHOWTIME");
				long nowTime = System.currentTimeMillis();
				// The first run records now as the last prompt time, so later comparisons against
				// this time have a real starting point instead of 0.
				if (lastShowTime == 0)
					PrefManager.getInstance().setLong("KEY_LON_COMM_LAST_SHOWTIME", nowTime);
				// Content and image are stored whenever they differ, so an empty server value
				// clears what was saved.
				if (!comment.equals(sComment)) {
					PrefManager.getInstance().setString("KEY_STR_COMM_CONTENT", comment);
				}
				if (!commImg.equals(sCommImg)) {
					PrefManager.getInstance().setString("KEY_STR_COMM_IMG", commImg);
				}
				if (commTime != sCommTime && commTime > 0) {
					PrefManager.getInstance().setInt("KEY_INT_COMM_LENGTH", commTime);
				}
				// 设置统计本地最后在线时间段
				int moreLongScope = 1;
				try {
					moreLongScope = Integer.parseInt(params.get("LAST_ACTIVE_TIME"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				PrefManager.getInstance().setInt("KEY_INT_STD_SHOW_TIME", moreLongScope);
				// 设置欢迎页视频地址
				String welcomVidUrl = params.get("WELCOME_VIDEO_URL");
				welcomVidUrl = TextUtils.isEmpty(welcomVidUrl) ? "" : welcomVidUrl;
				PrefManager.getInstance().setString("welcomeVidUrl", welcomVidUrl);
				// 设置七牛云存储头像上传质量
				int qiniuPicQuality = 60;
				try {
					qiniuPicQuality = Integer.parseInt(params.get("PIC_QUALITY"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				PrefManager.getInstance().setInt("KEY_INT_PIC_QUALITY", qiniuPicQuality);
				// 设置七牛云存储是否开启人脸识别
				int faceDetectStatus = 1;
				try {
					faceDetectStatus = Integer.parseInt(params.get("OPEN_QINIU_FACE_DETECT"));
				} catch (Exception e) {
					faceDetectStatus = 1;
					e.printStackTrace();
				}
				// Only the exact value 1 enables face detection; "0" disables it, while a missing
				// or non-numeric value falls back to 1 and enables it.
				PrefManager.getInstance().setBoolean("KEY_BOL_OPEN_QINIU_FACE_DETECT", faceDetectStatus == 1);
				// 设置喜欢我的允许查看数量
				int likeMeCheckCount = -1;
				try {
					likeMeCheckCount = Integer.parseInt(params.get("LIKE_ME_ALLOW_CHECK_COUNT"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				PrefManager.getInstance().setInt("KEY_INT_SHOWLIKECOUNT", likeMeCheckCount);

				// 广播成功信息
				if (hasData) {
					Intent intent = new Intent(ACTION_LOAD_SYS_SUC);
					sendBroadcast(intent);
				}
			}
		}
	}

	private class UpdateCheckThread extends Thread {

		@Override
		public void run() {
			// 如果已经检测过了，就不再检测
			if (PrefManager.getInstance().getBoolean("KEY_BOL_HASCHECKUPDATE")) {
				// The flag is set only after a response with code "0", so failed or empty
				// responses leave it clear and a later type-3 load checks again.
				return;
			}

			// 发起更新接口，获取最新版本信息
			String currentVersion = MyApplication.getInstance().getVersionName();
			String json = ConnectUtil.getInstance().getLatestAndroidVersion(currentVersion);

			try {
				// An empty response sends no broadcast at all.
				if (!TextUtils.isEmpty(json)) {
					JSONObject jsonObject = new JSONObject(json);
					String code = JsonUtils.getStringOrDefault(jsonObject, "code", "");

					if (code.equals("0")) {
						PrefManager.getInstance().setBoolean("KEY_BOL_HASCHECKUPDATE", true);
						JSONObject dataObject = jsonObject.optJSONObject("data");
						if (dataObject != null) {
							String versionName = JsonUtils.getStringOrEmpty(dataObject, "clientVersion");
							String downloadUrl = JsonUtils.getStringOrEmpty(dataObject, "downloadUrl");
							String updateContent = JsonUtils.getStringOrEmpty(dataObject, "updateContent");
							int forceUpdate = dataObject.optInt("forceUpdate", 0);
							if (TextUtils.isEmpty(versionName) || TextUtils.isEmpty(downloadUrl)) {
								Intent intent = new Intent(ACTION_CHECK_UPDATE_FAIL);
								intent.putExtra("failReason", getString(R.string.if_no_updateinfo));
								sendBroadcast(intent);
							} else {
								// A version equal to the stored "notUpdateVersion" is silently
								// skipped. Otherwise the extras read by showUpdateDialog are
								// attached, with a default text when updateContent is empty.
								if (!PrefManager.getInstance().getString("notUpdateVersion").equals(versionName)) {
									Intent intent = new Intent(ACTION_NEED_UPDATE);
									intent.putExtra("updateVersion", versionName);
									intent.putExtra("updateUrl", downloadUrl);
									intent.putExtra("updateContent", TextUtils.isEmpty(updateContent) ? getString(R.string.warning_default_update_detail) : updateContent);
									intent.putExtra("updateForce", forceUpdate);
									// Sent as an ordered broadcast, so receivers get it one at a
									// time in priority order and any of them can abort it.
									sendOrderedBroadcast(intent, null);
								}
							}
						} else {
							// A success response without data means there is no newer version.
							Intent intent = new Intent(ACTION_NONEED_UPDATE);
							sendBroadcast(intent);
						}
					} else {
						String msg = JsonUtils.getStringOrEmpty(jsonObject, "msg");
						Intent intent = new Intent(ACTION_CHECK_UPDATE_FAIL);
						intent.putExtra("failReason", msg);
						sendBroadcast(intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Intent intent = new Intent(ACTION_CHECK_UPDATE_FAIL);
				// A response that cannot be parsed is reported as a failure, with the parser
				// message inserted into the resource string.
				intent.putExtra("failReason", getString(R.string.connectutil_resolve_fail, e.getMessage()));
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Expects an intent built like the ACTION_NEED_UPDATE broadcast. updateContent must be
	 * present, since it is used without a null check; UpdateCheckThread always supplies it.
	 */
	public static void showUpdateDialog(Context context, Intent intent) {
		final String updateVersion = intent.getStringExtra("updateVersion");
		final String updateUrl = intent.getStringExtra("updateUrl");
		String updateContent = intent.getStringExtra("updateContent");
		int forceUpdate = intent.getIntExtra("updateForce", 0);

		String title = context.getString(R.string.warning_update_hint);
		// Line breaks from the server are turned into <br/> tags for the dialog text.
		String messages = updateContent.replace("\r\n", "<br/>");
		// forceUpdate == 1 changes the confirm label and turns off both back-button and
		// outside-touch cancelling, so the dialog cannot be dismissed without a choice. Any other
		// value, including a missing extra (0), allows both.
		String binText = forceUpdate == 1 ? context.getString(R.string.warning_update_now) : context.getString(R.string.warning_update_back);
		String cancelText = context.getString(R.string.warning_update_next);
		boolean canCancel = forceUpdate != 1;
		boolean isTouchCancel = forceUpdate != 1;

		WarningDialog dialog = new WarningDialog(context, title, messages, binText, cancelText, true, forceUpdate != 1, false, 300, ColorUtils.getProbeLineColor(), isTouchCancel,
				canCancel);

		// The listeners get the version, URL and dialog; what confirm and cancel then do is left
		// to UpdateConfirmListener and UpdateCancelListener.
		dialog.setOkCallback(new UpdateConfirmListener(context, updateUrl, updateVersion, dialog));

		dialog.setCancelCallback(new UpdateCancelListener(updateVersion, dialog));

		dialog.show();
	}

}
