/*
 * Hosts the app's main five-tab screen, where TabManager swaps one fragment per tab by detaching
 * and attaching it while the TabHost only shows empty placeholder views. Each onResume binds the
 * chat service and merges the live location from the position binder with the cached location in
 * preferences. It then queues a background login on a single-thread executor, starts a
 * system-configuration load and may show an announcement or rating dialog. Broadcast receivers
 * switch tabs and refresh the message badge, and handlePush turns a stored push or link payload
 * into the matching screen. Work done off the main thread reaches the UI through UiHandler
 * messages.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.model.IFLogin;
import com.obvetro.socialgram.model.PicHandle;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.service.IMService;
import com.obvetro.socialgram.service.PositionService;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.utils.WeakCache;
import com.obvetro.socialgram.utils.heartbeat.HeartBeatClient;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.WarningDialog;
import com.obvetro.socialgram.widget.audio.AudioPlayer;
import com.obvetro.socialgram.widget.gsy.GSYVideoPlayer;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings ("deprecation")
public class NeonActivity extends BaseFragmentActivity
{
	// Broadcast action that TabChangeReceiver handles by switching to the tab whose tag is in the
	// "tabid" extra. The tag "tab3" instead clicks the filter layout.
	public static final String ACTION_CHANGE_TAB = NeonActivity.class.getName() + ".ACTION_CHANGE_TAB";
	// Last created instance, set in onCreate and cleared by closeActivity. Static helpers such as
	// closeActivity act on it.
	private static NeonActivity      sInstance;
	private        UiHandler         uiHandler;                                  //ui更新handler
	TabHost          tabHost;
	TabManager       tabManager;
	private        RelativeLayout filterLayout;
	ImageView      filterIcon;
	ScaleAnimation scaleAnimation;
	// Null until the position service connection supplies it. onResume reads it only when it is
	// non-null, and onDestroy clears it.
	PositionService.LocationBinder locationBinder;
	IMService.IMBinder imBinder;
	/** True while the bindService call from onResume holds a binding. */
	private boolean imBound;
	private TabChangeReceiver sysReceiver;
	private TabChangeReceiver actionReceiver;
	ExecutorService  executor;
	private AudioManager       audioManager;

	ImageView             tab1;
	ImageView             tab2;
	ImageView             tab4;
	ImageView             tab5;
	private TextView      tv_badge;
	// Bound once in onCreate and unbound in onDestroy, so the position binding lasts for the whole
	// activity lifetime.
	private ServiceConnection positionConnection = new NeonLocationConnection(this);
	// Unlike the position connection, this one is bound on every onResume and released in onStop
	// or onDestroy, guarded by imBound.
	private ServiceConnection imConnection = new NeonIMConnection(this);

	public static NeonActivity getInstance()
	{
		return sInstance;
	}

	public PositionService.LocationBinder getLocationBinder()
	{
		return locationBinder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neon);

		// The handler must exist before anything posts results to it, including LoginThread and
		// onActivityResult.
		uiHandler = new UiHandler(this);
		sInstance = this;
		// A single thread runs LoginThread tasks one at a time in submission order, so logins
		// queued by repeated resumes never overlap. onDestroy shuts it down.
		executor = Executors.newSingleThreadExecutor();
		//初始化音量,按音量键用
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		//初始化动画
		scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// A 100 ms bounce from 80% to full size around the view centre, played once.
		scaleAnimation.setInterpolator(new BounceInterpolator());
		scaleAnimation.setRepeatCount(0);
		scaleAnimation.setDuration(100);

		sysReceiver = new TabChangeReceiver();
		IntentFilter tabChangeFilter = new IntentFilter(BaseService.ACTION_NEED_UPDATE);
		// The lowest priority makes this receiver run after higher-priority receivers of an
		// ordered update broadcast.
		tabChangeFilter.setPriority(-1000);
		//注册优先级低的广播
		getApplicationContext().registerReceiver(sysReceiver, tabChangeFilter);
		actionReceiver = new TabChangeReceiver();
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction(BaseService.ACTION_LOAD_SYS_SUC);
		actionFilter.addAction(ACTION_CHANGE_TAB);
		actionFilter.addAction(HeartBeatClient.ACTION_RECEIVE_NEW_MSG);
		actionFilter.addAction(BaseService.ACTION_LOAD_NEWMSG_SUC);
		actionFilter.addAction(SysMSGFragment.ACTION_REMOVE_NEW_MSG);
		actionFilter.addAction(ChatsFragment.removeNewImAction);
		getApplicationContext().registerReceiver(actionReceiver, actionFilter);
		//绑定定位服务
		bindService(new Intent(this, PositionService.class), positionConnection, Context.BIND_AUTO_CREATE);
		//初始化五个tabs
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before any tab is added, because the TabHost is found by id and not
		// created by a TabActivity.
		tabHost.setup();

		tabManager = new TabManager(this, tabHost, R.id.realtabcontent);
		tabManager.addTab(tabHost.newTabSpec("tab1").setIndicator(createTabView("tab1")), CardFragment.class, null);
		tabManager.addTab(tabHost.newTabSpec("tab2").setIndicator(createTabView("tab2")), ProbeFragment.class, null);
		// The middle tab has no fragment class, so showTab("tab3") returns without committing
		// anything and the current fragment stays. bindTabClicks also hides this tab's indicator.
		tabManager.addTab(tabHost.newTabSpec("tab3").setIndicator(createTabView("tab3")), null, null);
		// Given a non-null empty Bundle so that later showTabWithArgs calls can merge new
		// arguments into this fragment's existing ones.
		tabManager.addTab(tabHost.newTabSpec("tab4").setIndicator(createTabView("tab4")), ChaAndFriFragment.class, new Bundle());
		tabManager.addTab(tabHost.newTabSpec("tab5").setIndicator(createTabView("tab5")), PersonalFragment.class, null);

		// Restores the tab saved in onPause, falling back to "tab1" when nothing is stored.
		String lastTag = PrefManager.getInstance().getString("KEY_STR_LASTTAB");
		if (TextUtils.isEmpty(lastTag))
		{
			lastTag = "tab1";
		}
		// Both calls are needed: the TabHost only moves its selection and dummy content, while
		// showTab attaches the real fragment.
		tabHost.setCurrentTabByTag(lastTag);
		tabManager.showTab(lastTag);
		tabManager.bindTabClicks();

		// Runs after the preference-based choice, so a tab saved in the instance state wins over
		// the stored last tab.
		if (savedInstanceState != null)
		{
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
			tabManager.showTab(savedInstanceState.getString("tab"));
		}
		filterLayout = (RelativeLayout) findViewById(R.id.rl_filter);
		filterIcon = (ImageView) findViewById(R.id.iv_filter);
		filterLayout.setOnClickListener(new NeonFilterClickListener(this));
		//渠道与首发时间检测，结果未使用
		MyApplication app = MyApplication.getInstance();
		String sfChanneled = app.getMetaDataString("SFChannel");
		DateUtils.parseDate(app.getMetaDataString("SFTime"), "yyyy-MM-dd");
		String marketSourceStr = app.getMetaDataString("InstallChannel");

		if (!TextUtils.isEmpty(marketSourceStr) && marketSourceStr.equals("\u767e\u5ea6") && !TextUtils.isEmpty(sfChanneled)
				&& marketSourceStr.equals(sfChanneled))
		{
			System.currentTimeMillis();
		}
		if (!TextUtils.isEmpty(marketSourceStr) && marketSourceStr.equals("360") && !TextUtils.isEmpty(sfChanneled)
				&& marketSourceStr.equals(sfChanneled))
		{
			System.currentTimeMillis();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// bindService returns whether a binding was made. imBound records it so that onStop and
		// onDestroy unbind only what this call bound.
		imBound = bindService(new Intent(this, IMService.class), imConnection, Context.BIND_AUTO_CREATE);
		// Uses sInstance, which onCreate set to this activity, and clears expired cache entries on
		// every resume.
		DBAdapter adapter = new DBAdapter(sInstance);
		adapter.clearExpiredCache();

		// Cached values come first. Coordinates are stored as floats, so they come back with float
		// precision.
		double resultLat = PrefManager.getInstance().getFloat("lat");
		double resultLon = PrefManager.getInstance().getFloat("lon");
		String resultCountry = PrefManager.getInstance().getString("country");
		String resultProvince = PrefManager.getInstance().getString("province");
		String resultCity = PrefManager.getInstance().getString("city");
		String resultDistrict = PrefManager.getInstance().getString("district");
		// When the binder is available, a current fix or geocode result replaces the cached value
		// and is written back to preferences for the next resume.
		if (locationBinder != null)
		{
			BDLocation location = locationBinder.getLocation();
			if (location != null)
			{
				//有定位对象,就以定位对象的为准
				resultLat = location.getLatitude();
				resultLon = location.getLongitude();
				PrefManager.getInstance().setFloat("lat", (float) resultLat);
				PrefManager.getInstance().setFloat("lon", (float) resultLon);
			}

			ReverseGeoCodeResult geo = locationBinder.getGeoResult();
			if (geo != null)
			{
				//有地址对象,就以地址对象为准
				ReverseGeoCodeResult.AddressComponent addr = geo.getAddressDetail();
				// All four address fields come from one geocode result, so they are never mixed
				// with cached values from another lookup.
				resultCountry = addr.countryName;
				resultProvince = addr.province;
				resultCity = addr.city;
				resultDistrict = addr.district;
				PrefManager.getInstance().setString("country", resultCountry);
				PrefManager.getInstance().setString("province", resultProvince);
				PrefManager.getInstance().setString("city", resultCity);
				PrefManager.getInstance().setString("district", resultDistrict);
			}
		}

		// The location values are copied into the task now, so later preference changes do not
		// affect this login attempt.
		executor.execute(new LoginThread(resultLat, resultLon, resultCountry, resultProvince, resultCity, resultDistrict));


		//无论登陆是否成功，都要加载系统配置
		Intent intent = new Intent(this, BaseService.class);
		// Asks BaseService for load type 3 only, passed as a list in the "loadType" extra.
		ArrayList<Integer> loadTypes = new ArrayList<>();
		loadTypes.add(3);
		intent.putExtra("loadType", loadTypes);
		startService(intent);

		// Checked on every resume. notifyUser itself makes sure each announcement or rating prompt
		// is shown at most once per period.
		notifyUser(this);
	}

	// Extends Thread but is only handed to the single-thread executor, which calls run() directly.
	// Its work therefore runs serially with other queued logins.
	public class LoginThread extends Thread
	{
		//需要将定位信息传进来
		private double lat;
		private double lon;
		private String resultCountry   = "";
		private String resultProvince  = "";
		private String resultCitycity  = "";
		private String resultDistrict = "";

		public LoginThread(double lat, double lon, String resultCountry, String resultProvince, String resultCitycity, String resultDistrict)
		{
			this.lat = lat;
			this.lon = lon;
			this.resultCountry = resultCountry;
			this.resultProvince = resultProvince;
			this.resultCitycity = resultCitycity;
			this.resultDistrict = resultDistrict;
		}

		@Override
		public void run()
		{
			super.run();
			// All locking on this string literal share one monitor, since equal string literals
			// are interned to one object.
			synchronized ("lock_login")
			{
				//判断时候需要后台登录
				if (PrefManager.getInstance().getBoolean("KEY_BOL_BG_LOGIN"))
				{
					// A login is sent only when onStop set KEY_BOL_BG_LOGIN, i.e. after the app
					// went to the background. Otherwise the pending push and title are handled
					// straight away.
					String number = PrefManager.getInstance().getString("number");
					String countryCode = PrefManager.getInstance().getString("countryCode");
					String password = PrefManager.getInstance().getString("password");
					IFLogin ifLogin = new IFLogin(number, countryCode, password, lat, lon, resultCountry, resultProvince, resultCitycity, resultDistrict);
					String loginRes = ConnectUtil.getInstance().login(ifLogin);
					// An empty response leaves the login state untouched and skips push handling
					// entirely.
					if (!TextUtils.isEmpty(loginRes))
					{
						try
						{
							JSONObject loginJson = new JSONObject(loginRes);
							String code = loginJson.optString("code");
							// Code "0" is a success, so pending push data and a pending title are
							// processed just as when no login was needed.
							if (code.equals("0"))
							{
								handlePush(NeonActivity.this);
								showPendingTitle(NeonActivity.this);
							} else if (code.equals("10001"))
							{
								//打开忘记密码界面，显示提示
								PrefManager.getInstance().setBoolean("KEY_BOL_HASLOGIN", false);
								// Codes 10001, 10002, 10009 and 10033 all log the user out the
								// same way, differing only in the notice text. They open
								// FindPSWActivity with type 5, unset the MiPush alias, then finish
								// this activity.
								Intent findPWD = new Intent(NeonActivity.this, FindPSWActivity.class);
								findPWD.putExtra("type", 5);
								findPWD.putExtra("notice", getString(R.string.neon_wrong_psw));
								NeonActivity.this.startActivity(findPWD);
								//注销小米推送
								if (PrefManager.getInstance().getBoolean("useXiaomi"))
								{
									long id = PrefManager.getInstance().getLong("userId");
									// -1 is treated as "no stored user", so there is no alias to
									// unset.
									if (id != -1)
									{
										MiPushClient.unsetAlias(MyApplication.getAppContext(), String.valueOf(id), null);
									}
								}
								// Called from the executor thread. It finishes the activity and
								// clears sInstance, so later getInstance calls return null.
								closeActivity();
							} else if (code.equals("10002"))
							{
								//打开忘记密码界面，显示提示
								PrefManager.getInstance().setBoolean("KEY_BOL_HASLOGIN", false);
								Intent findPWD = new Intent(NeonActivity.this, FindPSWActivity.class);
								findPWD.putExtra("type", 5);
								findPWD.putExtra("notice", getString(R.string.neon_account_locked));
								NeonActivity.this.startActivity(findPWD);
								if (PrefManager.getInstance().getBoolean("useXiaomi"))
								{
									long id = PrefManager.getInstance().getLong("userId");
									if (id != -1)
									{
										MiPushClient.unsetAlias(MyApplication.getAppContext(), String.valueOf(id), null);
									}
								}
								closeActivity();
							} else if (code.equals("10009"))
							{
								//打开忘记密码界面，显示提示
								PrefManager.getInstance().setBoolean("KEY_BOL_HASLOGIN", false);
								Intent findPWD = new Intent(NeonActivity.this, FindPSWActivity.class);
								findPWD.putExtra("type", 5);
								findPWD.putExtra("notice", getString(R.string.neon_token_invalid));
								NeonActivity.this.startActivity(findPWD);
								if (PrefManager.getInstance().getBoolean("useXiaomi"))
								{
									long id = PrefManager.getInstance().getLong("userId");
									if (id != -1)
									{
										MiPushClient.unsetAlias(MyApplication.getAppContext(), String.valueOf(id), null);
									}
								}
								closeActivity();
							}else if (code.equals("10033"))
							{
								//打开忘记密码界面，显示提示
								PrefManager.getInstance().setBoolean("KEY_BOL_HASLOGIN", false);
								Intent findPWD = new Intent(NeonActivity.this, FindPSWActivity.class);
								findPWD.putExtra("type", 5);
								findPWD.putExtra("notice", getString(R.string.neon_token_invalid));
								NeonActivity.this.startActivity(findPWD);
								if (PrefManager.getInstance().getBoolean("useXiaomi"))
								{
									long id = PrefManager.getInstance().getLong("userId");
									if (id != -1)
									{
										MiPushClient.unsetAlias(MyApplication.getAppContext(), String.valueOf(id), null);
									}
								}
								closeActivity();
							} else
							{
								// Any other non-empty code leaves the user logged in and only
								// affects the IM binder when one is bound.
								if (imBinder != null && !imBinder.isConnected())
								{
									imBinder.disconnect();
								}
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				} else
				{
					handlePush(NeonActivity.this);
					showPendingTitle(NeonActivity.this);
				}
			}

		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Remembering the current tag here lets onCreate reopen the same tab the next time the
		// activity is created.
		if (tabHost != null)
		{
			String currTag = tabHost.getCurrentTabTag();
			PrefManager.getInstance().setString("KEY_STR_LASTTAB", currTag);
		}

	}

	// Does nothing when no instance is registered, so repeated calls are harmless.
	public static void closeActivity()
	{if (getInstance() != null)
		{
			getInstance().finish();
			sInstance = null;
		}
	}


	// Returns true only when both title and level were stored and a dialog was queued. Otherwise
	// it returns false and leaves the stored values as they are.
	public static boolean showPendingTitle(Activity activity)
	{
		synchronized ("KEY_STR_NEW_TITLE")
		{
			String titleContent = PrefManager.getInstance().getString("KEY_STR_NEW_TITLE");
			String levelContent = PrefManager.getInstance().getString("KEY_STR_NEW_LEVEL");
			if (!TextUtils.isEmpty(titleContent) && !TextUtils.isEmpty(levelContent))
			{
				// Both keys are cleared before the dialog is posted, so a concurrent or later call
				// finds them empty and the dialog appears once.
				PrefManager.getInstance().setString("KEY_STR_NEW_TITLE", "");
				PrefManager.getInstance().setString("KEY_STR_NEW_LEVEL", "");
				// Posted to the UI thread because callers such as LoginThread run on a worker
				// thread.
				activity.runOnUiThread(new ShowDialogTask(activity, titleContent, levelContent));
				return true;
			} else
			{
				return false;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1 is handled. Any other code just reaches the superclass.
		switch (requestCode)
		{
			case 1:
				if (resultCode == RESULT_OK)
				{
					if (data != null)
					{
						// Acts only when the returned Intent has "enterWo" true. A cancelled
						// result or missing data is ignored.
						boolean toPersonal = data.getBooleanExtra("enterWo", false);
						if (toPersonal)
						{
							boolean isVideo = data.getBooleanExtra("isVideo", false);
							Serializable videoData = data.getSerializableExtra("data");
							Serializable picData = data.getSerializableExtra("data");
							// The publish broadcast is sent only if PersonalFragment currently has
							// an instance. The tab switch and progress messages happen either way.
							if (PersonalFragment.getInstance() != null)
							{
								Intent publishIntent = new Intent(PersonalFragment.ACTION_BEGIN_PUBLISH);
								if (isVideo)
								{
									publishIntent.putExtra("data",videoData);
								} else
								{
									publishIntent.putExtra("data", picData);
								}
								publishIntent.putExtra("isVideo", isVideo);
								sendBroadcast(publishIntent);
							}
							// Switching to "tab5" only when it is not current avoids a no-op
							// fragment transaction.
							if (!tabHost.getCurrentTabTag().equals("tab5"))
							{
								tabHost.setCurrentTabByTag("tab5");
								tabManager.showTab("tab5");
							}
							//展示进度条
							Message message = uiHandler.obtainMessage();
							message.what = 0;
							// Defaults to 1 when the payload is neither a VideoHandle nor a
							// PicHandle.
							int ispublic = 1;
							if (videoData != null && videoData instanceof VideoHandle)
							{
								ispublic = ((VideoHandle) videoData).getIsPublic();
							} else if (picData != null && picData instanceof PicHandle)
							{
								ispublic = ((PicHandle) picData).getIsPublic();
							}
							message.obj = ispublic;
							// The first progress broadcast is delayed 1000 ms. UiHandler then
							// repeats it, giving five broadcasts in all.
							uiHandler.sendMessageDelayed(message, 1000);
						}
					}
				}
				break;
		}
	}

	//按返回键时回到桌面，而不是退出activity
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean result;
		// Only the first ACTION_DOWN of a back press is intercepted. Key repeats and the matching
		// ACTION_UP fall through to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
		{
			// Launching the home screen puts the task in the background, so this activity and its
			// bindings stay alive.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			// Returns false even though the event was acted on, and the superclass never sees this
			// back press.
			return false;
		} else
		{
			int keyCode = event.getKeyCode();
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		//应用不在前台时停止聊天服务
		if (!MyApplication.isAppForeground(this))
		{
			// Unbinds only if onResume's bind succeeded. This prevents unbinding a connection that
			// was never registered.
			if (imBound)
			{
				unbindService(imConnection);
				imBound = false;
				imBinder = null;
			}
			stopService(new Intent(this, IMService.class));
			// Makes the next onResume's LoginThread perform a full login with the stored
			// credentials.
			PrefManager.getInstance().setBoolean("KEY_BOL_BG_LOGIN", true);
		}
	}

	// Builds the indicator view for one tab tag. Icon and text change with the selected state, and
	// any tag other than the four listed keeps empty text and no icon.
	private View createTabView(String tabId)
	{
		View view = View.inflate(this, R.layout.tab, null);
		TextView tv_tab = (TextView) view.findViewById(R.id.tv_tab);
		TextView countView = (TextView) view.findViewById(R.id.tv_newMSGHint);
		// Hidden by default. Only "tab4" turns it back on and keeps it as tv_badge.
		countView.setVisibility(View.GONE);
		tv_tab.setTextColor(ImageUtils.createColorStateList(-7763575, VersionCompat.getColorRes(R.color.probe_line_color),
				android.R.attr.state_selected));
		String str = "";

		if (tabId.equals("tab1"))
		{
			str = getString(R.string.neon_near);
			StateListDrawable neon_stateListDrawable =
					ImageUtils.createImageStateDrawable(-10066330, 0, R.drawable.neon_near, R.drawable.neon_near_select,
							android.R.attr.state_selected);
			tab1 = (ImageView) view.findViewById(R.id.iv_tab);
			tab1.setImageDrawable(neon_stateListDrawable);
		} else if (tabId.equals("tab2"))
		{
			str = getString(R.string.neon_rec);
			StateListDrawable neon_stateListDrawable =
					ImageUtils.createImageStateDrawable(-10066330, 0, R.drawable.neon_rec, R.drawable.neon_rec_select,
							android.R.attr.state_selected);
			tab2 = (ImageView) view.findViewById(R.id.iv_tab);
			tab2.setImageDrawable(neon_stateListDrawable);
		} else if (tabId.equals("tab4"))
		{
			str = getString(R.string.neon_msg);
			StateListDrawable neon_stateListDrawable =
					ImageUtils.createImageStateDrawable(-10066330, 0, R.drawable.neon_msg, R.drawable.neon_msg_select,
							android.R.attr.state_selected);
			tab4 = (ImageView) view.findViewById(R.id.iv_tab);
			tab4.setImageDrawable(neon_stateListDrawable);
			// tv_badge stays null until "tab4" is built, and refreshBadge does nothing while it is
			// null.
			tv_badge = countView;
			tv_badge.setVisibility(View.VISIBLE);
			refreshBadge();

		} else if (tabId.equals("tab5"))
		{
			str = getString(R.string.neon_self);
			StateListDrawable neon_stateListDrawable =
					ImageUtils.createImageStateDrawable(-10066330, 0, R.drawable.neon_personal, R.drawable.neon_personal_selct,
							android.R.attr.state_selected);
			tab5 = (ImageView) view.findViewById(R.id.iv_tab);
			tab5.setImageDrawable(neon_stateListDrawable);
		}
		tv_tab.setText(str);
		// Text is 9 dip on high-density screens and 11 dip otherwise.
		tv_tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.isHighDpi() ? 9 : 11);

		return view;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Read back in onCreate, where it overrides the tab stored in preferences.
		outState.putString("tab", tabHost.getCurrentTabTag());
	}


	// 手动把tabhost切换到某个tab
	public void switchTab(String tabTag, Bundle args)
	{
		// Ignored before onCreate has built the tabs. Args are stored on the tab even when it is
		// already showing.
		if (tabManager != null && tabHost != null)
		{
			tabHost.setCurrentTabByTag(tabTag);
			tabManager.showTabWithArgs(tabTag, args);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases shared audio and video players before the bindings and receivers go away.
		AudioPlayer.release();
		GSYVideoPlayer.releaseAllVideos();
		executor.shutdown();
		// Pairs with the unconditional bind in onCreate.
		unbindService(positionConnection);
		locationBinder = null;
		if (imBound)
		{
			unbindService(imConnection);
			imBound = false;
			imBinder = null;
		}
		// The IM service is stopped even when onStop already stopped it.
		stopService(new Intent(this, IMService.class));
		if (sysReceiver != null)
		{
			getApplicationContext().unregisterReceiver(sysReceiver);
			sysReceiver = null;
		}
		if (actionReceiver != null)
		{
			getApplicationContext().unregisterReceiver(actionReceiver);
			actionReceiver = null;
		}
		// Releases the bitmaps of the filter icon and the four visible tab icons. The hidden
		// middle tab has none.
		ImageUtils.recycleImageViewBitmap(filterIcon);
		ImageUtils.recycleImageViewBitmap(tab4);
		ImageUtils.recycleImageViewBitmap(tab1);
		ImageUtils.recycleImageViewBitmap(tab2);
		ImageUtils.recycleImageViewBitmap(tab5);
	}

	// Reads one pending payload, first "mipush" and, only when that is empty, "KEY_STR_URL_DATA".
	// It opens the matching screen, and each entry is removed only on the branch that uses it.
	public static void handlePush(Activity activity)
	{
		synchronized (StringUtil.SYN_MIPUSH_KEY)
		{
			//处理点击通知栏回到app的带参数的通知：重点是通知栏上的按钮特有参数
			try
			{
				// A malformed JSON value throws before any remove, so the same entry is parsed
				// again on every later call.
				String pushStr = PrefManager.getInstance().getString("mipush");
				Logger2.info(Logger2.logTag, "NeonActivity--handlePush--push:" + pushStr);
				if (!TextUtils.isEmpty(pushStr))
				{
					JSONObject pushJson = new JSONObject(pushStr);
					int type = pushJson.optInt("type");
					switch (type)
					{
						// Type 1 is removed whether or not a URL was found and whether or not the
						// user is logged in.
						case 1:
							//活动消息
							String rActivityUrl = StringUtil.resolveUrl(JsonUtils.getStringOrEmpty(pushJson, "url"), "");
							if (!TextUtils.isEmpty(rActivityUrl))
							{
								Intent web = new Intent(activity, ThirdPartyActivity.class);
								web.putExtra("url", rActivityUrl);
								activity.startActivity(web);
								activity.overridePendingTransition(0, 0);
							}
							PrefManager.getInstance().remove("mipush");
							break;
						case 2:
							// Types 2 to 6 need a logged-in user. When logged out the entry stays
							// stored, so a later call after login can act on it.
							if (PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN"))
							{
								Intent intent = new Intent(activity, PostDetailActivity.class);
								long userId = pushJson.optLong("momentUserId");
								String momentId = JsonUtils.getStringOrEmpty(pushJson, "momentId");
								int mediaType = pushJson.optInt("mediaType");
								String location = JsonUtils.getStringOrEmpty(pushJson, "location");
								int isVip = pushJson.optInt("isVip");
								List<Long> atSomeOneList = new ArrayList<>();
								// Entries that cannot be read as a number become -1 and are
								// dropped. ["12","x",34] gives [12, 34].
								JSONArray contentArray = pushJson.optJSONArray("atSomeOneList");
								if (contentArray != null)
								{
									for (int i = 0; i < contentArray.length(); i++)
									{
										Long atUserId = contentArray.optLong(i, -1);
										if (atUserId != -1)
										{
											atSomeOneList.add(atUserId);
										}
									}
								}
								// mediaType defaults to 0 and likeMe to 1 when the keys are
								// absent.
								int likeMe = pushJson.optInt("likeMe", 1);
								ArrayList<DatTimeLine> list = new ArrayList<>();
								DatTimeLine timeLine = new DatTimeLine(momentId, userId, location, mediaType, isVip, atSomeOneList, likeMe);
								list.add(timeLine);
								// The detail screen reads this one-entry list from WeakCache, and
								// position 0 points at that single entry.
								WeakCache.getInstance().put("DatTimeLine", list);
								intent.putExtra("position", 0);
								intent.putExtra("hasMore", false);
								intent.putExtra("launch", 4);
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
								PrefManager.getInstance().remove("mipush");
							}
							break;
						case 3:
							if (PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN"))
							{
								activity.startActivity(new Intent(activity, LikeMeActivity.class));
								activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
								PrefManager.getInstance().remove("mipush");
							}
							break;
						case 4:
							if (PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN"))
							{
								if (activity instanceof NeonActivity)
								{
									// Only a NeonActivity caller can select a tab, but the entry
									// is removed for any logged-in caller.
									activity.runOnUiThread(new SelectTabZeroRunnable(activity));
								}
								PrefManager.getInstance().remove("mipush");
							}
							break;
						case 5:
							if (PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN"))
							{
								if (activity instanceof NeonActivity)
								{
									activity.runOnUiThread(new SelectTabTwoRunnable(activity));
								}
								PrefManager.getInstance().remove("mipush");
							}
							break;
						case 6:
							//查看类型推送
							if (PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN"))
							{
								activity.startActivity(new Intent(activity, InOutActivity.class));
								activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
								PrefManager.getInstance().remove("mipush");
							}
							break;
						case 7:
							// Type 7 is simply discarded.
							PrefManager.getInstance().remove("mipush");
							break;
						// Unknown types are neither acted on nor removed.
						default:
							break;
					}
				} else
				{
					//处理潜在的url跳转
					String potentialUrl = PrefManager.getInstance().getString("KEY_STR_URL_DATA");
					// This fallback runs only when no push payload is stored.
					if (!TextUtils.isEmpty(potentialUrl))
					{
						JSONObject jsonObject = new JSONObject(potentialUrl);
						int type = jsonObject.optInt("type");
						switch (type)
						{
							// For link data, a logged-out user gets a warning toast and the entry
							// stays for later.
							case 1:
								if (PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN"))
								{
									long targetId = jsonObject.optLong("userId");
									Intent chat = new Intent(activity, OtherInfoActivity.class);
									chat.putExtra("fid", targetId);
									activity.startActivity(chat);
									activity.overridePendingTransition(0, 0);
									PrefManager.getInstance().remove("KEY_STR_URL_DATA");
								} else
								{
									ToastUtils.showWarning(activity.getString(R.string.customtoast_see_user));
								}
								break;
							case 2:
								//重要:h5跳转
								if (PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN"))
								{
									Intent intent = new Intent(activity, PostDetailActivity.class);
									long userId = jsonObject.optLong("userId");
									String momentId = JsonUtils.getStringOrEmpty(jsonObject, "momentId");
									// Unlike the push variant, mediaType defaults to 1 here, and
									// isVip defaults to 0 in both.
									int mediaType = jsonObject.optInt("mediaType", 1);
									String location = JsonUtils.getStringOrEmpty(jsonObject, "location");
									int isVip = jsonObject.optInt("isVip", 0);
									List<Long> atSomeOneList = new ArrayList<>();
									JSONArray contentArray = jsonObject.optJSONArray("atSomeOneList");
									if (contentArray != null)
									{
										for (int i = 0; i < contentArray.length(); i++)
										{
											Long atUserId = contentArray.optLong(i, -1);
											if (atUserId != -1)
											{
												atSomeOneList.add(atUserId);
											}
										}
									}
									int likeMe = jsonObject.optInt("likeMe", 1);
									ArrayList<DatTimeLine> list = new ArrayList<>();
									DatTimeLine timeLine = new DatTimeLine(momentId, userId, location, mediaType, isVip, atSomeOneList, likeMe);
									list.add(timeLine);
									WeakCache.getInstance().put("DatTimeLine", list);
									intent.putExtra("position", 0);
									intent.putExtra("hasMore", false);
									intent.putExtra("launch", 4);
									activity.startActivity(intent);
									activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
									PrefManager.getInstance().remove("KEY_STR_URL_DATA");
								} else
								{
									ToastUtils.showWarning(activity.getString(R.string.customtoast_see_moment));
								}
								break;
							default:
								break;
						}
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true marks the volume keys as consumed, so the system's own volume handling
		// does not run as well.
		boolean result = true;
		//activity监听实体按键的方式(活动优先级高)
		//需要处理音量键--不需要处理返回键
		switch (keyCode)
		{
			// Volume keys always adjust the music stream, showing the volume UI and playing a
			// feedback sound.
			case KeyEvent.KEYCODE_VOLUME_UP:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	// Maps each tab tag to a TabInfo2 and keeps at most one of those fragments attached, tracked
	// by currentTab.
	class TabManager
	{
		final NeonActivity hostActivity;
		final TabHost tabHost;
		private final int containerId;
		/**
		 * Tags must be unique, since a second addTab with the same tag replaces the first entry.
		 */
		final HashMap<String, TabInfo2> tabsByTag = new HashMap<String, TabInfo2>();
		private TabInfo2 currentTab;

		private TabManager(NeonActivity activity, TabHost tabHost, int containerId)
		{
			this.hostActivity = activity;
			this.tabHost = tabHost;
			this.containerId = containerId;
		}

		// 注意：一个tab一个fragment唯一对应
		public void addTab(TabHost.TabSpec tabSpec, Class<?> target, Bundle args)
		{
			// TabHost将会在相关的标签被按下的时候显示一个虚拟内容视图。
			// 如果我们不提供相应的虚拟View，那么TabHost会抛出异常。
			// 但是我们可以返回一个空内容的虚拟view。
			tabSpec.setContent(new TabContentFactory(hostActivity));
			// The tab tag doubles as the fragment tag, which lets a fragment restored by the
			// FragmentManager be found again.
			String tag = tabSpec.getTag();
			TabInfo2 info = new TabInfo2(tag, target, args);

			// 检查fragment对象是否有存在的，有则分离它
			info.fragment = hostActivity.getSupportFragmentManager().findFragmentByTag(tag);
			// A restored fragment that is still attached is detached, so only showTab decides
			// which fragment is visible.
			if (info.fragment != null && !info.fragment.isDetached())
			{
				FragmentTransaction ft = hostActivity.getSupportFragmentManager().beginTransaction();
				ft.detach(info.fragment);
				ft.commit();
			}
			tabsByTag.put(tag, info);
			tabHost.addTab(tabSpec);
		}

		public void bindTabClicks()
		{
			TabWidget tabWidget = tabHost.getTabWidget();
			// Expects the five indicators added in onCreate. Index 2 is the hidden centre tab.
			int count = tabWidget.getChildCount();
			for (int i = 0; i < count; i++)
			{
				View tabView = tabWidget.getChildTabViewAt(i);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				if (i == 2)
				{
					// The centre tab's weight comes from a string resource. For a value of 0.2,
					// each of the other four gets (1 - 0.2) / 4 = 0.2.
					params.weight = Float.parseFloat(hostActivity.getResources().getString(R.string.neon_center_tab_weight));
					tabView.setVisibility(View.INVISIBLE);
				} else
				{
					float diff = 1 - Float.parseFloat(hostActivity.getResources().getString(R.string.neon_center_tab_weight));
					params.weight = diff / 4;
				}
				// Each indicator's view id becomes its index, which lets one TabClickListener tell
				// the tabs apart.
				tabView.setId(i);
				tabView.setOnClickListener(new TabClickListener(this));
			}
		}

		// 切换tab只会detach/attach Fragment，并且都被保存在HostActivity中
		public void showTabWithArgs(String tag, Bundle args)
		{
			TabInfo2 newTab = tabsByTag.get(tag);
			// Replaces the stored arguments. When this tab is already current, showTab does
			// nothing, so they are merged only on the next switch to it.
			newTab.arguments = args;
			showTab(tag);
		}


		public void showTab(String tag)
		{
			TabInfo2 newTab = tabsByTag.get(tag);
			// Selecting the current tab is a no-op, and so is an unknown tag when no tab is
			// current.
			if (currentTab != newTab)
			{
				//获取事务
				FragmentTransaction ft = hostActivity.getSupportFragmentManager().beginTransaction();

				// Detaching keeps the fragment and its state in the FragmentManager, so switching
				// back attaches the same instance.
				if (currentTab != null && currentTab.fragment != null)
				{
					// makes its UI hidden
					// without destroying it.
					ft.detach(currentTab.fragment);
				}

				if (newTab != null)
				{
					if (newTab.fragment == null)
					{
						if (newTab.contentClass == null)
						{
							// Returning here drops the pending transaction uncommitted, so the old
							// fragment stays attached and currentTab keeps its value.
							return;
						}
						// 首次切换到该tab时创建fragment
						newTab.fragment = Fragment.instantiate(hostActivity, newTab.contentClass.getName(), newTab.arguments);
						// Added under the tab tag, so addTab can find it after the activity is
						// recreated.
						ft.add(containerId, newTab.fragment, newTab.tag);
					} else
					{
						// 附加之前绑定fragment时准备好的对象
						Bundle oldArgs = newTab.fragment.getArguments();
						// New arguments are merged into the fragment's existing Bundle only when
						// both exist. A fragment created without arguments never receives later
						// ones.
						if (oldArgs != null && newTab.arguments != null)
						{
							oldArgs.putAll(newTab.arguments);
						}
						ft.attach(newTab.fragment);
					}
				}
				currentTab = newTab;
				// A finishing activity gets no commit. The pending transactions are still flushed,
				// so in that case there is nothing to execute.
				if (!NeonActivity.this.isFinishing())
				{
					ft.commitAllowingStateLoss();
				}
				// Runs the commit right away, so the fragment is attached before showTab returns.
				hostActivity.getSupportFragmentManager().executePendingTransactions();
			}
		}

		// TabContent --一个fragment对应一个tabcontent
		private class TabContentFactory implements TabHost.TabContentFactory
		{
			private final Context context;

			public TabContentFactory(Context context)
			{
				this.context = context;
			}

			@Override
			public View createTabContent(String tag)
			{
				// A zero-size placeholder. The TabHost needs some content view per tab, while the
				// real UI lives in the fragment container.
				View v = new View(context);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		/**
		 * 用于保存tab用到的内部类，fragment本身需要tag，所以绑定在了tab中
		 *
		 */
		final class TabInfo2
		{
			/**
			 * Also used as the fragment tag when the fragment is first added.
			 */
			private final String tag;
			private final Class<?> contentClass;
			/**
			 * Null until the tab is first shown or a restored fragment is found in addTab.
			 */
			Fragment fragment;
			private Bundle arguments;

			TabInfo2(String _tag, Class<?> fragmentClass, Bundle args)
			{
				tag = _tag;
				contentClass = fragmentClass;
				arguments = args;
			}
		}

	}

	// One class serves both registrations. The system update action arrives only through the
	// low-priority sysReceiver, the other actions through actionReceiver.
	private class TabChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				String action = intent.getAction();
				if (!TextUtils.isEmpty(action))
				{
					if (action.equals(BaseService.ACTION_NEED_UPDATE))
					{
						BaseService.showUpdateDialog(NeonActivity.this, intent);
					} else if (action.equals(BaseService.ACTION_LOAD_SYS_SUC))
					{
						notifyUser(NeonActivity.this);
					} else if (action.equals(ACTION_CHANGE_TAB))
					{
						if (intent != null)
						{
							String tabid = intent.getStringExtra("tabid");
							if (tabManager != null && !TextUtils.isEmpty(tabid))
							{
								// The centre tab has no fragment, so a request for it is turned
								// into a click on the filter layout.
								if (tabid.equals("tab3"))
								{
									if (filterLayout != null)
									{
										filterLayout.performClick();
									}
								} else
								{
									tabHost.setCurrentTabByTag(tabid);
									tabManager.showTab(tabid);
								}
							}
						}
					} else if (action.equals(HeartBeatClient.ACTION_RECEIVE_NEW_MSG))
					{
						// Four different actions all recompute the badge from the current counts.
						refreshBadge();
					} else if (action.equals(BaseService.ACTION_LOAD_NEWMSG_SUC))
					{
						refreshBadge();
					} else if (action.equals(SysMSGFragment.ACTION_REMOVE_NEW_MSG))
					{
						refreshBadge();
					} else if (action.equals(ChatsFragment.removeNewImAction))
					{
						refreshBadge();
					}

				}

			}
		}

	}

	// Static with a weak reference, so queued delayed messages do not keep a destroyed activity
	// alive. Messages arriving after collection are dropped.
	private static class UiHandler extends Handler
	{

		private WeakReference<NeonActivity> activityRef;
		/**
		 * Counts the remaining repeats of the progress broadcast and is reset after each run.
		 */
		private int                            try_count = 3;

		private UiHandler(NeonActivity activity)
		{
			activityRef = new WeakReference<NeonActivity>(activity);
		}


		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			final NeonActivity activity = activityRef.get();
			if (activity == null)
			{
				return;
			}
			switch (msg.what)
			{
				case 0:
					int ispublic = (Integer) msg.obj;
					Intent intent = new Intent(PersonalFragment.ACTION_SHOW_PROGRESS);
					intent.putExtra("ispublic", ispublic);

					// Tracing try_count from 3: it broadcasts and counts down 3 to 2, 1, 0, -1,
					// re-posting each time 500 ms apart. At -1 it broadcasts once more and resets
					// to 3, giving five broadcasts.
					activity.sendBroadcast(intent);

					//重复发送几次后重置计数
					if (try_count >= 0)
					{
						try_count--;
						Message msg2Handle = activity.uiHandler.obtainMessage();
						msg2Handle.what = 0;
						msg2Handle.obj = ispublic;
						activity.uiHandler.sendMessageDelayed(msg2Handle, 500);
					} else
					{
						try_count = 3;
					}
					break;
				// Shows an error text carried in msg.obj as a one-button dialog.
				case 1:
					String errorString = (String) msg.obj;
					WarningDialog smileDialog2 =
							new WarningDialog(activity, activity.getString(R.string.warning_smile_title), errorString,

									activity.getString(R.string.warning_ok), "", true, false, true, 260, ColorUtils
									.getProbeLineColor(), true, true);
					smileDialog2.show();
					break;
				case 2:
					//通知一下刷新余额
					Bundle bundle = msg.getData();
					// Missing keys read as 0.
					int bean = bundle.getInt("bean");
					int coin = bundle.getInt("coin");
					DatAccount account;
					if (msg.obj != null)
					{
						account = (DatAccount) msg.obj;
					} else
					{
						account = null;
					}

					//金币有变化，说明获取了金币奖励的
					String cong;
					// The dialog names coins when any were awarded and otherwise beans, even if
					// the bean count is 0.
					if (coin > 0)
					{
						String units = activity.getString(R.string.rcvred_unit_coin);
						cong = activity.getString(R.string.warning_congradu, coin, units);
					} else
					{
						String units = activity.getString(R.string.rcvred_unit_bean);
						cong = activity.getString(R.string.warning_congradu, bean, units);
					}

					WarningDialog smileDialog =
							new WarningDialog(activity, activity.getString(R.string.warning_smile_title), cong, activity.getString(R.string.warning_receive),
									"", true, false, true, 260, ColorUtils.getProbeLineColor(), true, true);
					smileDialog.show();
					// The balance is updated only when an account object was sent. Each of the two
					// amounts is added only if it is positive.
					if (account != null)
					{
						if (bean > 0)
						{
							account.setGoldBean(account.getGoldBean() + bean);
						}
						if (coin > 0)
						{
							account.setGoldCoin(account.getGoldCoin() + coin);
						}

						ConnectUtil.getInstance().saveAccount(account);
						// Other screens listening for this action can reload the balance after the
						// saved account changes.
						Intent refreshIntent = new Intent(ConnectUtil.balanceSucAction);
						MyApplication.getAppContext().sendBroadcast(refreshIntent);
					}
					break;
				default:
					break;

			}
		}
	}

	// Requests the reward for gold activity 7 on a worker thread and reports the outcome to
	// uiHandler. It uses what 2 for a reward and 1 for an error text.
	class BadgeRefreshThread extends Thread
	{
		@Override
		public void run()
		{
			Message msg = uiHandler.obtainMessage();
			DatAccount account = null;
			// Loaded before the request, so a successful reply can credit this account object.
			account = ConnectUtil.getInstance().loadAccount();
			//领取
			String activityRes = ConnectUtil.getInstance().getGoldActivity(7);

			// An empty response is treated as a network error.
			if (TextUtils.isEmpty(activityRes))
			{
				msg.what = 1;
				msg.obj = getString(R.string.if_net_error);
			} else
			{
				//处理返回
				try
				{
					JSONObject activityJson = new JSONObject(activityRes);
					String code = activityJson.optString("code");
					if (code.equals("0"))
					{
						//成功的话要更新领取时间,是否领取
						PrefManager.getInstance().setLong("KEY_LON_COMM_LAST_SHOWTIME", System.currentTimeMillis());
						// Marks the reward as claimed, so notifyUser stops offering the rating
						// prompt.
						PrefManager.getInstance().setBoolean("KEY_BOL_COMMED", true);
						msg.what = 2;
						JSONObject json = activityJson.optJSONObject("data");
						int bean = json != null ? json.optInt("goldBean") : 0;
						int coin = json != null ? json.optInt("goldCoin") : 0;
						// When "data" is a plain number rather than an object, both amounts read
						// as 0 and the number becomes the bean count. For example
						// {"code":"0","data":5} gives 5 beans.
						if (bean == 0 && coin == 0)
						{
							bean = activityJson.optInt("data");
						}
						msg.obj = account;
						Bundle bundle = new Bundle();
						bundle.putInt("bean", bean);
						bundle.putInt("coin", coin);
						msg.setData(bundle);
					} else
					{
						int commDur = PrefManager.getInstance().getInt("KEY_INT_COMM_LENGTH");
						// Backdates the last show time to one 5-minute span short of the full
						// period. With a period of 7 days, notifyUser's check passes again about 5
						// minutes later.
						PrefManager.getInstance().setLong("KEY_LON_COMM_LAST_SHOWTIME", System.currentTimeMillis() - commDur * 24L * 3600 *
								1000 + 5 * 60 * 1000);
						//80001需要置为已经领取
						if (code.equals("80001"))
						{
							//置为已经领取
							PrefManager.getInstance().setBoolean("KEY_BOL_COMMED", true);
						}
						msg.what = 1;
						// Turns the server code and message into the text shown by the error
						// dialog.
						msg.obj = ConnectUtil.getErrorMessage(code, activityJson.optString("msg"));
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					msg.what = 1;
					msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
				}

			}
			// Every outcome is delivered 10 seconds later.
			uiHandler.sendMessageDelayed(msg, 10000);
		}
	}


	// Shows at most one dialog per call. An unseen announcement takes precedence, and otherwise
	// the rating prompt is shown once its period has elapsed and the reward is unclaimed.
	private void notifyUser(Activity activity)
	{
		synchronized ("KEY_BOL_NOTICE_HASSHOWN")
		{
			String notifyContent = PrefManager.getInstance().getString("USER_ANNOUNCEMENT_TITLE");
			String notifyImage = PrefManager.getInstance().getString("USER_ANNOUNCEMENT_IMAGE_URL");
			//图片需要加上服务器地址
			notifyImage = StringUtil.resolveUrl(notifyImage, PrefManager.getInstance().getString("usResdomain"));
			// Image and link are resolved against the resource domain in preferences before use.
			String notifyUrl = PrefManager.getInstance().getString("USER_ANNOUNCEMENT_URL");
			notifyUrl = StringUtil.resolveUrl(notifyUrl, PrefManager.getInstance().getString("usResdomain"));
			boolean hasShownToSee = PrefManager.getInstance().getBoolean("KEY_BOL_NOTICE_HASSHOWN");
			Logger2.info(Logger2.logTag, "NeonActivity--notifyUser--notifyContent:" + notifyContent + ",hasShown:" + hasShownToSee);
			// The flag is set before showing, so each announcement appears only once until
			// something resets KEY_BOL_NOTICE_HASSHOWN.
			if (!TextUtils.isEmpty(notifyContent) && !hasShownToSee)
			{
				PrefManager.getInstance().setBoolean("KEY_BOL_NOTICE_HASSHOWN", true);
				String smileTitle = activity.getString(R.string.warning_smile_title);
				String warningClick = activity.getString(R.string.warning_click2see);
				String warningReceive = activity.getString(R.string.warning_receive);
				WarningDialog smileDialog2;
				// Without an image, a text dialog is used, and its link button is enabled only
				// when a URL exists.
				if (TextUtils.isEmpty(notifyImage))
				{
					int probeLineColor = ColorUtils.getProbeLineColor(activity);

					smileDialog2 =
							new WarningDialog(activity, smileTitle, notifyContent, warningClick, warningReceive,
									!TextUtils.isEmpty(notifyUrl), true, true, 260, probeLineColor, false, true);
					smileDialog2.setOkCallback(new AnnouncementClickListener(this, activity));
				} else
				{
					// With an image, the link-button label is blanked when there is no URL.
					smileDialog2 = new WarningDialog(activity, notifyContent, notifyImage, notifyUrl, TextUtils.isEmpty(notifyUrl) ? "" :
							warningClick, warningReceive);
					smileDialog2.setOkCallback(new AnnouncementClickListener(this, activity));
				}

				smileDialog2.show();
			} else
			{
				//检查通告信息--默认要加载系统信息的，会检查在更新通告信息
				int duration = PrefManager.getInstance().getInt("KEY_INT_COMM_LENGTH");
				// Both values come from preferences, and BadgeRefreshThread also writes the show
				// time.
				long commLastTimeXml = PrefManager.getInstance().getLong("KEY_LON_COMM_LAST_SHOWTIME");
				long currentTime = System.currentTimeMillis();
				String commContent = PrefManager.getInstance().getString("KEY_STR_COMM_CONTENT");
				float commDistanceTime = currentTime - commLastTimeXml;
				// Converts the elapsed milliseconds into days as a float. 3 days and 12 hours
				// gives 3.5.
				float commDistanceDay = commDistanceTime * 1f / (1000 * 60 * 60 * 24);

				boolean hasComm = PrefManager.getInstance().getBoolean("KEY_BOL_COMMED");
				Logger2.info(Logger2.logTag, "NeonActivity--notifyUser--currentTime:" + DateUtils.formatChatTime(currentTime) + ",commLastTimeXml:" +
						DateUtils.formatChatTime(commLastTimeXml) + ",commDur:" + duration + "," + "commDistanceDay:" + commDistanceDay);
				// A fractional comparison, so with a 7-day period the prompt appears once more
				// than 7 full days have passed, for example at 7.01 days.
				if (commDistanceDay > duration && !hasComm)
				{
					// Empty content shows nothing and leaves the stored time untouched, so the
					// check passes again on the next call.
					if (!TextUtils.isEmpty(commContent))
					{
						//先设置为当前时间
						PrefManager.getInstance().setLong("KEY_LON_COMM_LAST_SHOWTIME", currentTime);
						// Storing the current time first keeps the prompt from showing again until
						// another full period has passed.
						String absoluteUrl = PrefManager.getInstance().getString("KEY_STR_COMM_IMG");
						String photoUrl = StringUtil.resolveUrl(absoluteUrl, PrefManager.getInstance().getString("usResdomain"));
						String smileTitle = activity.getString(R.string.warning_smile_title);
						String commClick = activity.getString(R.string.warning_go_comm);
						String commNext = activity.getString(R.string.warning_comm_next);
						RateAppClickListener2 clickListener = new RateAppClickListener2(this);
						WarningDialog smileDialog2;
						if (TextUtils.isEmpty(photoUrl))
						{
							int probeLineColor = ColorUtils.getProbeLineColor(activity);

							smileDialog2 =
									new WarningDialog(activity, smileTitle, commContent, commClick, commNext, true, true, true, 260, probeLineColor,
											false, true);
							smileDialog2.setOkCallback(clickListener);
						} else
						{
							//默认可以点击
							smileDialog2 = new WarningDialog(activity, commContent, photoUrl, photoUrl, commClick, commNext);
							// The image URL also serves as the dialog's link URL.
							smileDialog2.setOkCallback(clickListener);
						}
						smileDialog2.show();
					}
				}

			}
		}
	}


	private void refreshBadge()
	{
		if (tv_badge != null)
		{
			// Adds every per-category system count to the unread chat count from the database. For
			// counts {a:2, b:3} and 4 unread chats the badge shows 9.
			HashMap<String, Integer> counts = BaseService.parseNewMsgCounts();
			int sysCounts = 0, newIMs = 0;
			// A null or empty map counts as 0, so the badge then shows only unread chats.
			if (counts != null && counts.size() > 0)
			{
				sysCounts = 0;
				for (Map.Entry<String, Integer> entry : counts.entrySet())
				{
					sysCounts += entry.getValue();
				}
			}
			newIMs = new DBAdapter(this).getUnreadCount();
			sysCounts += newIMs;
			AppUtil.setBadgeCount(tv_badge, sysCounts);
		}
	}

}
