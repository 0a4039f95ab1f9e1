/*
 * Application class that keeps a static reference to itself, set in the constructor. On launch,
 * and only in the main process, it starts the app's libraries and background work. onCreate sets
 * logging from a preference that the install channel can force on, installs the crash handler,
 * resets pending database entries, registers a receiver for BaseService's load-success broadcast,
 * starts BaseService with load type 0, and then chooses and registers push providers. initPush
 * writes its choices to PrefManager and initXgPush reads them back, so the two must run in that
 * order. The remaining methods read package metadata, version values and device and phone details.
 */
package com.obvetro.socialgram.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.huawei.android.hms.agent.HMSAgent;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.utils.CrashHandler;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.LogWriter;
import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.media.FilterUtil;
import com.mob.MobSDK;
import com.tencent.android.tpush.XGPushManager;
import com.vendor.sdk.log.SdkLogConfig;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyApplication extends MultiDexApplication {
	
    /**
     * Set in the constructor, so it is non-null once the framework has created the application,
     * before onCreate and before any component runs.
     */
    static MyApplication instance;
    
    public static MyApplication getInstance(){
        return instance;
    }
    
    /**
     * Returns the same object as getInstance, typed as a Context for callers that need only that.
     */
    public static Context getAppContext() {
        return getInstance();
    }
	
	public MyApplication(){
        instance = this;
	}
	
	@Override
	public void onCreate() {
		// Other processes of the app also create this class; only the process whose name equals
		// the package name runs the setup below.
		if (isMainProcess()) {
			FilterUtil.setLoadImageCallback(new MyApplicationImageLoader(this), null);
			MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
			// When the InstallChannel metadata equals "channel", the error-reporting preference is
			// forced on before it is read; otherwise the stored value decides.
			String channel = getInstance().getMetaDataString("InstallChannel");
			if (null != channel && channel.equals("channel")) {
				PrefManager manager = PrefManager.getInstance();
				manager.setBoolean("KEY_BOL_SEND_ERROR", true);
			}
			// With error reporting on, the file log writer starts and Logger2 gets level 5;
			// otherwise Logger2 gets level 1. The SDK log level is 1 either way.
			LogWriter.enabled = PrefManager.getInstance().getBoolean("KEY_BOL_SEND_ERROR");
			if (LogWriter.enabled) {
				LogWriter.getInstance(this).start();
				Logger2.setLevel(5);
				SdkLogConfig.setLogLevel(1);
			} else {
				Logger2.setLevel(1);
				SdkLogConfig.setLogLevel(1);
			}
			CrashHandler.getInstance().init(this);

			// Runs on every main-process start, before BaseService is started, so stale pending
			// and uploading rows are reset first.
			DBAdapter dbAdapter = new DBAdapter(MyApplication.instance);
			dbAdapter.markPendingAsFailed();
			dbAdapter.resetUploadingPosts();

			SDKInitializer.initialize(this);

			// 注册服务返回广播
			receiver = new ServiceActionReceiver();
			// Kept in the receiver field so onTerminate can unregister it.
			IntentFilter filter = new IntentFilter();
			filter.addAction(BaseService.ACTION_LOAD_SYS_SUC);
			registerReceiver(receiver, filter);

			{
				Intent intent = new Intent(this, BaseService.class);
				// The loadType extra is passed as an ArrayList<Integer> holding the single value
				// 0.
				List<Integer> datas = new ArrayList<Integer>();
				datas.add(0);
				intent.putExtra("loadType", (ArrayList<Integer>)datas);
				startService(intent);
			}

			initPush();
		}
	}
	
	public void initXgPush(){
		// Reads the flag that initPush has just stored. If it is off, the app unregisters from XG
		// push. If it is on, the app registers with the stored userId as the account, but only
		// when userId is not -1, and sets the notification callback only in the main process.
		boolean useXgpush = PrefManager.getInstance().getBoolean("useXG");
		if(!useXgpush){
			XGPushManager.unregisterPush(MyApplication.getAppContext(), new MyApplicationUnregisterCallback(this));
		}else{
			long userId = PrefManager.getInstance().getLong("userId");
			if(userId != -1){
				XGPushManager.registerPush(MyApplication.getAppContext(), String.valueOf(userId), new MyApplicationRegisterCallback(this));
				if (isMainProcess()) {
					XGPushManager.setNotifactionCallback(new MyApplicationNotifyCallback(this));
				}
			}
		}
	}
	
	/**
	 * 判断应用是否处于前台
	 */
	public static boolean isAppForeground(Context context) {
		// Returns true only if some running process named after the package reports
		// IMPORTANCE_FOREGROUND; a null process list or no match gives false.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String currentPackageName = context.getPackageName();
		List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses != null) {
			for (RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(currentPackageName)) {
					if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean isMainProcess() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List processes = am.getRunningAppProcesses();
		String packageName = getPackageName();
		int pid = android.os.Process.myPid();
		// A process counts as main only if both its pid matches this process and its name equals
		// the package name, so any process of the app with another name gives false.
		for (Iterator i = processes.iterator(); i.hasNext();) {
			android.app.ActivityManager.RunningAppProcessInfo info = (android.app.ActivityManager.RunningAppProcessInfo) i.next();
			if (info.pid == pid && packageName.equals(info.processName))
				return true;
		}
		return false;
	}
	
	@Override
	public void onTerminate() {
		try {
			// Stopping the log writer is best-effort; any exception is swallowed so that the
			// receiver below still gets unregistered.
			if (LogWriter.enabled) {
				LogWriter.getInstance(this).stop();
			}
		} catch (Exception e) {}
		if (receiver != null) {
			unregisterReceiver(receiver);
			// Cleared after unregistering, so a later call skips the unregister step.
			receiver = null;
		}
		super.onTerminate();
	}
	
	private ServiceActionReceiver receiver;
	
	private class ServiceActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent data) {
			// Ignores null intents and intents that have no action.
			if (data == null) {
				return;
			}
			String act = data.getAction();
			if (TextUtils.isEmpty(act)) {
				return;
			}
			if (act.equals(BaseService.ACTION_LOAD_SYS_SUC)) {
			}

		}
	}

	/**
	 * Returns null if the package lookup fails.
	 */
	public String getVersionName() {
		String versionName = null;
		PackageManager pkgManager = getPackageManager();
		try {
			PackageInfo info = pkgManager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public String getMetaDataString(String key) {
		String result = "";
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Tries the key as a string first; if that is null it reads it as an int. Because
            // Bundle.getInt returns 0 for a missing key, an absent key yields "0" rather than "",
            // and an integer value of 3 yields "3".
            result = ai.metaData.getString(key);
            if (result == null) {
            	result = String.valueOf(ai.metaData.getInt(key));
            }
            if (TextUtils.isEmpty(result)) {
            	result = "";
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
		return result;
	}
	
	public int getMetaDataInt(String key) {
		int result = 0;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Returns 0 when the key is absent or the lookup fails.
            result = ai.metaData.getInt(key);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
		return result;
	}
	
	public int getVersionCode() {
		int versionCode = 0;
		PackageManager pkgManager = getPackageManager();
		try {
			PackageInfo info = pkgManager.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public String getDeviceId2() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	public String getMacAddress2() {
		String result = "";
        try {
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// Any exception and any empty value both yield "".
			result = wm.getConnectionInfo().getMacAddress();
			if (TextUtils.isEmpty(result)) {
				result = "";
			}
        } catch (Exception e) {
        	result = "";
        }
		return result;
	}
	
	public int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}
	
	public boolean isSdkAtLeast(int sdkVersion) {
		return Build.VERSION.SDK_INT >= sdkVersion;
	}
	
	public String getCpuAbi() {
		// Reads Build.CPU_ABI by reflection when the SDK is at least DONUT; an older SDK or any
		// reflection failure gives "armeabi".
		if (isSdkAtLeast(Build.VERSION_CODES.DONUT)) {
			try {
				Field field = Build.class.getField("CPU_ABI");
				Object result = field.get(null);
				return result.toString();
			} catch (Exception e) {
				return "armeabi";
			}
		} else {
			return "armeabi";
		}
	}
	
	public String getDeviceInfo() {
    	String cpuAbi = getCpuAbi();
    	String sdk = String.valueOf(getSdkInt());
    	String device = Build.DEVICE;
    	String product = Build.PRODUCT;
    	String brand = Build.BRAND;
    	String model = Build.MODEL;
    	// Joins six values with underscores in the order ABI, SDK level, device, product, brand,
    	// model; for example, armeabi_19_d_p_b_m for those field values.
    	String result = String.format("%s_%s_%s_%s_%s_%s", cpuAbi, sdk, device, product, brand, model);
    	return result;
	}

	public String getPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String phone = tm.getLine1Number();
		// Only numbers starting with +86 are changed: the prefix is cut and the rest passed
		// through StringUtil.extractPhoneDigits. Other numbers, and empty or null values, are
		// returned as is.
		if (!TextUtils.isEmpty(phone) && phone.startsWith("+86")) {
			phone = phone.substring("+86".length());
			phone = StringUtil.extractPhoneDigits(phone);
		}
		return phone;
	}
	
	public void initPush(){
		boolean useXiaomi = false; 
		boolean useXG = false;
		boolean useHW = false;
		
		// 读取的 PUSH_PLATFORM 未使用，推送平台固定为 xinge
		String platform = (String) BaseService.parseParams("").get("PUSH_PLATFORM");
		String pushSetting = "xinge";
		if (!TextUtils.isEmpty(pushSetting)){
			boolean isXiaomi = DisplayUtils.isXiaomi();
			boolean isHuawei = DisplayUtils.isHuawei();
			
			// Trace for "xinge": useXG is true, useXiaomi and useHW are false, and neither Only
			// rule matches. A setting such as "xiaomiOnly" on a Xiaomi device would switch the
			// others off and keep only that provider; on other devices the Only words enable
			// nothing.
			useXG = pushSetting.contains("xinge");
			useXiaomi = pushSetting.contains("xiaomi")&&!pushSetting.contains("xiaomiOnly") ;
			useHW = pushSetting.contains("huawei")&&!pushSetting.contains("huaweiOnly") ;
			
			if(pushSetting.contains("xiaomiOnly") && isXiaomi){
				useXiaomi = true;
				useXG = false;
				useHW = false;
			}
			if(pushSetting.contains("huaweiOnly") && isHuawei){
				useXiaomi = false;
				useXG = false;
				useHW = true;
			}
			
			// The flags are stored before initXgPush runs, and the checks below read them back
			// from PrefManager.
			PrefManager.getInstance().setBoolean("useXG", useXG);
			PrefManager.getInstance().setBoolean("useHW", useHW);
			PrefManager.getInstance().setBoolean("useXiaomi", useXiaomi);
			Logger2.info(Logger2.logTag, "MyApplication--initPush--pushSetting"+":"+pushSetting+",useMi:"+useXiaomi+",useXG:"+useXG+",useHW:"+useHW);
		}else{
			PrefManager.getInstance().setBoolean("useXG", useXG);
			PrefManager.getInstance().setBoolean("useHW", useHW);
			PrefManager.getInstance().setBoolean("useXiaomi", !useXG&&!useHW);
			Logger2.info(Logger2.logTag, "MyApplication--initPush--pushSetting"+":"+pushSetting+",useMi:"+(!useXG&&!useHW)+",useXG:"+useXG+",useHW:"+useHW);
		}
		
		getInstance().initXgPush();

		// Xiaomi push is registered and its logger attached only when its flag is set; otherwise
		// any earlier registration is removed.
		if(PrefManager.getInstance().getBoolean("useXiaomi")){
			MiPushClient.registerPush(getInstance(), "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
			MyApplicationLogger loggerCallback = new MyApplicationLogger(this);
			Logger.setLogger(getAppContext(), loggerCallback);
		}else{
			MiPushClient.unregisterPush(MyApplication.getAppContext());
		}

		// HMS is initialized only when the Huawei flag is set.
		if(PrefManager.getInstance().getBoolean("useHW")){
			HMSAgent.init(instance);
		}
	}
}
