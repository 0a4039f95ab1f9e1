/*
 * Splash screen that decides where the app goes after launch. onCreate sizes an optional channel
 * banner, starts BaseService, binds PositionService, sets up statistics and crash reporting, then
 * starts LoginCheckThread. That thread validates or renews the saved session off the main thread,
 * and each of its handled paths posts message 0 to LaunchHandler. The handler then starts
 * AdFetchThread, which answers with message 1 (first ad or null) or 2 (error). The handler then
 * schedules message 3, which opens the welcome, main or phone-number screen and finishes this one.
 * onResume separately copies push-click and deep-link parameters into preferences.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.huawei.android.hms.agent.HMSAgent;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAd;
import com.obvetro.socialgram.model.IFLogin;
import com.obvetro.socialgram.receiver.XiaomiReceiver;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.service.IMService;
import com.obvetro.socialgram.service.PositionService;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;
import com.tencent.stat.StatTrackLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds state shared between the main thread and two worker threads: handler and startTime are set
 * in onCreate before LoginCheckThread starts, and locationHelper may be read by that thread while
 * onDestroy clears it.
 */
public class LaunchActivity extends BaseActivity {

    /**
     * Filled by LaunchHandler with the ad image and a click listener when an ad arrives; otherwise
     * it keeps its layout content.
     */
    private ImageView adImageView;

    /**
     * Taken just before LoginCheckThread starts, so the 1500 ms splash minimum counts network time
     * for both the login check and the ad fetch.
     */
    private long startTime;
    /**
     * Set when the ad result or error is handled; used only to compute the remaining splash delay.
     */
    private long endTime;

    /**
     * Created in onCreate before the login thread starts, since both worker threads post to it
     * without a null check.
     */
    private LaunchHandler handler;

    /**
     * Location binder read by LoginCheckThread during re-login; null until set, and reset to null
     * in onDestroy.
     */
    PositionService.LocationBinder locationHelper;

    /** True while the bindService call from onCreate holds a binding. */
    private boolean positionBound;

    /**
     * The same instance must reach unbindService as was given to bindService, so it is kept in a
     * field.
     */
    private ServiceConnection positionConnection = new LaunchServiceConnection(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        AppUtil.setTranslucentStatusBar(this, true);

        adImageView = (ImageView) findViewById(R.id.iv_ad);
        ImageView shouFaImg = (ImageView) findViewById(R.id.iv_shoufa);
        LinearLayout adLine = (LinearLayout) findViewById(R.id.ll_bottom);
        MyApplication app = MyApplication.getInstance();
        // The launch banner shows only when the InstallChannel meta-data is non-empty and equals
        // SFChannel, and the SFTime date, parsed as yyyy-MM-dd, is still in the future; otherwise
        // it is hidden.
        String mSFChannelStr = app.getMetaDataString("SFChannel");
        String mSFTimeStr = app.getMetaDataString("SFTime");
        long SFTime = DateUtils.parseDate(mSFTimeStr, "yyyy-MM-dd");
        String curChannel = app.getMetaDataString("InstallChannel");
        int paddingTop = DisplayUtils.dpToPx(20.0F);
        int paddingBottom;
        if (!(TextUtils.isEmpty(curChannel) || TextUtils.isEmpty(mSFChannelStr)) && curChannel
                .equals(mSFChannelStr) && SFTime > System.currentTimeMillis()) {

            // Banner width and height come from meta-data in dp and are converted to pixels.
            int mSFWidth = app.getMetaDataInt("SFWidth");
            int mSFHeight = app.getMetaDataInt("SFHeight");

            ViewGroup.LayoutParams shouFaParams = shouFaImg.getLayoutParams();
            shouFaParams.width = DisplayUtils.dpToPx(mSFWidth);
            shouFaParams.height = DisplayUtils.dpToPx(mSFHeight);
            // With the banner shown the bottom strip gets 20 dp of bottom padding, without it 40
            // dp; top padding is 20 dp either way.
            paddingBottom = DisplayUtils.dpToPx(20.0F);
            shouFaImg.setVisibility(View.VISIBLE);
        } else {
            paddingBottom = DisplayUtils.dpToPx(40.0F);
            shouFaImg.setVisibility(View.GONE);
        }
        adLine.setPadding(0, paddingTop, 0, paddingBottom);

        // Both flags are reset on every creation of this screen, so each launch starts with them
        // at false and true.
        PrefManager.getInstance().setBoolean("KEY_BOL_HASCHECKUPDATE", false);
        PrefManager.getInstance().setBoolean("KEY_BOL_NOTWIFIHINT", true);

        // BaseService is started rather than bound, so it is not tied to this activity's lifetime;
        // the ArrayList travels as a Serializable extra under loadType.
        Intent baseIntent = new Intent(this, BaseService.class);
        ArrayList<Integer> loadTypes = new ArrayList<>();
        loadTypes.add(1);
        loadTypes.add(2);
        baseIntent.putExtra("loadType", loadTypes);
        startService(baseIntent);

        Intent positionIntent = new Intent(LaunchActivity.this, PositionService.class);
        // The return value is kept so onDestroy unbinds only when binding took effect;
        // BIND_AUTO_CREATE creates the service if it is not running.
        positionBound = bindService(positionIntent, positionConnection, BIND_AUTO_CREATE);

        // Passing true selects the debug branch of configStatistics.
        configStatistics(true);
        try {
            StatService.startStatService(this, "YOUR_MTA_APP_KEY", "3.0.0");
        } catch (MtaSDkException e) {
            e.printStackTrace();
        }

        // Crash reporting is set for instant upload and for both Java and native crashes, with a
        // callback object that holds this activity.
        StatCrashReporter crashReporter = StatCrashReporter.getStatCrashReporter(getApplication());
        crashReporter.setEnableInstantReporting(true);
        crashReporter.setJavaCrashHandlerStatus(true);
        crashReporter.setJniNativeCrashStatus(true);
        StatTrackLog.log("init module");
        crashReporter.addCrashCallback(new LaunchCrashCallback(this));

        // The HMS agent connection and push token request run only when the useHW preference is
        // set.
        if (PrefManager.getInstance().getBoolean("useHW")) {
            HMSAgent.connect(this, new LaunchHuaweiConnectListener(this));
            HMSAgent.Push.getToken(new LaunchTokenListener(this));
        }
        try {
            // startTime and handler must be set before the login thread starts, because that
            // thread posts to handler and the handler measures splash time from startTime.
            startTime = System.currentTimeMillis();
            handler = new LaunchHandler(this);
            // When the installed version code is above the stored one, the stored one is updated;
            // upgrading from stored version 1 also drops the saved portrait path and URL. Example:
            // stored 1, installed 4 removes both keys and stores 4; stored 3, installed 4 only
            // stores 4.
            int lastVersion = PrefManager.getInstance().getInt("currentVersion");
            int currentVersion = app.getVersionCode();
            if (currentVersion > lastVersion) {
                if (lastVersion == 1) {
                    PrefManager.getInstance().remove("portraitPath");
                    PrefManager.getInstance().remove("portraitUrl");
                }
                PrefManager.getInstance().setInt("currentVersion", currentVersion);
            }
            // Login validation does network work, so it runs on its own thread and reaches the UI
            // only through handler.
            LoginCheckThread loginCheckThread = new LoginCheckThread();
            loginCheckThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Push click handling runs only when useXG is set; a null click result is treated as not
        // opened from a notification.
        if (PrefManager.getInstance().getBoolean("useXG")) {
            XGPushClickedResult click = XGPushManager.onActivityStarted(this);
            Logger2.info(Logger2.logTag, "LaunchActivity--onResume--xgPushClickedResult:" + click);
            if (click != null) { // 判断是否来自信鸽的打开方式
                // 获取消息点击动作参数
                if (click.getActionType() != 0L) {
                    click.getActionType();
                }
                // 获取自定义key-value
                String customContent = click.getCustomContent();
                if (customContent != null && customContent.length() != 0) {
                    try {
                        JSONObject jsonObj = new JSONObject(customContent);
                        customContent = jsonObj.optString("param");
                        JSONObject json = new JSONObject(customContent);
                        if (json != null) {
                            PrefManager.getInstance().setString("mipush", json.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // A huawei scheme carries a push payload in its param query parameter, passed to
        // XiaomiReceiver.isPushReceived and stored under mipush; a jianseapp scheme stores its
        // param under KEY_STR_URL_DATA. Empty params and other schemes are ignored, and since this
        // runs on every resume the same data is written again each time.
        Intent startIntent = this.getIntent();
        if (startIntent != null && startIntent.getData() != null) {
            String scheme = startIntent.getData().getScheme();
            if (scheme.equals("huawei")) {
                String customContent = startIntent.getData().getQueryParameter("param");
                if (!TextUtils.isEmpty(customContent)) {
                    XiaomiReceiver.isPushReceived(customContent);
                    PrefManager.getInstance().setString("mipush", customContent);
                    Logger2.info(Logger2.logTag, "LaunchActivity--onResume--huawei push:" + customContent);
                }
            } else if (scheme.equals("jianseapp")) {
                String dataStr = startIntent.getData().getQueryParameter("param");
                if (!TextUtils.isEmpty(dataStr)) {
                    PrefManager.getInstance().setString("KEY_STR_URL_DATA", dataStr);
                    Logger2.info(Logger2.logTag, "LaunchActivity--onResume--openapp param:" + dataStr);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onActivityStarted in onResume under the same useXG check.
        if (PrefManager.getInstance().getBoolean("useXG")) {
            XGPushManager.onActivityStoped(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbind whenever bindService succeeded, connected or not. Clearing the binder also makes
        // a LoginCheckThread that has not read it yet fall back to the saved location.
        if (positionBound) {
            unbindService(positionConnection);
            positionBound = false;
            locationHelper = null;
        }
    }

    /**
     * true turns on SDK debug output and leaves automatic exception capture off; false turns
     * capture on and sends reports periodically, every 10 minutes.
     */
    private void configStatistics(boolean isDebug) {
        if (isDebug) {
            StatConfig.setDebugEnable(true);
            StatConfig.setAutoExceptionCaught(false);
        } else {
            StatConfig.setDebugEnable(false);
            StatConfig.setAutoExceptionCaught(true);
            StatConfig.setStatSendStrategy(StatReportStrategy.PERIOD);
            StatConfig.setSendPeriodMinutes(10);
        }
    }

    /**
     * Checks the saved session against the server off the main thread: a valid token refreshes
     * userId, token and ip, and code 10009 triggers a full re-login from saved credentials. Each
     * branch, including a JSON parse error, ends by posting message 0, so the ad step follows
     * whatever the login outcome.
     */
    private class LoginCheckThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                String token = PrefManager.getInstance().getString("token");
                boolean hasLogin = PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN");

                // Without a token or with the login flag false, validation is skipped and the
                // thread moves straight to the ad step.
                if (!TextUtils.isEmpty(token) && hasLogin) {
                    String validStr = ConnectUtil.getInstance().validateToken(token);
                    // An empty validation response changes no stored state; the flow simply
                    // continues.
                    if (TextUtils.isEmpty(validStr)) {
                        handler.sendEmptyMessage(0);
                    } else {
                        JSONObject object = new JSONObject(validStr);
                        String code = object.optString("code");
                        // Code 0 means the token is still accepted; userId, token and ip from data
                        // overwrite the saved ones, and when data is absent the saved values stay.
                        if (code.equals("0")) {
                            JSONObject data = object.optJSONObject("data");
                            if (data != null) {
                                String new_token = data.optString("token");
                                String ip = data.optString("ip");
                                long userId = data.optLong("userId");
                                PrefManager.getInstance().setLong("userId", userId);
                                PrefManager.getInstance().setString("token", new_token);
                                PrefManager.getInstance().setString("ip", ip);
                            }
                            handler.sendEmptyMessage(0);
                        } else if (code.equals("10009")) { // token失效
                            String number = PrefManager.getInstance().getString("number");
                            String countryCode = PrefManager.getInstance().getString("countryCode");
                            String password = PrefManager.getInstance().getString("password");

                            // Saved location and address are the fallback; coordinates are stored
                            // as float, so the doubles lose precision beyond about seven
                            // significant digits.
                            double latitude = PrefManager.getInstance().getFloat("lat");
                            double longitude = PrefManager.getInstance().getFloat("lon");
                            String country = PrefManager.getInstance().getString("country");
                            String province = PrefManager.getInstance().getString("province");
                            String city = PrefManager.getInstance().getString("city");
                            String region = PrefManager.getInstance().getString("district");

                            // The field is read once into a local because onDestroy may set it to
                            // null on the main thread between the check and the calls.
                            PositionService.LocationBinder helper = locationHelper;
                            if (helper != null) {
                                // A fresh location and reverse-geocoded address, when present,
                                // replace the saved ones both for this login and in preferences.
                                BDLocation location = helper.getLocation();
                                if (location != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    PrefManager.getInstance().setFloat("lat", (float) latitude);
                                    PrefManager.getInstance().setFloat("lon", (float) longitude);
                                }
                                ReverseGeoCodeResult geoResult = helper.getGeoResult();
                                if (geoResult != null) {
                                    ReverseGeoCodeResult.AddressComponent addressComponent = geoResult
                                            .getAddressDetail();
                                    country = addressComponent.countryName;
                                    province = addressComponent.province;
                                    city = addressComponent.city;
                                    region = addressComponent.district;

                                    PrefManager.getInstance().setString("country", country);
                                    PrefManager.getInstance().setString("province", province);
                                    PrefManager.getInstance().setString("city", city);
                                    PrefManager.getInstance().setString("district", region);
                                }
                            }

                            // The login reply matters only for codes 10001, 10002 and 10033, which
                            // clear the login flag so message 3 later opens IPNumActivity instead
                            // of the main screen; any other code, an empty reply or bad JSON
                            // leaves the flag as it was.
                            IFLogin ifLogin = new IFLogin(number, countryCode, password, latitude,
                                    longitude, country, province, city, region);
                            String loginResult = ConnectUtil.getInstance().login(ifLogin);
                            if (!TextUtils.isEmpty(loginResult)) {
                                try {
                                    JSONObject loginObject = new JSONObject(loginResult);
                                    String loginCode = loginObject.optString("code");
                                    if (loginCode.equals("10001")) {
                                        PrefManager.getInstance().setBoolean("KEY_BOL_HASLOGIN", false);
                                    } else if (loginCode.equals("10002")) {
                                        PrefManager.getInstance().setBoolean("KEY_BOL_HASLOGIN", false);
                                    } else if (loginCode.equals("10033")) {
                                        PrefManager.getInstance().setBoolean("KEY_BOL_HASLOGIN", false);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            handler.sendEmptyMessage(0);
                        } else {
                            // Any other validation code leaves the stored login state untouched.
                            handler.sendEmptyMessage(0);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }

            } catch (JSONException e) {
                // A malformed validation response still advances to the ad step.
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Fetches the ad list on a worker thread and reports through handler: what 1 carries the first
     * ad or null when there is none, what 2 an error message.
     */
    private class AdFetchThread extends Thread {
        @Override
        public void run() {
            // The message is obtained up front so every branch fills the same object and the
            // single sendMessage at the end posts it.
            Message msg = handler.obtainMessage();
            String adStr = ConnectUtil.getInstance().getAdList("1", 1);
            try {
                // An empty response is reported as the network error string.
                if (TextUtils.isEmpty(adStr)) {
                    msg.what = 2;
                    msg.obj = getString(R.string.if_net_error);
                } else {
                    JSONObject toJson = new JSONObject(adStr);
                    String codes = toJson.optString("code", "");
                    String message = toJson.optString("msg", "");
                    if (codes.equals("0")) {

                        DatAd dat = null;
                        JSONArray data = toJson.optJSONArray("data");
                        if (data != null) {
                            // Math.min(1, length) limits the loop to the first entry; a missing or
                            // null entry leaves dat null, which the handler treats as no ad.
                            for (int i = 0; i < Math.min(1, data.length()); i++) {
                                JSONObject jsbte = data.optJSONObject(i);
                                if (jsbte == null) continue;
                                dat = new DatAd(jsbte.toString());
                            }
                        }

                        msg.what = 1;
                        msg.obj = dat;
                    } else {
                        // A non-zero code and its msg are turned into the error text by
                        // ConnectUtil.getErrorMessage.
                        String errMsg = ConnectUtil.getErrorMessage(codes, message);
                        msg.what = 2;
                        msg.obj = errMsg;
                    }
                }
            } catch (JSONException e) {
                // A parse failure is reported as what 2 with the resolve-fail text formatted
                // around the exception message.
                String errMsg = getString(R.string.connectutil_resolve_fail, e.getMessage());
                msg.what = 2;
                msg.obj = errMsg;
                e.printStackTrace();
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Static with a weak reference so queued and delayed messages do not keep a finished activity
     * alive; once the activity is collected, messages are dropped.
     */
    static class LaunchHandler extends Handler {

        WeakReference<LaunchActivity> activityRef;

        private LaunchHandler(LaunchActivity activity) {
            activityRef = new WeakReference<LaunchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LaunchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Extra delay before navigation; it stays 0 when the splash has already lasted 1500
            // ms.
            long showTime = 0;
            switch (msg.what) {
                case 0:
                    // Login step finished, so the ad fetch starts; it is created through the
                    // activity because AdFetchThread is an inner class.
                    activity.new AdFetchThread().start();
                    break;
                case 1:
                    // With an ad, the image is loaded with disk caching disabled from the URL
                    // resolved against the usResdomain preference, made clickable, and kept for a
                    // fixed 2000 ms regardless of elapsed time.
                    DatAd dat = (DatAd) msg.obj;
                    if (dat != null) {
                        com.imageloader.cache.DiskCache cache = AppUtil.createDiskCache();
                        cache.setCacheEnabled(false);
                        String usResdomain = PrefManager.getInstance().getString("usResdomain");
                        String adImgUrl = StringUtil.resolveUrl(dat.getAdImgUrl(), usResdomain);
                        ImageDownloader.getInstance().display(cache, activity.adImageView,
                                adImgUrl, null);
                        activity.adImageView.setOnClickListener(new LaunchAdClickListener(this,
                                dat, activity));
                        activity.endTime = System.currentTimeMillis();
                        activity.handler.sendEmptyMessageDelayed(3, 2000);
                    } else {
                        // No ad: wait out the rest of 1500 ms. Example: login and fetch took 400
                        // ms, so showTime = 1500 - 400 = 1100; if they took 1800 ms, showTime
                        // stays 0 and navigation is posted at once.
                        activity.endTime = System.currentTimeMillis();
                        if (activity.endTime - activity.startTime < 1500) {
                            showTime = 1500 - (activity.endTime - activity.startTime);
                        }
                        activity.handler.sendEmptyMessageDelayed(3, showTime);
                    }
                    break;
                case 2:
                    // A fetch error takes the same minimum-time path as the no-ad case.
                    activity.endTime = System.currentTimeMillis();
                    if (activity.endTime - activity.startTime < 1500) {
                        showTime = 1500 - (activity.endTime - activity.startTime);
                    }
                    activity.handler.sendEmptyMessageDelayed(3, showTime);
                    break;
                case 3:
                    // A stored welcome version below 5 sends the user to WelcomeActivity first;
                    // otherwise the login flag, possibly cleared by LoginCheckThread, picks
                    // NeonActivity, which also starts IMService, or IPNumActivity. Each path
                    // finishes this activity with the same exit animation.
                    int version = PrefManager.getInstance().getInt("lastest_show_welcome_version");
                    if (version < 5) {
                        activity.startActivity(new Intent(activity, WelcomeActivity.class));
                        activity.finish();
                        activity.overridePendingTransition(0, R.anim.filter_bottom_out);
                    } else {
                        if (PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN")) {
                            activity.startService(new Intent(activity, IMService.class));
                            activity.startActivity(new Intent(activity, NeonActivity.class));
                            activity.finish();
                            activity.overridePendingTransition(0, R.anim.filter_bottom_out);
                        } else {
                            activity.startActivity(new Intent(activity, IPNumActivity.class));
                            activity.finish();
                            activity.overridePendingTransition(0, R.anim.filter_bottom_out);
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    }
}
