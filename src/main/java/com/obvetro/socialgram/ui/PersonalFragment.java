/*
 * Runs the signed-in user's profile screen: a zooming recycler with a header of avatar, name,
 * level and counts, and a body showing public posts as a grid or a list, private posts, liked
 * posts, or a home menu of account figures. onCreate builds all views, binds ShareService,
 * registers ActionReceiver and queues the first account and public loads on a single-thread
 * executor. Loader threads fetch and parse JSON, then post numbered messages to ResultHandler,
 * which on the main thread feeds PersonalAdapter or, on failure, replays that list's cached JSON.
 * In PersonalAdapter a non-empty tab title means that tab shows one empty-state row instead of its
 * items.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imageloader.cache.DiskCache;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.model.IFMoment;
import com.obvetro.socialgram.model.MediaInfo;
import com.obvetro.socialgram.model.PicHandle;
import com.obvetro.socialgram.model.ShareContent;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.service.ShareService;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.SharePopup;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.TitleTransit;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.zoomrecycler.ZoomHeaderAdapter;
import com.obvetro.socialgram.widget.zoomrecycler.ZoomRecyclerView;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends BaseFragment implements View.OnClickListener, PostDetailActivity.TimelineListener {
	/**
	 * Avatar thumbnail edge in pixels, used for both width and height. loadAvatar requests the
	 * thumbnail URL built from it, and the share button looks up the disk-cache file under a URL
	 * built the same way, so both must use this one value to find the same file.
	 */
	final static public int AVATAR_SIZE = DisplayUtils.dpToPx(63);;
	/**
	 * Broadcast actions, each prefixed with this class's full name; onCreate adds all nine to
	 * ActionReceiver's filter, along with two actions defined by ConnectUtil and BaseService.
	 */
	public final static String ACTION_PUBLISH_SUC = PersonalFragment.class.getName() + "ACTION_PUBLISH_SUC";
	public final static String ACTION_BEGIN_PUBLISH = PersonalFragment.class.getName() + "ACTION_BEGIN_PUBLISH";
	public final static String ACTION_SHOW_PROGRESS = PersonalFragment.class.getName() + "ACTION_SHOW_PROGRESS";
	public final static String ACTION_END_PUBLISH = PersonalFragment.class.getName() + "ACTION_END_PUBLISH";
	public final static String ACTION_WITHDRAW_SUC = PersonalFragment.class.getName() + "ACTION_WITHDRAW_SUC";
	public final static String ACTION_REFRESH_BALANCE = PersonalFragment.class.getName() + "ACTION_REFRESH_BALANCE";
	public final static String ACTION_LEVEL_CHANGE = PersonalFragment.class.getName() + "ACTION_LEVEL_CHANGE";
	public final static String ACTION_CHECK_LEVEL = PersonalFragment.class.getName() + "ACTION_CHECK_LEVEL";
	public final static String ACTION_LIKE_COUNT = PersonalFragment.class.getName() + "ACTION_LIKE_COUNT";
	// EditInfoActivity's names: a reward saved into the stored account redraws from it; a saved
	// profile reloads the account as a withdrawal does.
	public final static String ACTION_GOLD_CHANGED = ACTION_REFRESH_BALANCE;
	public final static String ACTION_INFO_CHANGED = ACTION_WITHDRAW_SUC;

	/**
	 * Set in onAttach and cleared in onDestroy, so getInstance returns null before attachment and
	 * after destruction.
	 */
	private static PersonalFragment instance;

	/**
	 * Main-thread end of the loader threads. It holds the fragment through a WeakReference so
	 * queued messages do not keep a destroyed fragment reachable. Codes: 0, 2 and 4 are public,
	 * private and liked load failures; 1, 3 and 5 the matching successes; 6 and 7 account success
	 * and failure; 8 the status-label tick; 9 and 10 reward success and failure. It is built in
	 * onCreate, so it runs on the main looper.
	 */
	static class ResultHandler extends Handler {
		private WeakReference<PersonalFragment> fragmentRef;

		private ResultHandler(PersonalFragment fragment) {
			super();
			fragmentRef = new WeakReference<PersonalFragment>(fragment);
		}

		@Override
		public synchronized void handleMessage(Message msg) {
			super.handleMessage(msg);
			PersonalFragment fragment = fragmentRef.get();
			if (fragment != null) {
				// Results can arrive after the user has left, and touching views or calling
				// getString then would act on a fragment that is gone, so such messages are
				// ignored.
				if (!fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()) {
					return;
				}
				switch (msg.what) {
				// public / private / liked load failed: fall back to the cached json
				case 0:
				case 2:
				case 4: {
					fragment.pbLoading.setVisibility(View.GONE);
					fragment.adapter.stopRefresh();
					// The file names match those the loader threads pass to FileUtil.saveString
					// after a non-empty successful page.
					String file = "";
					if (msg.what == 0) {
						file = "public";
					} else if (msg.what == 2) {
						file = "private";
					} else {
						file = "collect";
					}
					String timelineJson = FileUtil.readString(file);
					List<DatTimeLine> oldData = null;
					// For public and private failures the loader puts the locally pending, not yet
					// uploaded timelines in obj. CollectLoadThread sets no obj, so oldData stays
					// null for code 4.
					if (msg.obj != null) {
						oldData = (List<DatTimeLine>) msg.obj;
					}
					try {
						if (!TextUtils.isEmpty(timelineJson)) {
							JSONObject jsonPublic = new JSONObject(timelineJson);
							String resultPublic = jsonPublic.optString("code");
							if (resultPublic.equals("0")) {
								List<DatTimeLine> timeLines = new ArrayList<DatTimeLine>();
								JSONObject dpublic = jsonPublic.optJSONObject("data");
								// Public and private caches nest the array under data.timelines,
								// while the liked cache holds the array directly under data, which
								// is why code 4 may go on without a data object.
								if (dpublic != null || msg.what == 4) {
									JSONArray timelines = dpublic != null ? dpublic.optJSONArray("timelines") : jsonPublic.optJSONArray("data");
									if (timelines != null) {
										for (int i = 0; i < timelines.length(); i++) {
											JSONObject jTimeline = timelines.optJSONObject(i);
											if (jTimeline != null) {
												DatTimeLine dataTimeLine = new DatTimeLine(jTimeline.toString());
												int mediatype = dataTimeLine.getMediaType();
												// Same filter as the loader threads: only media
												// types 1 and 2 are kept.
												if (1 == mediatype || 2 == mediatype) {
													timeLines.add(dataTimeLine);
												}
											}
										}
									}
								}
								// A usable cache is re-sent as the matching success code (0 to 1,
								// 2 to 3, 4 to 5) with the pending items in front. Example: a
								// failed public load with 2 pending uploads and 10 cached posts
								// becomes message 1 carrying 12 timelines, and break skips the
								// error title below. If the cache yields no posts, the pending
								// items are not shown and the tab gets the failure text instead.
								if (timeLines.size() > 0) {
									Message m = fragment.handler.obtainMessage();
									if (msg.what == 0) {
										m.what = 1;
									} else if (msg.what == 2) {
										m.what = 3;
									} else {
										m.what = 5;
									}
									if (oldData != null && oldData.size() > 0) {
										timeLines.addAll(0, oldData);
									}
									m.obj = timeLines;
									fragment.handler.sendMessage(m);
									break;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Position 0 is TAB_GRID, which setTabTitle also copies to TAB_LINEAR; 2 is
					// TAB_PRIVATE and anything else is TAB_COLLECT. The reason text comes from the
					// loader's bundle, such as the network-error string or the server's message.
					String errorMsg = msg.getData().getString("failReason");
					int position = 0;
					switch (msg.what) {
					case 0:
						position = 0;
						break;
					case 2:
						position = 2;
						break;
					default:
						position = 3;
						break;
					}
					fragment.pagerAdapter.setTabTitle(errorMsg, position);
					break;
				}
				// public / private / liked load succeeded
				case 1:
				case 3:
				case 5: {
					fragment.pbLoading.setVisibility(View.GONE);
					// Captured before stopRefresh. True means this batch came from pulling at the
					// bottom and is appended; false means it replaces the list.
					boolean bottomRefreshing = fragment.adapter.isBottomRefreshing();
					fragment.adapter.stopRefresh();

					List<DatTimeLine> timelines = (List<DatTimeLine>) msg.obj;
					// Only an empty first page shows the empty title. An empty page during a
					// bottom refresh goes to the append branch, which inserts nothing and keeps
					// the items already shown.
					if (timelines.size() <= 0 && !bottomRefreshing) {
						switch (msg.what) {
						case 1:
							fragment.pagerAdapter.setTabTitle(fragment.activity.getString(R.string.include_empty_publish1), 0);
							break;
						case 3:
							fragment.pagerAdapter.setTabTitle(fragment.activity.getString(R.string.include_empty_private1), 2);
							break;
						default:
							fragment.pagerAdapter.setTabTitle(fragment.activity.getString(R.string.include_empty_like1), 3);
							break;
						}
					} else {
						switch (msg.what) {
						case 1:
							if (bottomRefreshing) {
								fragment.pagerAdapter.appendPublicList(timelines);
							} else {
								fragment.pagerAdapter.setPublicList(timelines);
							}
							break;
						case 3:
							if (bottomRefreshing) {
								fragment.pagerAdapter.appendPrivateList(timelines);
							} else {
								fragment.pagerAdapter.setPrivateList(timelines);
							}
							break;
						default:
							if (bottomRefreshing) {
								fragment.pagerAdapter.appendLikeList(timelines);
							} else {
								fragment.pagerAdapter.setLikeList(timelines);
							}
							break;
						}
					}
					// The list-view guide needs a non-empty public list, so it is checked again
					// now that data may have arrived.
					fragment.showGuideIfNeeded();
					break;
				}
				// account loaded
				case 6: {
					fragment.pbLoading.setVisibility(View.GONE);
					fragment.adapter.stopRefresh();

					DatAccount account = (DatAccount) msg.obj;
					// Reads the server parameters. The red-packet menu row appears only when
					// ALLOW_SHOW_RED_PACKET is exactly "1"; a missing map, an empty map, a missing
					// key or any other value hides it.
					HashMap<String, String> params = BaseService.parseParams("");
					boolean allow = false;
					if (params != null && params.size() > 0) {
						String str_over = params.get("ALLOW_SHOW_RED_PACKET");
						if (TextUtils.isEmpty(str_over)) {
							str_over = "";
						}
						allow = str_over.equals("1");
					}
					// The quiet variant makes no notify call. setAccount on the next line redraws
					// when the home tab is showing, so the new row list and the new figures appear
					// in one pass.
					fragment.pagerAdapter.setRedPacketTabsQuietly(allow);
					fragment.pagerAdapter.setAccount(account);

					// setCountText turns the numbers back from strings and abbreviates 10000 and
					// above.
					int liked = account.getLikeMeCount();
					int myLiked = account.getMyLikeCount();
					fragment.setCountText(fragment.tvLikeMe, String.valueOf(liked), R.string.personal_likeme);
					fragment.setCountText(fragment.tvWoLike, String.valueOf(myLiked), R.string.personal_wolike);
					String name = account.getNickname();
					fragment.tvTitle.setText(name);

					int isVip = account.getIsVip();
					if (isVip == 1) {
						fragment.rlVip.setVisibility(View.VISIBLE);
					} else {
						fragment.rlVip.setVisibility(View.GONE);
					}
					fragment.privateMomentCount = account.getPrivateMomentCount();
					fragment.publicMomentCount = account.getPublicMomentCount();
					// The header total is public plus private moments; for example, 12 public and
					// 3 private show 15.
					int countDongTai = fragment.publicMomentCount + fragment.privateMomentCount;
					fragment.setCountText(fragment.tvTotal, String.valueOf(countDongTai), R.string.personal_dongtai);
					fragment.loadAvatar(account.getImageUrl());

					int exVal = account.getExperienceValue();
					int maxExVal = account.getMaxExperienceValue();
					String level = account.getLevel();
					String title = account.getTitle();
					fragment.setLevelText(title, level);
					// Float division gives the filled fraction of the bar; for example, 30 of 120
					// gives 0.25. With maxExVal 0 it yields Infinity or NaN instead of throwing,
					// and that value is passed on unchanged.
					fragment.titleTransit.setProgress((exVal * 1.0f) / maxExVal);
					break;
				}
				// account load failed: fall back to the cached json
				case 7: {
					fragment.pbLoading.setVisibility(View.GONE);
					fragment.adapter.stopRefresh();

					// Replays the account JSON that AccountLoadThread saved, posting it as message
					// 6 so the header is filled from the last good response. A cache whose code is
					// not "0", or that fails to parse, leaves the header as it was, apart from
					// hiding the spinner and ending the refresh.
					String file = "account";
					String accountJson = FileUtil.readString(file);
					JSONObject json;
					try {
						json = new JSONObject(accountJson);
						String code = json.optString("code");
						if (code.equals("0")) {
							Message m = fragment.handler.obtainMessage();
							m.what = 6;
							JSONObject dataAccount = json.optJSONObject("data");
							DatAccount finalAccount = null;
							if (dataAccount != null) {
								finalAccount = new DatAccount(dataAccount.toString());
							}
							m.obj = finalAccount;
							fragment.handler.sendMessage(m);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
				// refresh the upload state labels every second
				case 8: {
					// Reschedules itself every 1000 ms. ACTION_SHOW_PROGRESS starts the chain
					// after removing any queued tick, so only one chain runs; ACTION_END_PUBLISH
					// and onDestroy end it by removing message 8.
					fragment.pagerAdapter.refreshTimeLabels();
					fragment.handler.sendEmptyMessageDelayed(8, 1000);
					break;
				}
				case 9: {
					// Adds the reward from BalanceLoadThread to the adapter's account copy, marks
					// it as received and saves it; for example, 1.50 plus 0.30 gives 1.80. The
					// dialog shown by BalanceLoadThread's constructor is closed before
					// InviteActivity opens.
					DatAccount account = fragment.pagerAdapter.getAccount();
					double gold = account.getGoldCoin();
					gold += (Double) msg.obj;
					account.setGoldCoin(gold);
					account.setGettedPraise(1);
					fragment.pagerAdapter.setAccount(account);
					ConnectUtil.getInstance().saveAccount(account);

					fragment.loadingDialog.dismiss();

					Intent intentZero = new Intent(fragment.activity, InviteActivity.class);
					fragment.activity.startActivity(intentZero);
					fragment.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
					break;
				}
				case 10: {
					// Failure path of the reward request: closes the same dialog and shows the
					// reason as a warning toast.
					fragment.loadingDialog.dismiss();
					String errorMsg = (String) msg.obj;
					ToastUtils.showWarning(errorMsg);
					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * May return null; see the instance field.
	 */
	public static PersonalFragment getInstance() {
		return instance;
	}

	private View rootView;
	ProgressBar pbLoading;

	// 顶部
	private TextView tvTitle;
	private RelativeLayout rlVip;

	// 空间列表head
	private View headView;
	private ImageView ivTopBg;
	private ImageView ivPortrait;
	private TextView tvTotal;
	private TextView tvWoLike;
	private TextView tvLikeMe;
	private TitleTransit titleTransit;
	private RelativeLayout rlLevelTitle;
	private TextView tvLevelTitle;
	private LinearLayout llMenu;
	View rlLinear;
	private View rlGrid;
	private View rlPrivate;
	private RelativeLayout rlCollect;
	private ImageView ivLinear;
	private ImageView ivGrid;
	private ImageView ivPrivate;
	private ImageView ivCollect;

	private View viewPublish;
	private TextView tvPublish;
	private View viewHome;
	private TextView tvHome;

	/**
	 * Grid insets in pixels, set in onAttach. ItemSpacingDecoration uses them so that every column
	 * gets the same total horizontal inset.
	 */
	private int gridPaddingLarge;
	private int gridPaddingSmall;
	private int gridGapWide;
	private int gridGapNarrow;
	/**
	 * One manager per tab kind. Switching tabs swaps the recycler's layout manager, not its
	 * adapter, and other code detects the empty-state mode by comparing the current manager with
	 * linearManagerEmpty.
	 */
	private ZoomRecyclerView recyclerView;
	ZoomHeaderAdapter adapter;
	private GridManager gridManagerPublic;
	private GridManager gridManagerPrivate;
	private GridManager gridManagerLike;
	private LinearManager linearManagerPublic;
	private LinearManager linearManagerCollect;
	private LinearManager linearManagerEmpty;
	PersonalAdapter pagerAdapter;
	ResultHandler handler;
	Activity activity;
	private ActionReceiver receiver;
	/**
	 * Last values given to setLevelText, passed on to TitleRegularActivity when the level row is
	 * tapped.
	 */
	private String title = "";
	private String level = "";
	/**
	 * Written only when an account arrives in message 6.
	 */
	private int privateMomentCount;
	private int publicMomentCount;

	/**
	 * Paging offsets sent with the next public, private and liked request. Loader threads add each
	 * page's size, ActionReceiver adds one per published post, and onActivityResult overwrites one
	 * with the seenCount returned by the detail screen.
	 */
	int publicCount;
	int privateCount;
	int collectCount;

	// 上传业务
	ShareService.ShareBinder shareService;
	private ServiceConnection serviceConnection = new ShareServiceConnection(this);

	/**
	 * A single worker thread, so the queued loaders run one after another in the order submitted.
	 * The Thread subclasses below are only passed to execute as Runnables and are never started on
	 * their own.
	 */
	ExecutorService executor;

	/**
	 * Shown by BalanceLoadThread's constructor and dismissed by message 9 or 10.
	 */
	private SpinningDialog loadingDialog;

	TextView tvTitleBG;

	/**
	 * Caches the host activity, which must be an Activity because of the cast, and computes the
	 * grid insets before onCreate uses them.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		instance = this;
		activity = (Activity) context;
		gridPaddingLarge = DisplayUtils.dpToPx(10);
		gridPaddingSmall = DisplayUtils.dpToPx(5);
		// If dpToPx gives 30 for 10 dp and 15 for 5 dp, gridGapWide is (30 - 30) / 3 = 0 and
		// gridGapNarrow is (30 + 15) / 3 = 15. The outer columns then get 30 + 0 and the middle
		// one 15 + 15, so each column loses 30 pixels.
		gridGapWide = (int) ((gridPaddingSmall * 2 - gridPaddingLarge) / 3f);
		gridGapNarrow = (int) ((gridPaddingLarge + gridPaddingSmall) / 3f);
	}

	/**
	 * Builds the whole view tree here instead of in onCreateView, binds the share service,
	 * registers for broadcasts and starts the first loads. Data may therefore arrive before the
	 * view is attached; onCreateView only returns rootView.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(activity, R.layout.fragment_personal, null);
		handler = new ResultHandler(this);
		loadingDialog = new SpinningDialog(activity, ColorUtils.getProbeLineColor(), true, true);
		executor = Executors.newSingleThreadExecutor();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PUBLISH_SUC);
		filter.addAction(ACTION_BEGIN_PUBLISH);
		filter.addAction(ACTION_SHOW_PROGRESS);
		filter.addAction(ACTION_END_PUBLISH);
		filter.addAction(ACTION_WITHDRAW_SUC);
		filter.addAction(ACTION_REFRESH_BALANCE);
		filter.addAction(ACTION_LEVEL_CHANGE);
		filter.addAction(ACTION_CHECK_LEVEL);
		filter.addAction(ConnectUtil.balanceSucAction);
		filter.addAction(ACTION_LIKE_COUNT);
		filter.addAction(BaseService.ACTION_LOAD_SYS_SUC);
		receiver = new ActionReceiver();
		// Registered on the application context, so onDestroy must unregister through that same
		// context.
		activity.getApplicationContext().registerReceiver(receiver, filter);

		Intent intent = new Intent(activity, ShareService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; onDestroy unbinds it.
		activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		tvTitle.setText("");
		tvTitle.setOnClickListener(this);

		pbLoading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
		// From Marshmallow on, the spinner uses the app's pull-to-refresh drawable; older releases
		// keep the default.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			Drawable drawable = this.activity.getResources().getDrawable(R.drawable.widget_pulltorefresh_loading);
			pbLoading.setIndeterminateDrawable(drawable);
		}
		pbLoading.setVisibility(View.GONE);

		tvTitleBG = (TextView) rootView.findViewById(R.id.tv_titleBG);
		tvTitleBG.setVisibility(View.GONE);
		// Cuts a band from the vertical middle of the header background. Its height, in bitmap
		// pixels, matches the title bar scaled by bitmap width over screen width. Example: width
		// 720, screen 1080 and title 144 give scale 0.667 and h 48, so 96 rows centred on the
		// middle are kept.
		Bitmap bmp = ImageUtils.decodeResourceScaled(R.drawable.personal_bg, 1);
		if (bmp != null) {
			int w = bmp.getWidth();
			int titleHeight = (int) activity.getResources().getDimension(R.dimen.title_height);
			float scale = (w * 1.0f) / DisplayUtils.getScreenWidth();
			int h = (int) (titleHeight * scale / 2f);
			int y = (int) (bmp.getHeight() / 2f) - h;
			bmp = ImageUtils.cropBitmapSafely(bmp, 0, y, w, h * 2);
		}
		VersionCompat.setViewBackground(tvTitleBG, new BitmapDrawable(getResources(), bmp));

		ImageView ivSet = (ImageView) rootView.findViewById(R.id.iv_set);
		StateListDrawable drawableSet = ImageUtils.createImageStateDrawable(0xffffffff, 0x00ffffff, R.drawable.personal_set,
				R.drawable.personal_set, android.R.attr.state_pressed);
		ivSet.setImageDrawable(drawableSet);
		RelativeLayout rlSet = (RelativeLayout) rootView.findViewById(R.id.rl_set);
		rlSet.setOnClickListener(this);
		ImageView ivShare = (ImageView) rootView.findViewById(R.id.iv_share);
		StateListDrawable drawableShare = ImageUtils.createImageStateDrawable(0xffffffff, 0x00ffffff, R.drawable.card_share,
				R.drawable.card_share, android.R.attr.state_pressed);
		ivShare.setImageDrawable(drawableShare);
		RelativeLayout rlShare = (RelativeLayout) rootView.findViewById(R.id.rl_share);
		rlShare.setOnClickListener(this);

		headView = View.inflate(activity, R.layout.recycler_personal_head, null);
		ivTopBg = (ImageView) headView.findViewById(R.id.iv_topBG);
		Bitmap bgBitmap = ImageUtils.decodeResourceScaled(R.drawable.personal_bg, 1);
		ivTopBg.setImageBitmap(bgBitmap);
		llMenu = (LinearLayout) headView.findViewById(R.id.ll_menu);
		rlLinear = (RelativeLayout) headView.findViewById(R.id.rl_linear);
		rlLinear.setOnClickListener(this);
		ivLinear = (ImageView) headView.findViewById(R.id.iv_linear);
		// Tab icons use the selected state, not the pressed state; setCurrentTab marks one of the
		// four as selected.
		StateListDrawable sLinear = ImageUtils.createImageStateDrawable(0x00000000, ColorUtils.getProbeLineColor(), R.drawable.personal_linear,
				R.drawable.personal_linear, android.R.attr.state_selected);
		ivLinear.setImageDrawable(sLinear);
		rlGrid = (RelativeLayout) headView.findViewById(R.id.rl_grid);
		rlGrid.setOnClickListener(this);
		ivGrid = (ImageView) headView.findViewById(R.id.iv_grid);
		StateListDrawable sGrid = ImageUtils.createImageStateDrawable(0x00000000, ColorUtils.getProbeLineColor(), R.drawable.personal_grid,
				R.drawable.personal_grid, android.R.attr.state_selected);
		ivGrid.setImageDrawable(sGrid);
		rlPrivate = (RelativeLayout) headView.findViewById(R.id.rl_private);
		rlPrivate.setOnClickListener(this);
		ivPrivate = (ImageView) headView.findViewById(R.id.iv_private);
		StateListDrawable sPrivate = ImageUtils.createImageStateDrawable(0x00000000, ColorUtils.getProbeLineColor(), R.drawable.personal_private,
				R.drawable.personal_private, android.R.attr.state_selected);
		ivPrivate.setImageDrawable(sPrivate);
		rlCollect = (RelativeLayout) headView.findViewById(R.id.rl_collect);
		rlCollect.setOnClickListener(this);
		ivCollect = (ImageView) headView.findViewById(R.id.iv_collect);
		StateListDrawable sCollect = ImageUtils.createImageStateDrawable(0x00000000, ColorUtils.getProbeLineColor(), R.drawable.sysmsg_zan,
				R.drawable.sysmsg_zan, android.R.attr.state_selected);
		ivCollect.setImageDrawable(sCollect);
		tvTotal = (TextView) headView.findViewById(R.id.tv_total);
		// An empty count string shows the bare label until the account arrives.
		setCountText(tvTotal, "", R.string.personal_dongtai);
		tvWoLike = (TextView) headView.findViewById(R.id.tv_wolike);
		setCountText(tvWoLike, "", R.string.personal_wolike);
		tvWoLike.setOnClickListener(this);
		tvLikeMe = (TextView) headView.findViewById(R.id.tv_likeme);
		setCountText(tvLikeMe, "", R.string.personal_likeme);
		tvLikeMe.setOnClickListener(this);
		TextView tvEdit = (TextView) headView.findViewById(R.id.tv_edit);
		VersionCompat.setViewBackground(tvEdit, ImageUtils.createStrokedRectDrawable(0x11000000, DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(1)));
		tvEdit.setOnClickListener(this);
		rlLevelTitle = (RelativeLayout) headView.findViewById(R.id.rl_leveltitle);
		rlLevelTitle.setOnClickListener(this);
		tvLevelTitle = (TextView) headView.findViewById(R.id.tv_chenghao);
		setLevelText(activity.getString(R.string.personal_df_title), activity.getString(R.string.personal_df_level));
		titleTransit = (TitleTransit) headView.findViewById(R.id.titleTransit);
		titleTransit.setProgress(0);

		tvPublish = (TextView) headView.findViewById(R.id.tv_publish);
		tvPublish.setOnClickListener(this);
		viewPublish = headView.findViewById(R.id.view_publish);
		tvHome = (TextView) headView.findViewById(R.id.tv_home);
		tvHome.setOnClickListener(this);
		viewHome = headView.findViewById(R.id.view_home);

		// The starting look matches the adapter's starting currentTab of TAB_GRID: the posts
		// header tab is highlighted and the grid icon is selected.
		tvPublish.setTextColor(ColorUtils.getProbeLineColor());
		viewPublish.setVisibility(View.VISIBLE);
		tvHome.setTextColor(0xFF888888);
		viewHome.setVisibility(View.GONE);
		ivGrid.setSelected(true);
		ivLinear.setSelected(false);
		ivPrivate.setSelected(false);
		ivCollect.setSelected(false);

		ivPortrait = (ImageView) headView.findViewById(R.id.iv_portrait);
		GradientDrawable portraitUserCircle = ImageUtils.createCircleDrawable(0xfff4f4f4);
		ivPortrait.setImageDrawable(portraitUserCircle);

		rlVip = (RelativeLayout) headView.findViewById(R.id.rl_vip);
		rlVip.setVisibility(View.GONE);

		recyclerView = (ZoomRecyclerView) rootView.findViewById(R.id.zrv_picWall);
		gridManagerPublic = new GridManager(activity, 3);
		gridManagerPrivate = new GridManager(activity, 3);
		gridManagerLike = new GridManager(activity, 3);
		linearManagerPublic = new LinearManager(activity);
		linearManagerCollect = new LinearManager(activity);
		linearManagerEmpty = new LinearManager(activity);
		// Grid first, matching currentTab 0.
		recyclerView.setLayoutManager(gridManagerPublic);
		pagerAdapter = new PersonalAdapter(recyclerView);
		// ZoomHeaderAdapter puts headView in front of pagerAdapter's rows, which is why item
		// notifications and holder lookups elsewhere add 1 to list indexes.
		adapter = new ZoomHeaderAdapter(recyclerView, pagerAdapter, headView);
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		ItemSpacingDecoration decoration = new ItemSpacingDecoration();
		recyclerView.addItemDecoration(decoration);
		recyclerView.setAlphaListener(new PersonalZoomListener(this));
		adapter.setStateListener(new PersonalScrollListener(this));
		// Two pages: setCurrentTab moves to page 1 for TAB_HOME and back to page 0 for the list
		// tabs.
		recyclerView.setPageRange(new PersonalPageChangeListener(this), 0, 1);
		adapter.setRefreshCallback(new PersonalRefreshListener(this));

		// The account load is queued before the public load, and the single-thread executor runs
		// them in that order. The argument true asks for pending uploads from the database to be
		// shown with the first page.
		pbLoading.setVisibility(View.VISIBLE);
		adapter.setTopRefreshing(true);
		executor.execute(new AccountLoadThread());
		executor.execute(new PublicLoadThread(true));

		// High-density screens get the smaller title dimension and the smaller fixed sizes below.
		boolean high = DisplayUtils.isHighDpi();
		float small1 = getResources().getDimension(R.dimen.title_small);
		float big1 = getResources().getDimension(R.dimen.title_large);
		float viewSize = high ? small1 : big1;
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewSize);
		tvWoLike.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		tvLikeMe.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		tvTotal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		tvEdit.setTextSize(high ? 13 : 15);
		tvPublish.setTextSize(high ? 14 : 16);
		tvHome.setTextSize(high ? 14 : 16);
	}

	/**
	 * Undoes onCreate: unregisters the receiver, frees the adapter's image caches, unbinds the
	 * service, stops the status tick and shuts the executor down.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		// Nulled so a second call does not unregister twice.
		if (receiver != null) {
			activity.getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
		if (pagerAdapter != null) {
			pagerAdapter.release();
		}
		// The service is always bound in onCreate, so always unbind it. shareService is then
		// cleared, so status text stops querying the service.
		activity.unbindService(serviceConnection);
		shareService = null;
		if (handler != null) {
			handler.removeMessages(8);
		}
		// shutdown lets already queued loaders finish; ResultHandler ignores their messages once
		// the fragment is no longer added.
		if (executor != null) {
			executor.shutdown();
		}
	}

	/**
	 * Rechecks the guide each time the screen comes back, since one of its conditions is being
	 * visible.
	 */
	@Override
	public void onResume() {
		super.onResume();
		showGuideIfNeeded();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Shows a count in front of a label taken from a one-argument format string, with the count
	 * part black and 1.5 times larger. The styled length is the filled text's length minus the
	 * label-only length, and the styled part is always taken from the start of the text.
	 */
	private void setCountText(TextView view, String countStr, int format_id) {
		int count = 0;
		String text = activity.getString(format_id, "");
		if (TextUtils.isEmpty(countStr)) {
			view.setText(text);
		} else {
			try {
				count = Integer.parseInt(countStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				count = 0;
			}
			// Counts of 10000 and more become whole tens of thousands with a w, truncated: 25999
			// gives 2w. A value that fails to parse keeps its original text.
			if (count >= 10000) {
				int w = count / 10000;
				countStr = w + "w";
			}

			SpannableStringBuilder sspan = new SpannableStringBuilder(activity.getString(format_id, countStr));
			ForegroundColorSpan spanColor = new ForegroundColorSpan(Color.BLACK);
			RelativeSizeSpan spanSize = new RelativeSizeSpan(1.5f);
			int length = text.length();
			// Example: if the label alone is 6 characters and the text filled with 1w is 8,
			// characters 0 to 2 get both spans.
			sspan.setSpan(spanColor, 0, sspan.length() - length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			sspan.setSpan(spanSize, 0, sspan.length() - length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			view.setText(sspan);
		}
	}

	/**
	 * Stores title and level for the level screen and shows them three spaces apart.
	 */
	private void setLevelText(String title, String level) {
		this.title = title;
		this.level = level;
		String text = title + "   " + level;
		SpannableStringBuilder sspan = new SpannableStringBuilder(text);
		// The last space is the one before the level, so only the level part is enlarged, as long
		// as the level itself contains no spaces.
		int position = text.lastIndexOf(" ");
		RelativeSizeSpan spanSize = new RelativeSizeSpan(1.2f);
		sspan.setSpan(spanSize, position, sspan.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvLevelTitle.setText(sspan);
		// The row is hidden while either part is empty.
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(level)) {
			this.rlLevelTitle.setVisibility(View.VISIBLE);
		} else {
			this.rlLevelTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * The view tree already exists from onCreate; no inflation happens here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return rootView;
	}

	/**
	 * Moves to after only when the current tab is position and differs from after. Example: with
	 * after TAB_GRID and position TAB_HOME, the switch happens from home, and nothing happens from
	 * the private tab.
	 */
	void switchTabIfMatch(int after, int position) {
		int tab = pagerAdapter.getCurrentTab();
		if (tab != after) {
			if (tab == position) {
				pagerAdapter.setCurrentTab(after);
			}
		}
	}

	/**
	 * Tapped views are told apart by id. The post tabs switch the adapter's tab and queue a first
	 * load when that list has never loaded.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			scrollToTop();
			break;
		// Builds share content for the user's own page. The URL comes from shareMeUrl with the
		// stored user id, and the name and like count come from the stored account. Text and title
		// come from server parameter templates, falling back to app strings when those are missing
		// or fill to empty.
		case R.id.rl_share: {
			HashMap<String, String> params = BaseService.parseParams("");
			ShareContent content = new ShareContent();
			long myId = PrefManager.getInstance().getLong("userId");
			String url = String.format(ConnectUtil.shareMeUrl, String.valueOf(myId));
			content.setOriginTitleUrl(url);
			content.setSiteUrl(url);
			content.setTitleUrl(url);
			String avatarUrl = "";
			String cName = "";
			DatAccount account = ConnectUtil.getInstance().loadAccount();
			int likeMeCount = 0;
			if (account != null) {
				avatarUrl = account.getImageUrl();
				cName = account.getNickname();
				likeMeCount = account.getLikeMeCount();
			}
			boolean b = false;
			// Uses the avatar thumbnail already in the disk cache, found under the same URL that
			// loadAvatar requests.
			if (!TextUtils.isEmpty(avatarUrl)) {
				String thumbnailUrl = StringUtil.buildThumbnailUrl(AVATAR_SIZE, AVATAR_SIZE, avatarUrl);
				File head = AppUtil.createDiskCache().getCachedFile(thumbnailUrl);
				if (head != null) {
					content.setImagePath(head.getAbsolutePath());
					b = true;
				}
			}
			if (!b) {
				Bitmap bitmap = ImageUtils.decodeResourceScaled(R.drawable.logo, 1);
				String path = FileUtil.getCacheFile("media", "share", "png", false).getAbsolutePath();
				File file = new File(path);
				// Without a cached avatar, the app logo is written once as a PNG into the cache;
				// later shares reuse the file as long as it exists and is not empty.
				if (file == null || !file.exists() || file.length() <= 0) {
					FileUtil.saveBitmap(Bitmap.CompressFormat.PNG, bitmap, path);
				}
				content.setImagePath(path);
			}
			String text = "";
			// fillPlaceholders gets the nickname, the picture label and the like-me count.
			if (params != null && params.containsKey("SHARE_MYPAEG_CONTENT")) {
				String siteBefore = params.get("SHARE_MYPAEG_CONTENT");
				text = StringUtil.fillPlaceholders(siteBefore, "", cName, activity.getString(R.string.sharepopup_posttitle_pic), "", likeMeCount);
			}
			if (TextUtils.isEmpty(text)) {
				text = activity.getString(R.string.sharepopup_when_my_homepage, activity.getString(R.string.app_name));
			}
			content.setText(text);
			content.setSite(activity.getString(R.string.app_name));
			String title = "";
			// The title uses the same arguments as the text.
			if (params != null && params.containsKey("SHARE_COMMON_TITLE")) {
				String info = params.get("SHARE_COMMON_TITLE");
				String siteBefore = params.get("SHARE_MYPAEG_CONTENT");
				title = StringUtil.fillPlaceholders(info, "", cName, activity.getString(R.string.sharepopup_posttitle_pic), "", likeMeCount);
			}
			if (TextUtils.isEmpty(title)) {
				title = activity.getString(R.string.sharepopup_sharetitle, activity.getString(R.string.app_name));
			}
			content.setTitle(title);
			SharePopup sharePopup = new SharePopup(activity, 1, content);
			sharePopup.setCallback(new PersonalEmptyListener(this));
			sharePopup.show(v);
			break;
		}
		// Leaves the home menu for the list tab that was shown before it; on any other tab the tap
		// does nothing.
		case R.id.tv_publish: {
			int tab = pagerAdapter.getCurrentTab();
			if (tab == PersonalAdapter.TAB_HOME) {
				int lastTab = pagerAdapter.getLastTab();
				pagerAdapter.setCurrentTab(lastTab);
			}
			break;
		}
		case R.id.rl_grid: {
			pagerAdapter.setCurrentTab(PersonalAdapter.TAB_GRID);
			// Loaders clear the loadable flag as they start, so a list is fetched here only on the
			// first visit to its tab.
			if (pagerAdapter.isPublicLoadable()) {
				pbLoading.setVisibility(View.VISIBLE);
				executor.execute(new PublicLoadThread(true));
			}
			break;
		}
		case R.id.rl_set:
			Intent intent = new Intent(activity, SettingActivity.class);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
			break;
		case R.id.rl_linear: {
			// Opening the list view while public posts exist counts as having seen the guide, so
			// showGuideIfNeeded stops posting it.
			boolean shown = PrefManager.getInstance().getBoolean("KEY_BOL_GUIDE_WO_SHOWN");
			if (!shown) {
				ArrayList<DatTimeLine> publics = pagerAdapter.getPublicList();
				if (publics != null) {
					if (publics.size() > 0) {
						PrefManager.getInstance().setBoolean("KEY_BOL_GUIDE_WO_SHOWN", Boolean.valueOf(true));
					}
				}
			}

			pagerAdapter.setCurrentTab(PersonalAdapter.TAB_LINEAR);
			if (pagerAdapter.isPublicLoadable()) {
				pbLoading.setVisibility(View.VISIBLE);
				executor.execute(new PublicLoadThread(true));
			}
			break;
		}
		// Passes the title and level last shown in the header.
		case R.id.rl_leveltitle: {
			Intent i = new Intent(activity, TitleRegularActivity.class);
			i.putExtra("title", title);
			i.putExtra("level", level);
			activity.startActivity(i);
			activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
			break;
		}
		case R.id.tv_wolike: {
			Intent i = new Intent(activity, ILikeActivity.class);
			startActivity(i);
			activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
			break;
		}
		case R.id.tv_likeme: {
			Intent i = new Intent(activity, LikeMeActivity.class);
			startActivity(i);
			activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
			break;
		}
		case R.id.tv_edit: {
			Intent i = new Intent(activity, EditInfoActivity.class);
			startActivity(i);
			activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
			break;
		}
		case R.id.tv_home: {
			int tab = pagerAdapter.getCurrentTab();
			if (tab != PersonalAdapter.TAB_HOME) {
				pagerAdapter.setCurrentTab(PersonalAdapter.TAB_HOME);
			}
			break;
		}
		case R.id.rl_private:
			pagerAdapter.setCurrentTab(PersonalAdapter.TAB_PRIVATE);
			// Same first-visit rule as the grid; true includes private posts still waiting to
			// upload.
			if (pagerAdapter.isPrivateLoadable()) {
				pbLoading.setVisibility(View.VISIBLE);
				executor.execute(new PrivateLoadThread(true));
			}
			break;
		// Liked posts have no local pending part, so CollectLoadThread takes no argument.
		case R.id.rl_collect: {
			pagerAdapter.setCurrentTab(PersonalAdapter.TAB_COLLECT);
			if (pagerAdapter.isLikeLoadable()) {
				pbLoading.setVisibility(View.VISIBLE);
				executor.execute(new CollectLoadThread());
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Posts GuideShowRunnable one second later on rlLinear, but only when all of these hold: the
	 * guide was never marked shown, the list view is not the current tab, the fragment is visible
	 * and public posts exist.
	 */
	public void showGuideIfNeeded() {
		final boolean shown = PrefManager.getInstance().getBoolean("KEY_BOL_GUIDE_WO_SHOWN");
		if (!shown && rlLinear != null) {
			if (pagerAdapter != null) {
				int tab = pagerAdapter.getCurrentTab();
				if (tab != PersonalAdapter.TAB_LINEAR) {
					if (isVisible()) {
						ArrayList<DatTimeLine> linearList = pagerAdapter.getPublicList();
						if (linearList != null) {
							if (linearList.size() > 0) {
								rlLinear.postDelayed(new GuideShowRunnable(this), 1000);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Handles the return from the post detail screen, request code 0. IntefaceType names the list
	 * that was browsed, and seenCount becomes that list's paging offset. The lists of moved
	 * indexes and timelines report posts whose visibility changed there.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// -1 is Activity.RESULT_OK; any other result leaves everything unchanged.
			if (resultCode == -1) {
				String intefaceType = data.getStringExtra("IntefaceType");
				int position = data.getIntExtra("position", 0);
				int count = data.getIntExtra("seenCount", 0);
				// Private list browsed: posts made public there are taken out of the private list
				// and, when the public list is already loaded, put at its front.
				if (intefaceType.equals(ConnectUtil.privateMomentUrl)) {
					privateCount = count;
					ArrayList<Integer> postions = (ArrayList<Integer>) data.getSerializableExtra("list_int_topublic");
					if (postions.size() > 0) {
						ArrayList<DatTimeLine> timelines = data.getParcelableArrayListExtra("list_dtl_topublic");
						if (timelines.size() == postions.size()) {
							recyclerView.scrollToPosition(0);
							ArrayList<DatTimeLine> privates = pagerAdapter.getPrivateList();
							// Indexes are removed from last to first, so earlier removals do not
							// shift the ones still to go; this holds when the list is ascending.
							// Example: [1, 4] removes 4 and then 1.
							for (int i = postions.size() - 1; i >= 0; i--) {
								privates.remove((int) postions.get(i));
							}
							if (privates.size() <= 0) {
								pagerAdapter.setTabTitle(activity.getString(R.string.include_empty_private1), 2);
							}

							ArrayList<DatTimeLine> publics = pagerAdapter.getPublicList();
							// A public list still marked loadable has never loaded, and its first
							// load will fetch the moved posts from the server. The posts are
							// therefore added only to a loaded list, and that list's grid and list
							// empty titles are cleared.
							if (!pagerAdapter.isPublicLoadable()) {
								publics.addAll(0, timelines);
								if (publics.size() > 0) {
									pagerAdapter.getTabTitles().remove(0);
									pagerAdapter.getTabTitles().remove(1);
								}
							}
							// Switches to the grid tab as if it were tapped, which also loads it
							// when it is still loadable.
							rlGrid.performClick();
						}
					} else {
						// No posts moved: scroll back to the post that was open, plus 1 for the
						// header.
						recyclerView.scrollToPosition(position + 1);
					}
				} else if (intefaceType.equals(ConnectUtil.momentLikedUrl)) {
					collectCount = count;
					recyclerView.scrollToPosition(position + 1);
				} else if (intefaceType.equals(ConnectUtil.momentDetailUrl)) {
					// Public list browsed: the mirror of the private case, moving posts the other
					// way and ending on the private tab.
					publicCount = count;
					ArrayList<Integer> postions = (ArrayList<Integer>) data.getSerializableExtra("list_int_toprivate");
					if (postions.size() > 0) {
						ArrayList<DatTimeLine> timelines = data.getParcelableArrayListExtra("list_dtl_toprivate");
						if (timelines.size() == postions.size()) {
							recyclerView.scrollToPosition(0);
							ArrayList<DatTimeLine> publics = pagerAdapter.getPublicList();
							for (int i = postions.size() - 1; i >= 0; i--) {
								publics.remove((int) postions.get(i));
							}
							if (publics.size() <= 0) {
								// Written straight into the map rather than through setTabTitle,
								// so no layout manager change happens at this point.
								pagerAdapter.getTabTitles().put(0, activity.getString(R.string.include_empty_publish1));
								pagerAdapter.getTabTitles().put(1, activity.getString(R.string.include_empty_publish1));
							}

							ArrayList<DatTimeLine> privates = pagerAdapter.getPrivateList();
							if (!pagerAdapter.isPrivateLoadable()) {
								privates.addAll(0, timelines);
								if (privates.size() > 0) {
									pagerAdapter.getTabTitles().remove(2);
								}
							}
							rlPrivate.performClick();
						}
					} else {
						recyclerView.scrollToPosition(position + 1);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the round avatar thumbnail at AVATAR_SIZE into ivPortrait, using a new disk cache on
	 * each call. The default portrait, cut to a circle, shows both while loading and after a
	 * failure.
	 */
	private void loadAvatar(String path) {
		String urlNet = StringUtil.buildThumbnailUrl(AVATAR_SIZE, AVATAR_SIZE, path);
		DiskCache cache = AppUtil.createDiskCache();
		Bitmap failedBitmap = ImageUtils.toCircleBitmap(ImageUtils.decodeResourceScaled(R.drawable.personal_default_portrait, 4));
		cache.setFailedBitmap(failedBitmap);
		cache.setLoadingBitmap(failedBitmap);
		cache.setCircular(true);
		ImageDownloader.getInstance().display(cache, ivPortrait, urlNet, new PersonalLoadCallback(this));
	}

	/**
	 * Called by the detail screen. The change goes to the list of whatever tab is current, so the
	 * detail screen's position must index that list; the grid and list tabs share the public list.
	 */
	@Override
	public void onItemUpdated(DatTimeLine info, int position) {
		if (pagerAdapter == null) {
			return;
		}
		switch (pagerAdapter.getCurrentTab()) {
		case PersonalAdapter.TAB_GRID:
		case PersonalAdapter.TAB_LINEAR:
			pagerAdapter.refreshPublicItem(info, position);
			break;
		case PersonalAdapter.TAB_PRIVATE:
			pagerAdapter.refreshPrivateItem(info, position);
			break;
		case PersonalAdapter.TAB_COLLECT:
			pagerAdapter.refreshLikeItem(info, position);
			break;
		default:
			break;
		}
	}

	/**
	 * Appends posts that the detail screen paged in to the current tab's list.
	 */
	@Override
	public void onDataAppended(ArrayList<DatTimeLine> timelines) {
		if (pagerAdapter == null) {
			return;
		}
		switch (this.pagerAdapter.getCurrentTab()) {
		case PersonalAdapter.TAB_GRID:
		case PersonalAdapter.TAB_LINEAR:
			pagerAdapter.appendPublicList(timelines);
			break;
		case PersonalAdapter.TAB_PRIVATE:
			pagerAdapter.appendPrivateList(timelines);
			break;
		case PersonalAdapter.TAB_COLLECT:
			pagerAdapter.appendLikeList(timelines);
			break;
		default:
			break;
		}
	}

	/**
	 * Removes a deleted post from the current tab's list. For public and private posts it also
	 * lowers the matching moment count, never below 0, updates the header total and saves the
	 * account; removing a liked post changes no count.
	 */
	@Override
	public void onItemRemoved(int position) {
		if (pagerAdapter == null) {
			return;
		}
		switch (this.pagerAdapter.getCurrentTab()) {
		case PersonalAdapter.TAB_GRID:
		case PersonalAdapter.TAB_LINEAR: {
			pagerAdapter.removePublicItem(position);
			DatAccount account = this.pagerAdapter.getAccount();
			if (account != null) {
				// These locals hide the paging offset fields of the same names; the offsets are
				// not changed here.
				int publicCount = account.getPublicMomentCount();
				int privateCount = account.getPrivateMomentCount();
				publicCount -= 1;
				if (publicCount < 0) {
					publicCount = 0;
				}
				// Example: with 5 public and 3 private posts, deleting a public post gives 4 + 3 =
				// 7.
				int countDongTai = publicCount + privateCount;
				this.setCountText(this.tvTotal, String.valueOf(countDongTai), R.string.personal_dongtai);
				account.setPublicMomentCount(publicCount);
				ConnectUtil.getInstance().saveAccount(account);
			}
			break;
		}
		case PersonalAdapter.TAB_PRIVATE: {
			pagerAdapter.removePrivateItem(position);
			DatAccount account = this.pagerAdapter.getAccount();
			if (account != null) {
				int publicCount = account.getPublicMomentCount();
				int privateCount = account.getPrivateMomentCount();
				privateCount -= 1;
				if (privateCount < 0) {
					privateCount = 0;
				}
				int countDongTai = publicCount + privateCount;
				this.setCountText(this.tvTotal, String.valueOf(countDongTai), R.string.personal_dongtai);
				account.setPrivateMomentCount(privateCount);
				ConnectUtil.getInstance().saveAccount(account);
			}
			break;
		}
		case PersonalAdapter.TAB_COLLECT: {
			pagerAdapter.removeLikeItem(position);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Smooth-scrolls to the header; bound to a tap on the title.
	 */
	public void scrollToTop() {
		recyclerView.smoothScrollToPosition(0);
	}

	/**
	 * 加载待上传数据
	 */
	private List<DatTimeLine> loadLocalTimelines(int isPublic) {
		// Turns the database's media rows for one visibility into timelines for posts still held
		// locally; callers pass 1 for public and 0 for private. A row carrying a moment is built
		// from that moment, otherwise from its video or picture handle, and rows that fail to
		// resolve are skipped. Returns an empty list, never null, when there are none.
		DBAdapter dbAdapter = new DBAdapter(activity);
		ArrayList<MediaInfo> mediainfos = dbAdapter.getMediaByPublic(isPublic);
		List<DatTimeLine> timelines = new ArrayList<DatTimeLine>();
		if (mediainfos != null && mediainfos.size() > 0) {
			for (int i = 0; i < mediainfos.size(); i++) {
				MediaInfo media = mediainfos.get(i);
				IFMoment moment = media.getMoment();
				if (moment == null) {
					if (media.isVideo()) {
						VideoHandle videoHandle = media.getVidHandle();
						DatTimeLine timeLine = new DatTimeLine();
						boolean resolve = timeLine.resolveFromHandle(videoHandle);
						if (resolve) {
							timelines.add(timeLine);
						}
					} else {
						PicHandle picHandle = media.getPicHandle();
						DatTimeLine timeLine = new DatTimeLine();
						boolean resolve = timeLine.resolveFromHandle(picHandle);
						if (resolve) {
							timelines.add(timeLine);
						}
					}
				} else {
					DatTimeLine timeLine = new DatTimeLine();
					if (timeLine.resolveFromHandle(moment)) {
						timelines.add(timeLine);
					}
				}
			}
		}
		return timelines;
	}

	/**
	 * Row source for the list tabs and the home menu. Every row of one tab shares one view type,
	 * either the current tab or TAB_EMPTY. A tab with a non-empty entry in tabTitles shows a
	 * single empty-state row whose text comes from that entry. Positions passed in are list
	 * indexes; ZoomHeaderAdapter's header makes the recycler positions one higher.
	 */
	public class PersonalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		final PersonalFragment fragment = PersonalFragment.this;
		// 列表
		public final static int TAB_GRID = 0;
		public final static int TAB_LINEAR = 1;
		public final static int TAB_PRIVATE = 2;
		public final static int TAB_COLLECT = 3;
		/**
		 * Home shows the account menu from tabTitleIds instead of posts and lives on page 1 of the
		 * zoom recycler.
		 */
		public final static int TAB_HOME = 4;
		// 空
		public final static int TAB_EMPTY = 5;

		/**
		 * The getters return these live lists. onActivityResult and ActionReceiver edit them in
		 * place and send their own notifications.
		 */
		ArrayList<DatTimeLine> publicList = new ArrayList<DatTimeLine>();
		ArrayList<DatTimeLine> privateList = new ArrayList<DatTimeLine>();
		ArrayList<DatTimeLine> likeList = new ArrayList<DatTimeLine>();
		DatAccount account;
		/**
		 * Computed in onCreateViewHolder for grid holders and reused as the requested thumbnail
		 * size when binding; 0 until the first grid holder is made.
		 */
		private int itemWidth;
		private int itemHeight;

		/**
		 * Separate caches so grid and list items get different placeholders: white rounded for the
		 * grid, light grey for the list.
		 */
		private DiskCache gridImageCache;
		private DiskCache linearImageCache;

		// 个人首页
		private int[] tabTitleIds = new int[] { R.string.personal_myvip, R.string.personal_mylevel, R.string.personal_mybalance,
				R.string.personal_myrevenue, R.string.personal_receivedzan, R.string.personal_totallook, R.string.personal_receivedgift,
				R.string.personal_pick_pkt };
		/**
		 * Empty-state text per tab index; a missing or empty entry means the tab shows its items.
		 * setTabTitle keeps TAB_GRID and TAB_LINEAR equal.
		 */
		private SparseArray<String> tabTitles = new SparseArray<String>();

		int currentTab = 0;
		/**
		 * The last tab other than TAB_HOME, used by the publish tab to leave the home menu.
		 */
		int lastTab = 0;
		/**
		 * True until the loader thread for that list starts; the tab click handlers queue a first
		 * load only while it is true.
		 */
		private boolean publicLoadable = true;
		private boolean privateLoadable = true;
		private boolean likeLoadable = true;
		RecyclerView recyclerView;
		Context context;
		private int screenWidth;

		/**
		 * Called by the one-second tick. For every post in the current public or private list that
		 * has no moment id yet, it rewrites the status label of its on-screen holder. Rows off
		 * screen have no holder and are skipped, and the liked tab is never touched.
		 */
		public void refreshTimeLabels() {
			ArrayList<DatTimeLine> timelines = null;
			if (currentTab == TAB_GRID || currentTab == TAB_LINEAR) {
				timelines = publicList;
			} else if (currentTab == TAB_PRIVATE) {
				timelines = privateList;
			}
			if (timelines != null) {
				for (int i = 0; i < timelines.size(); i++) {
					DatTimeLine timeLine = timelines.get(i);
					if (TextUtils.isEmpty(timeLine.getMomentId())) {
						// i + 1 skips the header row.
						RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i + 1);
						TextView uploadProgress = null;
						if (holder != null) {
							if (holder instanceof GridHolder) {
								uploadProgress = ((GridHolder) holder).uploadProgress;
							} else if (holder instanceof LinearHolder) {
								uploadProgress = ((LinearHolder) holder).uploadProgress;
							} else {
								uploadProgress = null;
							}
						}
						if (uploadProgress != null) {
							uploadProgress.setVisibility(View.VISIBLE);
							String statusText = getStatusText(timeLine);
							uploadProgress.setText(statusText);
						}
					}
				}
			}
		}

		/**
		 * Builds the upload status label for a pending post by loading its saved handle from the
		 * database by create time. Media type 2 uses the full video state ladder, while type 1
		 * uses only states 5 and up; unknown states give an empty label.
		 */
		@SuppressWarnings("deprecation")
		private String getStatusText(DatTimeLine timeLine) {
			int mediatype = timeLine.getMediaType();
			long createDate = timeLine.getCreateTime();
			String pTxt = "";
			DBAdapter m_dbAdapter = new DBAdapter(activity);
			// Creates a new DBAdapter and reads the database on each call; the tick runs this
			// every second for each visible pending post, on the main thread.
			Serializable handle = m_dbAdapter.loadPost(createDate, true);
			// media type 2: video, 1: photo
			if (2 == mediatype) {
				int state = -1;
				if (handle instanceof VideoHandle) {
					state = ((VideoHandle) handle).getState();
				} else if (handle instanceof IFMoment) {
					state = 11;
				} else {
					// For video, any other handle, including null, gives the unknown-failure
					// label.
					return activity.getString(R.string.personal_unknown_fail);
				}
				// Only the video path writes the state back to the timeline. onBindViewHolder
				// reads it on the grid to choose between the local file and the network thumbnail.
				timeLine.setState(state);
				if (state == 1) {
					pTxt = activity.getString(R.string.personal_process_wait);
				} else if (state == 2) {
					double processProgress = 0;
					if (shareService != null && handle instanceof VideoHandle) {
						processProgress = shareService.getHandleProgress((VideoHandle) handle, createDate);
					}
					// Progress is a fraction times 100, truncated: 0.457 shows 45%.
					pTxt = activity.getString(R.string.personal_processing, ((int) (processProgress * 100)) + "%");
				} else if (state == 3) {
					pTxt = activity.getString(R.string.personal_process_suc);
				} else if (state == 4) {
					pTxt = activity.getString(R.string.personal_process_fail);
				} else if (state == 5) {
					pTxt = activity.getString(R.string.personal_upload_wait);
				} else if (state == 6) {
					// Without a bound service the uploading label stays empty.
					if (shareService != null && handle instanceof VideoHandle) {
						double uploadProgress = ((VideoHandle) handle).getUploadProgress();
						pTxt = getString(R.string.personal_uploading, ((int) (uploadProgress * 100)) + "%");
					}
				} else if (state == 7) {
					pTxt = activity.getString(R.string.personal_upload_suc);
				} else if (state == 8) {
					pTxt = activity.getString(R.string.personal_upload_fail);
				} else if (state == 9) {
					pTxt = activity.getString(R.string.personal_publish_wait);
				} else if (state == 10) {
					pTxt = activity.getString(R.string.personal_publish_suc);
				} else if (state == 11) {
					pTxt = activity.getString(R.string.personal_publish_fail);
				} else if (state == 12) {
					pTxt = activity.getString(R.string.personal_unknown_fail);
				}
			} else if (1 == mediatype) {
				int state = -1;
				if (handle instanceof PicHandle) {
					state = ((PicHandle) handle).getState();
				} else if (handle instanceof IFMoment) {
					state = 11;
				} else {
					// For photos an unknown handle gives an empty label instead.
					return pTxt;
				}
				// Photo states 1 to 4, and any other unlisted value, leave the label empty.
				if (state == 5) {
					pTxt = activity.getString(R.string.personal_upload_wait);
				} else if (state == 6) {
					if (handle instanceof PicHandle) {
						double uploadProgress = ((PicHandle) handle).getUploadProgress();
						pTxt = getString(R.string.personal_uploading, ((int) (uploadProgress * 100)) + "%");
					}
				} else if (state == 7) {
					pTxt = activity.getString(R.string.personal_upload_suc);
				} else if (state == 8) {
					pTxt = activity.getString(R.string.personal_upload_fail);
				} else if (state == 9) {
					pTxt = activity.getString(R.string.personal_publish_wait);
				} else if (state == 10) {
					pTxt = activity.getString(R.string.personal_publish_suc);
				} else if (state == 11) {
					pTxt = activity.getString(R.string.personal_publish_fail);
				} else if (state == 12) {
					pTxt = activity.getString(R.string.personal_unknown_fail);
				}
			}
			return pTxt;
		}

		/**
		 * Takes the recycler that shows its rows; setPublicList and the other methods use it to
		 * swap layout managers.
		 */
		public PersonalAdapter(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
			context = recyclerView.getContext();
			screenWidth = DisplayUtils.getScreenWidth();

			gridImageCache = AppUtil.createDiskCache();
			GradientDrawable gridReslutUserCircle = ImageUtils.createRoundedColorDrawable(0xffffffff, null);
			gridImageCache.setLoadingDrawable(gridReslutUserCircle);
			gridImageCache.setFailedDrawable(gridReslutUserCircle);

			GradientDrawable userCircle = ImageUtils.createRoundedColorDrawable(0xfff4f4f4, null);
			linearImageCache = AppUtil.createDiskCache();
			linearImageCache.setLoadingDrawable(userCircle);
			linearImageCache.setFailedDrawable(userCircle);
		}

		public ArrayList<DatTimeLine> getPublicList() {
			return publicList;
		}

		/**
		 * Replaces the public posts. A non-empty list clears the public empty titles. When a
		 * public tab is showing, the recycler gets the empty-state manager if a title remains,
		 * otherwise the grid or list manager.
		 */
		public void setPublicList(List<DatTimeLine> list) {
			this.publicList.clear();
			this.publicList.addAll(list);
			if (this.publicList.size() > 0) {
				tabTitles.remove(TAB_GRID);
				tabTitles.remove(TAB_LINEAR);
			}
			if (this.currentTab == TAB_LINEAR || this.currentTab == TAB_GRID) {
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (!TextUtils.isEmpty(getTabTitle(currentTab)) && layoutManager != linearManagerEmpty) {
					recyclerView.setLayoutManager(linearManagerEmpty);
				} else if (this.currentTab == TAB_LINEAR && layoutManager != linearManagerPublic) {
					recyclerView.setLayoutManager(linearManagerPublic);
				} else if (this.currentTab == TAB_GRID && layoutManager != gridManagerPublic) {
					recyclerView.setLayoutManager(gridManagerPublic);
				}
				// Announced even when the manager stays the same, because a manager already in
				// place is not set again.
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Out-of-range positions are ignored; +1 accounts for the header.
		 */
		public void refreshPublicItem(DatTimeLine info, int p) {
			if (p < publicList.size() && p >= 0) {
				adapter.notifyItemChanged(p + 1);
			}
		}

		/**
		 * A list left empty gets the empty title, which switches a showing public tab to the empty
		 * state.
		 */
		public void removePublicItem(int p) {
			if (p < publicList.size() && p >= 0) {
				publicList.remove(p);
				adapter.notifyDataSetChanged();
			}
			if (this.publicList.size() <= 0) {
				setTabTitle(activity.getString(R.string.include_empty_publish1), TAB_GRID);
			}
		}

		/**
		 * Inserts after the existing items: with 20 shown and 10 added, recycler positions 21 to
		 * 30 are inserted, 21 being 20 plus the header.
		 */
		public void appendPublicList(List<DatTimeLine> list) {
			final int count = publicList.size();
			final int addCount = list.size();
			if (this.publicList.size() > 0) {
				tabTitles.remove(TAB_GRID);
				tabTitles.remove(TAB_LINEAR);
			}
			if (addCount > 0) {
				publicList.addAll(list);
				if (this.currentTab == TAB_LINEAR || this.currentTab == TAB_GRID) {
					adapter.notifyItemRangeInserted(count + 1, addCount);
				}
			}
		}

		/**
		 * Puts a just-started upload first. If the public tabs were showing an empty title, the
		 * title is dropped and the real manager is set; setting a new layout manager makes
		 * RecyclerView lay everything out again. Otherwise a data change is announced.
		 */
		public void prependPublicItem(DatTimeLine data) {
			if (data == null) {
				return;
			}
			boolean customAdd = false;
			if (tabTitles.size() > 0 && tabTitles.get(TAB_GRID) != null) {
				tabTitles.remove(TAB_GRID);
				tabTitles.remove(TAB_LINEAR);
				if (currentTab == TAB_GRID || currentTab == TAB_LINEAR) {
					customAdd = true;
				}
			}
			publicList.add(0, data);
			if (this.currentTab == TAB_LINEAR || this.currentTab == TAB_GRID) {
				if (customAdd) {
					if (currentTab == TAB_LINEAR) {
						recyclerView.setLayoutManager(linearManagerPublic);
					} else {
						recyclerView.setLayoutManager(gridManagerPublic);
					}
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}

		public ArrayList<DatTimeLine> getPrivateList() {
			return privateList;
		}

		public void setPrivateList(List<DatTimeLine> list) {
			privateList.clear();
			privateList.addAll(list);
			if (privateList.size() > 0) {
				tabTitles.remove(TAB_PRIVATE);
			}
			if (this.currentTab == TAB_PRIVATE) {
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (!TextUtils.isEmpty(getTabTitle(currentTab)) && layoutManager != linearManagerEmpty) {
					recyclerView.setLayoutManager(linearManagerEmpty);
				} else if (this.currentTab == TAB_PRIVATE && layoutManager != gridManagerPrivate) {
					recyclerView.setLayoutManager(gridManagerPrivate);
				}
				adapter.notifyDataSetChanged();
			}
		}

		public void refreshPrivateItem(DatTimeLine info, int p) {
			if (p < privateList.size() && p >= 0) {
				adapter.notifyItemChanged(p + 1);
			}
		}

		public void removePrivateItem(int p) {
			if (p < privateList.size() && p >= 0) {
				privateList.remove(p);
				adapter.notifyDataSetChanged();
			}
			if (this.privateList.size() <= 0) {
				setTabTitle(activity.getString(R.string.include_empty_private1), TAB_PRIVATE);
			}
		}

		public void appendPrivateList(List<DatTimeLine> list) {
			final int count = privateList.size();
			final int addCount = list.size();
			if (this.privateList.size() > 0) {
				tabTitles.remove(TAB_PRIVATE);
			}
			if (addCount > 0) {
				privateList.addAll(list);
				if (this.currentTab == TAB_PRIVATE) {
					adapter.notifyItemRangeInserted(count + 1, addCount);
				}
			}
		}

		/**
		 * A private list that was never loaded is loaded in full by tapping its tab, which
		 * includes pending uploads from the database, so the new post is not inserted by hand.
		 * Otherwise it is put first, as in prependPublicItem.
		 */
		public void prependPrivateItem(DatTimeLine data) {
			if (data == null) {
				return;
			}
			if (pagerAdapter.isPrivateLoadable()) {
				rlPrivate.performClick();
			} else {
				boolean customAdd = false;
				if (tabTitles.size() > 0 && tabTitles.get(TAB_PRIVATE) != null) {
					tabTitles.remove(TAB_PRIVATE);
					if (currentTab == TAB_PRIVATE) {
						customAdd = true;
					}
				}
				privateList.add(0, data);
				if (this.currentTab == TAB_PRIVATE) {
					if (customAdd) {
						recyclerView.setLayoutManager(gridManagerPrivate);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		public ArrayList<DatTimeLine> getLikeList() {
			return likeList;
		}

		/**
		 * Replaces the liked posts, with the same title and manager rules as setPublicList.
		 */
		public void setLikeList(List<DatTimeLine> list) {
			likeList.clear();
			likeList.addAll(list);
			if (likeList.size() > 0) {
				tabTitles.remove(TAB_COLLECT);
			}
			if (this.currentTab == TAB_COLLECT) {
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (!TextUtils.isEmpty(getTabTitle(currentTab)) && layoutManager != linearManagerEmpty) {
					recyclerView.setLayoutManager(linearManagerEmpty);
				} else if (this.currentTab == TAB_COLLECT && layoutManager != gridManagerLike) {
					recyclerView.setLayoutManager(gridManagerLike);
				}
				adapter.notifyDataSetChanged();
			}
		}

		public void refreshLikeItem(DatTimeLine info, int p) {
			if (p < likeList.size() && p >= 0) {
				adapter.notifyItemChanged(p + 1);
			}
		}

		public void removeLikeItem(int p) {
			if (p < likeList.size() && p >= 0) {
				likeList.remove(p);
				adapter.notifyDataSetChanged();
			}
			if (this.likeList.size() <= 0) {
				setTabTitle(activity.getString(R.string.include_empty_like1), TAB_COLLECT);
			}
		}

		public void appendLikeList(List<DatTimeLine> list) {
			final int count = likeList.size();
			final int addCount = list.size();
			if (this.likeList.size() > 0) {
				tabTitles.remove(TAB_COLLECT);
			}
			if (addCount > 0) {
				likeList.addAll(list);
				if (this.currentTab == TAB_COLLECT) {
					adapter.notifyItemRangeInserted(count + 1, addCount);
				}
			}
		}

		public DatAccount getAccount() {
			return account;
		}

		/**
		 * Keeps the account copy that the home menu reads; only the home tab is redrawn.
		 */
		public void setAccount(DatAccount account) {
			this.account = account;
			if (this.currentTab == TAB_HOME) {
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * The eighth home row, personal_pick_pkt, exists only when allowed. The row count follows
		 * tabTitleIds, and the home tab is redrawn.
		 */
		public void setRedPacketTabs(boolean allow) {
			if (allow) {
				tabTitleIds = new int[] { R.string.personal_myvip, R.string.personal_mylevel, R.string.personal_mybalance, R.string.personal_myrevenue,
						R.string.personal_receivedzan, R.string.personal_totallook, R.string.personal_receivedgift, R.string.personal_pick_pkt };
			} else {
				tabTitleIds = new int[] { R.string.personal_myvip, R.string.personal_mylevel, R.string.personal_mybalance, R.string.personal_myrevenue,
						R.string.personal_receivedzan, R.string.personal_totallook, R.string.personal_receivedgift };
			}
			if (this.currentTab == TAB_HOME) {
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Same choice without redrawing, for callers that redraw next.
		 */
		public void setRedPacketTabsQuietly(boolean allow) {
			if (allow) {
				tabTitleIds = new int[] { R.string.personal_myvip, R.string.personal_mylevel, R.string.personal_mybalance, R.string.personal_myrevenue,
						R.string.personal_receivedzan, R.string.personal_totallook, R.string.personal_receivedgift, R.string.personal_pick_pkt };
			} else {
				tabTitleIds = new int[] { R.string.personal_myvip, R.string.personal_mylevel, R.string.personal_mybalance, R.string.personal_myrevenue,
						R.string.personal_receivedzan, R.string.personal_totallook, R.string.personal_receivedgift };
			}
		}

		/**
		 * Returns null when the tab has no title.
		 */
		public String getTabTitle(int position) {
			return tabTitles.get(position);
		}

		public SparseArray<String> getTabTitles() {
			return tabTitles;
		}

		/**
		 * Stores an empty-state text. Grid and list share the public list, so a title for either
		 * is written under both. If the affected tab is showing, it switches to the empty manager,
		 * or announces a data change when that manager is already set. Example: a title for
		 * TAB_LINEAR while TAB_GRID shows puts the grid into the empty state.
		 */
		public void setTabTitle(String title, int position) {
			if (position == TAB_GRID || position == TAB_LINEAR) {
				tabTitles.put(TAB_GRID, title);
				tabTitles.put(TAB_LINEAR, title);
			} else {
				tabTitles.put(position, title);
			}
			if (currentTab == position
					|| ((position == TAB_GRID || position == TAB_LINEAR) && (currentTab == TAB_GRID || currentTab == TAB_LINEAR))) {
				if (recyclerView.getLayoutManager() != linearManagerEmpty) {
					recyclerView.setLayoutManager(linearManagerEmpty);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}

		/**
		 * Switches tabs; calling with the current tab does nothing. Updates the menu bar and
		 * icons, the highlight of the header's publish and home tabs, the layout manager and the
		 * zoom page.
		 */
		public void setCurrentTab(int tab) {
			if (tab != currentTab) {
				int lastTab = currentTab;
				currentTab = tab;
				if (tab != TAB_HOME) {
					// The local lastTab holds the previous tab for the transition checks below,
					// while the field remembers the new tab unless it is home.
					this.lastTab = tab;
				}

				if (tab == TAB_HOME) {
					llMenu.setVisibility(View.GONE);
				} else {
					llMenu.setVisibility(View.VISIBLE);

					ivGrid.setSelected(tab == TAB_GRID);
					ivLinear.setSelected(tab == TAB_LINEAR);
					ivPrivate.setSelected(tab == TAB_PRIVATE);
					ivCollect.setSelected(tab == TAB_COLLECT);
				}

				// Header tab colours change only when crossing into or out of home, so moves
				// between list tabs leave them alone.
				if (lastTab != TAB_HOME && tab == TAB_HOME) {
					tvHome.setTextColor(ColorUtils.getProbeLineColor());
					viewHome.setVisibility(View.VISIBLE);
					tvPublish.setTextColor(0xFF888888);
					viewPublish.setVisibility(View.GONE);
				}

				if (lastTab == TAB_HOME && tab != TAB_HOME) {
					tvPublish.setTextColor(ColorUtils.getProbeLineColor());
					viewPublish.setVisibility(View.VISIBLE);
					tvHome.setTextColor(0xFF888888);
					viewHome.setVisibility(View.GONE);
				}

				// A titled tab uses the empty manager, announcing a change when that manager is
				// already set. An untitled tab gets its own manager, and the swap lays the rows
				// out again.
				String title = tabTitles.get(tab);
				if (!TextUtils.isEmpty(title)) {
					if (recyclerView.getLayoutManager().equals(linearManagerEmpty)) {
						adapter.notifyDataSetChanged();
					} else {
						recyclerView.setLayoutManager(linearManagerEmpty);
					}
				} else {
					switch (tab) {
					case TAB_LINEAR: {
						recyclerView.setLayoutManager(linearManagerPublic);
						break;
					}
					case TAB_GRID: {
						recyclerView.setLayoutManager(gridManagerPublic);
						break;
					}
					case TAB_PRIVATE: {
						recyclerView.setLayoutManager(gridManagerPrivate);
						break;
					}
					case TAB_COLLECT: {
						recyclerView.setLayoutManager(gridManagerLike);
						break;
					}
					case TAB_HOME: {
						recyclerView.setLayoutManager(linearManagerCollect);
						break;
					}
					default:
						break;
					}
				}
				// Home is page 1 and every list tab is page 0.
				int currentPage = PersonalFragment.this.recyclerView.getCurrentPage();
				if (currentPage == 0 && tab == TAB_HOME) {
					PersonalFragment.this.recyclerView.setCurrentPage(1);
				} else if (currentPage == 1 && tab != TAB_HOME) {
					PersonalFragment.this.recyclerView.setCurrentPage(0);
				}
			}
		}

		public int getLastTab() {
			return lastTab;
		}

		public int getCurrentTab() {
			return currentTab;
		}

		public boolean isPublicLoadable() {
			return publicLoadable;
		}

		public void setPublicLoadable(boolean publicLoadable) {
			this.publicLoadable = publicLoadable;
		}

		public boolean isPrivateLoadable() {
			return privateLoadable;
		}

		public void setPrivateLoadable(boolean privateLoadable) {
			this.privateLoadable = privateLoadable;
		}

		public boolean isLikeLoadable() {
			return likeLoadable;
		}

		public void setLikeLoadable(boolean likeLoadable) {
			this.likeLoadable = likeLoadable;
		}

		/**
		 * Frees both image caches; called from onDestroy.
		 */
		public void release() {
			if (gridImageCache != null) {
				gridImageCache.release();
			}
			if (linearImageCache != null) {
				linearImageCache.release();
			}
		}

		// recycle adapter
		@Override
		public int getItemViewType(int position) {
			// Every row of a tab has the same type, so a tab switch changes the type and
			// RecyclerView creates new holders instead of reusing ones laid out for another tab.
			return TextUtils.isEmpty(getTabTitle(currentTab)) ? currentTab : TAB_EMPTY;
		}

		/**
		 * One row for the empty state. Otherwise the count is the size of the tab's list, or 7 or
		 * 8 menu rows on home depending on tabTitleIds.
		 */
		@Override
		public int getItemCount() {
			int size = 0;
			if (!TextUtils.isEmpty(tabTitles.get(currentTab))) {
				size = 1;
			} else {
				switch (currentTab) {
				case TAB_GRID:
				case TAB_LINEAR: {
					size = publicList.size();
					break;
				}
				case TAB_PRIVATE: {
					size = privateList.size();
					break;
				}
				case TAB_COLLECT: {
					size = likeList.size();
					break;
				}
				case TAB_HOME: {
					size = tabTitleIds.length;
					break;
				}
				default:
					break;
				}
			}
			return size;
		}

		/**
		 * Chooses the holder from currentTab and the tab's title rather than from viewType, which
		 * getItemViewType derives from the same values.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// 每次都根据类型重建
			Context context = viewGroup.getContext();
			RecyclerView.ViewHolder holder = null;
			if (!TextUtils.isEmpty(tabTitles.get(currentTab))) {
				View emptyView = View.inflate(context, R.layout.recycler_personal_empty, null);
				holder = new EmptyHolder(emptyView);

				boolean high = DisplayUtils.isHighDpi();
				float small1 = getResources().getDimension(R.dimen.empty1_small);
				float big1 = getResources().getDimension(R.dimen.empty1_large);
				float size1 = high ? small1 : big1;
				float small2 = getResources().getDimension(R.dimen.empty2_small);
				float big2 = getResources().getDimension(R.dimen.empty2_large);
				float size2 = high ? small2 : big2;
				((EmptyHolder) holder).titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
				((EmptyHolder) holder).subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size2);
			} else {
				switch (currentTab) {
				case TAB_GRID:
				case TAB_PRIVATE:
				case TAB_COLLECT: {
					View gridView = View.inflate(context, R.layout.recycler_personal_grid, null);
					holder = new GridHolder(gridView);
					RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
					if (layoutManager instanceof GridManager) {
						RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) ((GridHolder) holder).image.getLayoutParams();
						// The grid cell is the screen width less two large and two small paddings,
						// split over the span count, and square. Example: 1080 wide with paddings
						// 30 and 15 gives (1080 - 90) / 3 = 330, which equals each cell's width
						// after its 30 pixels of column insets.
						itemWidth = (int) ((screenWidth * 1f - (gridPaddingSmall * 2 + gridPaddingLarge * 2)) / ((GridManager) layoutManager)
								.getSpanCount());
						itemHeight = (int) (itemWidth / 1f * 1f);
						ivParams.width = itemWidth;
						ivParams.height = itemHeight;
						((GridHolder) holder).image.setLayoutParams(ivParams);
					}
					boolean high = DisplayUtils.isHighDpi();
					((GridHolder) holder).picNumText.setTextSize(high ? 12 : 14);
					((GridHolder) holder).uploadProgress.setTextSize(high ? 12 : 14);
					break;
				}
				case TAB_LINEAR: {
					View linearView = View.inflate(context, R.layout.recycler_personal_linear, null);
					holder = new LinearHolder(linearView);

					boolean high = DisplayUtils.isHighDpi();
					((LinearHolder) holder).uploadProgress.setTextSize(high ? 12 : 14);
					break;
				}
				default:
					View menuView = View.inflate(context, R.layout.recycler_personal_menu, null);
					holder = new MenuHolder(menuView);
					break;
				}
			}
			return holder;
		}

		/**
		 * Releases the bitmaps of holders leaving the screen.
		 */
		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			super.onViewRecycled(holder);
			int position = holder.getAdapterPosition();
			// Holders without an adapter position, reported as -1, are skipped.
			if (position >= 0) {
				if (holder instanceof LinearHolder) {
					ImageUtils.recycleImageViewBitmap(((LinearHolder) holder).image);
					ImageUtils.recycleImageViewBitmap(((LinearHolder) holder).payIcon);
				} else if (holder instanceof GridHolder) {
					ImageUtils.recycleImageViewBitmap(((GridHolder) holder).image);
					ImageUtils.recycleImageViewBitmap(((GridHolder) holder).payIcon);
				} else if (holder instanceof EmptyHolder) {
					ImageUtils.recycleImageViewBitmap(((EmptyHolder) holder).icon);
				}
			}
		}

		/**
		 * Fills a row for the current tab; position indexes that tab's list directly.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			int currentTab = this.currentTab;
			String title = tabTitles.get(currentTab);
			if (!TextUtils.isEmpty(title)) {
				if (holder instanceof EmptyHolder) {
					EmptyHolder emptyHolder = ((EmptyHolder) holder);
					// The title text decides the picture: each known empty-state string gets its
					// matching icon and texts.
					if (title.equals(activity.getString(R.string.if_net_error))) {
						emptyHolder.icon.setImageResource(R.drawable.connectutil_net_error);
						emptyHolder.titleText.setText(R.string.include_empty_neterror1);
						emptyHolder.subtitleText.setText(R.string.include_empty_neterror2);
					} else if (title.equals(activity.getString(R.string.include_empty_like1))) {
						emptyHolder.icon.setImageResource(R.drawable.collect_collect_empty);
						emptyHolder.titleText.setText(R.string.include_empty_like1);
						emptyHolder.subtitleText.setText(R.string.include_empty_like2);
					} else if (title.equals(activity.getString(R.string.include_empty_publish1))) {
						emptyHolder.icon.setImageResource(R.drawable.personal_empty);
						emptyHolder.titleText.setText(R.string.include_empty_publish1);
						emptyHolder.subtitleText.setText(R.string.include_empty_publish2);
					} else if (title.equals(activity.getString(R.string.include_empty_private1))) {
						emptyHolder.icon.setImageResource(R.drawable.personal_empty);
						emptyHolder.titleText.setText(R.string.include_empty_private1);
						emptyHolder.subtitleText.setText(R.string.include_empty_private2);
					} else {
						// Any other title is a failure reason and shows under the generic
						// fetch-failed heading.
						emptyHolder.icon.setImageResource(R.drawable.personal_empty);
						emptyHolder.titleText.setText(R.string.connectutil_data_achieve_fail);
						emptyHolder.subtitleText.setText(title);
					}
				}
			} else {
				// Every post row gets a new PostItemClickListener each time it is bound.
				holder.itemView.setOnClickListener(new PostItemClickListener(this));
				switch (currentTab) {
				case TAB_PRIVATE:
				case TAB_COLLECT:
				case TAB_GRID: {
					if (holder instanceof GridHolder) {
						GridHolder gridHolder = (GridHolder) holder;
						DatTimeLine timeline = null;
						switch (currentTab) {
						case TAB_PRIVATE: {
							timeline = privateList.get(position);
							break;
						}
						case TAB_COLLECT: {
							timeline = likeList.get(position);
							break;
						}
						default:
							timeline = publicList.get(position);
							break;
						}
						List<IFMedia> resources = timeline.getMedia_list();
						// The first media entry gives the picture; for a pending post this is a
						// local file path.
						String url = resources.get(0).getImageUrl();
						int mediaType = timeline.getMediaType();
						String id = timeline.getMomentId();
						if (TextUtils.isEmpty(id)) {
							gridHolder.uploadProgress.setVisibility(View.VISIBLE);
							String pTxt = getStatusText(timeline);
							gridHolder.uploadProgress.setText(pTxt);
						} else {
							gridHolder.uploadProgress.setVisibility(View.GONE);
						}
						int state = timeline.getState();
						// Pending posts not in state 11 decode their local file. Published posts,
						// and pending ones in state 11, load a thumbnail sized to the grid cell.
						if (TextUtils.isEmpty(id) && state != 11) {
							// 本地存储取
							Bitmap failedBitmap = ImageUtils.decodeScaledFile(url, 3);
							gridHolder.image.setImageBitmap(failedBitmap);
						} else {
							// 本地缓存，网络地址生成结构缩略图
							String thumbnailUrl = StringUtil.buildThumbnailUrl(itemWidth, itemHeight, url);
							ImageDownloader.getInstance().display(gridImageCache, gridHolder.image, thumbnailUrl, null);
						}
						final int radius = DisplayUtils.dpToPx(10);
						GradientDrawable leftLayoutDrawable = ImageUtils.createRoundedColorDrawable(0x4C646464, new float[] { radius, radius, radius,
								radius, radius, radius, radius, radius });
						VersionCompat.setViewBackground(gridHolder.picNumLayout, leftLayoutDrawable);
						if (mediaType == 1) {
							int num = resources.size();
							if (num > 0) {
								String picNum = String.valueOf(num);
								// Photo posts show a count badge: 1 to 99 as the number, 100 and
								// more as 99+, and an empty badge for 0. Videos hide the badge.
								if (num >= 100) {
									picNum = "99+";
								}
								gridHolder.picNumLayout.setVisibility(View.VISIBLE);
								gridHolder.picNumText.setText(picNum);
							} else {
								gridHolder.picNumLayout.setVisibility(View.VISIBLE);
								gridHolder.picNumText.setText("");
							}
						} else {
							gridHolder.picNumLayout.setVisibility(View.GONE);
						}
						// A price above 0 shows the pay icon on a dark circle.
						int price = timeline.getPrice();
						if (price <= 0) {
							gridHolder.payIcon.setVisibility(View.GONE);
						} else {
							gridHolder.payIcon.setVisibility(View.VISIBLE);
							GradientDrawable payLayoutDrawable = ImageUtils.createCircleDrawable(0x66000000);
							VersionCompat.setViewBackground(gridHolder.payIcon, payLayoutDrawable);
						}
					}
					break;
				}
				case TAB_LINEAR: {
					LinearHolder linearHolder = (LinearHolder) holder;
					DatTimeLine timeline = publicList.get(position);
					List<IFMedia> resources = timeline.getMedia_list();
					String url = resources.get(0).getImageUrl();
					int mediaType = timeline.getMediaType();
					String id = timeline.getMomentId();
					if (TextUtils.isEmpty(id)) {
						linearHolder.uploadProgress.setVisibility(View.VISIBLE);
						String pTxt = getStatusText(timeline);
						linearHolder.uploadProgress.setText(pTxt);
					} else {
						linearHolder.uploadProgress.setVisibility(View.GONE);
					}
					// Unlike the grid, the list decides on the moment id alone and ignores the
					// state.
					if (TextUtils.isEmpty(id)) {
						// 本地存储取
						Bitmap failedBitmap = ImageUtils.decodeScaledFile(url, 1);
						linearHolder.image.setImageBitmap(failedBitmap);
					} else {
						// 本地缓存，网络地址生成结构缩略图
						String thumbnailUrl = StringUtil.buildSlimUrl(url);
						ImageDownloader.getInstance().display(linearImageCache, linearHolder.image, thumbnailUrl, null);
					}
					final int radius = DisplayUtils.dpToPx(10);
					GradientDrawable leftLayoutDrawable = ImageUtils.createRoundedColorDrawable(0x4C646464, new float[] { radius, radius, radius, radius,
							radius, radius, radius, radius });
					VersionCompat.setViewBackground(linearHolder.picNumLayout, leftLayoutDrawable);
					if (mediaType == 1) {
						int num = resources.size();
						if (num > 0) {
							String picNum = String.valueOf(num);
							if (num >= 100) {
								picNum = "99+";
							}
							linearHolder.picNumLayout.setVisibility(View.VISIBLE);
							linearHolder.picNumText.setText(picNum);
						} else {
							linearHolder.picNumLayout.setVisibility(View.VISIBLE);
							linearHolder.picNumText.setText("");
						}
					} else {
						linearHolder.picNumLayout.setVisibility(View.GONE);
					}
					int price = timeline.getPrice();
					if (price <= 0) {
						linearHolder.payIcon.setVisibility(View.GONE);
					} else {
						linearHolder.payIcon.setVisibility(View.VISIBLE);
						GradientDrawable payLayoutDrawable = ImageUtils.createCircleDrawable(0x66000000);
						VersionCompat.setViewBackground(linearHolder.payIcon, payLayoutDrawable);
					}
					String content = timeline.getTextContent();
					if (TextUtils.isEmpty(content)) {
						linearHolder.content.setVisibility(View.GONE);
					} else {
						linearHolder.content.setVisibility(View.VISIBLE);
						linearHolder.content.setText(content);
					}
					long createTime = timeline.getCreateTime();
					String postTime = DateUtils.formatTimeAgo(createTime);
					linearHolder.time.setText(postTime);
					int seenCount = timeline.getSeenCount();
					linearHolder.eye.setText(String.valueOf(seenCount));
					int likeCount = timeline.getLikedCount();
					linearHolder.zan.setText(String.valueOf(likeCount));
					int commentsCount = timeline.getCommentsCount();
					linearHolder.comment.setText(String.valueOf(commentsCount));
					int giftsCount = timeline.getGiftsCount();
					linearHolder.gift.setText(String.valueOf(giftsCount));
					boolean high = DisplayUtils.isHighDpi();
					linearHolder.picNumText.setTextSize(high ? 13 : 15);
					linearHolder.content.setTextSize(high ? 13.2f : 15.2f);
					linearHolder.time.setTextSize(high ? 12 : 14);
					linearHolder.eye.setTextSize(high ? 11 : 13);
					linearHolder.zan.setTextSize(high ? 11 : 13);
					linearHolder.comment.setTextSize(high ? 11 : 13);
					linearHolder.gift.setTextSize(high ? 11 : 13);
					break;
				}
				// Home rows: tabTitleIds decides which menu item each position shows.
				case TAB_HOME: {
					MenuHolder menuHolder = (MenuHolder) holder;
					int titleId = tabTitleIds[position];
					String titleText = "";
					switch (titleId) {
					case R.string.personal_mybalance:
					case R.string.personal_myrevenue:
					case R.string.personal_mylevel:
						// These three titles are format strings given the theme colour as an
						// argument, and they are rendered through fromHtml below.
						titleText = activity.getString(titleId, ColorUtils.getProbeLineColor());
						menuHolder.subMenuText.setTextColor(ColorUtils.getProbeLineColor());
						break;
					default:
						titleText = activity.getString(titleId);
						menuHolder.subMenuText.setTextColor(0xFF5E5E5E);
						break;
					}
					// Only these items get an arrow and a click; the liked and seen totals are
					// display-only.
					boolean show = false;
					switch (titleId) {
					case R.string.personal_mylevel:
					case R.string.personal_myrevenue:
					case R.string.personal_mybalance:
					case R.string.personal_myvip:
					case R.string.personal_receivedgift:
					case R.string.personal_pick_pkt:
						show = true;
						break;
					default:
						break;
					}
					menuHolder.menuText.setText(VersionCompat.fromHtml(titleText));
					// The icon is 15 dp wide with height w / 60 * 73; for example, 45 pixels wide
					// gives 54 high.
					if (titleId == R.string.personal_pick_pkt) {
						Bitmap bmp = ImageUtils.decodeResourceScaled(R.drawable.personal_take_pkt, 6);
						BitmapDrawable bd = new BitmapDrawable(getResources(), bmp);
						int w = DisplayUtils.dpToPx(15);
						int h = (int) ((w / 60f) * 73);
						bd.setBounds(0, 0, w, h);
						menuHolder.menuText.setCompoundDrawablePadding(DisplayUtils.dpToPx(5));
						menuHolder.menuText.setCompoundDrawables(bd, null, null, null);
					} else {
						menuHolder.menuText.setCompoundDrawables(null, null, null, null);
					}
					String text = "";
					// Figures show only when positive; zero, a negative value or a missing account
					// leaves the value blank.
					if (account != null) {
						switch (titleId) {
						case R.string.personal_mybalance: {
							int balance = account.getGoldBean();
							if (balance > 0) {
								text = String.valueOf(balance);
							}
							break;
						}
						case R.string.personal_myrevenue: {
							double cost = account.getGoldCoin();
							if (cost > 0) {
								// Two decimals with Locale.CHINA, so the decimal mark is a dot:
								// 12.5 shows 12.50.
								text = String.format(Locale.CHINA, "%.2f", cost);
							}
							break;
						}
						case R.string.personal_myvip: {
							long expiredTime = account.getVipExpireTime();
							if (expiredTime > 0) {
								long time = expiredTime;
								// The expiry time is taken as epoch milliseconds and formatted as
								// year-month-day.
								text = DateUtils.createLocalDateFormat("yyyy-MM-dd").format(new Date(time));
							}
							break;
						}
						case R.string.personal_mylevel: {
							String level = account.getLevel();
							if (!TextUtils.isEmpty(level)) {
								text = level;
							}
							break;
						}
						case R.string.personal_receivedgift: {
							int gifts = account.getGiftsTotalCount();
							if (gifts > 0) {
								text = String.valueOf(gifts);
							}
							break;
						}
						case R.string.personal_receivedzan: {
							int likes = account.getMomentLikedTotalCount();
							if (likes > 0) {
								text = String.valueOf(likes);
							}
							break;
						}
						case R.string.personal_totallook: {
							int seens = account.getMomentSeenTotalCount();
							if (seens > 0) {
								text = String.valueOf(seens);
							}
							break;
						}
						default:
							break;
						}
					}
					menuHolder.subMenuText.setText(text);
					menuHolder.arrowIcon.setVisibility(show ? View.VISIBLE : View.GONE);
					if (show) {
						StateListDrawable drawableNext = ImageUtils.createImageStateDrawable(0x00000000, 0x00ffffff, R.drawable.sysmsg_next,
								R.drawable.sysmsg_next, android.R.attr.state_pressed);
						menuHolder.arrowIcon.setImageDrawable(drawableNext);
						menuHolder.itemView.setOnClickListener(new PersonalMenuClickListener(this, titleId));
					} else {
						// Cleared because holders are reused; a display-only row would otherwise
						// keep an earlier row's listener.
						menuHolder.itemView.setOnClickListener(null);
					}
					boolean high = DisplayUtils.isHighDpi();
					menuHolder.menuText.setTextSize(high ? 13 : 15);
					menuHolder.subMenuText.setTextSize(high ? 13 : 15);
					break;
				}
				default:
					break;
				}
			}
		}

		/**
		 * Empty-state row; its inner layout is forced to screen width so the message spans the
		 * screen.
		 */
		private class EmptyHolder extends RecyclerView.ViewHolder {
			private ImageView icon;
			private TextView titleText;
			private TextView subtitleText;

			EmptyHolder(View view) {
				super(view);
				LinearLayout emptyLayout = (LinearLayout) view.findViewById(R.id.include_empty);
				ViewGroup.LayoutParams layoutParams = emptyLayout.getLayoutParams();
				layoutParams.width = DisplayUtils.getScreenWidth();
				emptyLayout.setLayoutParams(layoutParams);
				icon = (ImageView) emptyLayout.findViewById(R.id.iv_empty);
				titleText = (TextView) emptyLayout.findViewById(R.id.tv_empty1);
				subtitleText = (TextView) emptyLayout.findViewById(R.id.tv_empty2);
			}
		}

		private class LinearHolder extends RecyclerView.ViewHolder {
			private ImageView image;
			private TextView content;
			private TextView time;
			private TextView eye;
			private TextView zan;
			private TextView comment;
			private TextView gift;
			private LinearLayout picNumLayout;
			private TextView picNumText;
			private ImageView payIcon;
			private TextView uploadProgress;

			LinearHolder(View view) {
				super(view);
				this.image = (ImageView) view.findViewById(R.id.iv_img);
				this.content = (TextView) view.findViewById(R.id.tv_postContent);
				this.time = (TextView) view.findViewById(R.id.tv_time);
				this.eye = (TextView) view.findViewById(R.id.tv_eye);
				this.zan = (TextView) view.findViewById(R.id.tv_zan);
				this.comment = (TextView) view.findViewById(R.id.tv_comment);
				this.gift = (TextView) view.findViewById(R.id.tv_gift);
				this.picNumLayout = (LinearLayout) view.findViewById(R.id.ll_picNum);
				this.picNumText = (TextView) view.findViewById(R.id.tv_picNum);
				this.payIcon = (ImageView) view.findViewById(R.id.iv_pay);
				this.uploadProgress = (TextView) view.findViewById(R.id.tv_uploadPro);
			}
		}

		private class GridHolder extends RecyclerView.ViewHolder {
			private ImageView image;
			private LinearLayout picNumLayout;
			private TextView picNumText;
			private ImageView payIcon;
			private TextView uploadProgress;

			GridHolder(View view) {
				super(view);
				this.image = (ImageView) view.findViewById(R.id.iv_img);
				this.picNumLayout = (LinearLayout) view.findViewById(R.id.ll_picNum);
				this.picNumText = (TextView) view.findViewById(R.id.tv_picNum);
				this.payIcon = (ImageView) view.findViewById(R.id.iv_pay);
				this.uploadProgress = (TextView) view.findViewById(R.id.tv_uploadPro);
			}
		}

		private class MenuHolder extends RecyclerView.ViewHolder {
			private TextView menuText;
			private LinearLayout subMenuLayout;
			private TextView subMenuText;
			private ImageView arrowIcon;

			MenuHolder(View view) {
				super(view);
				this.menuText = (TextView) view.findViewById(R.id.tv_menu);
				this.subMenuLayout = (LinearLayout) view.findViewById(R.id.ll_subMenu);
				this.subMenuText = (TextView) view.findViewById(R.id.tv_subMenu);
				this.arrowIcon = (ImageView) view.findViewById(R.id.iv_back);
			}
		}
	}

	/**
	 * Adds spacing around rows. Positions come from the wrapping adapter, where the header is 0.
	 */
	public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
			int tab = pagerAdapter.getCurrentTab();
			if (tab == PersonalAdapter.TAB_HOME) {
				int position = parent.getChildAdapterPosition(view);
				int gap = DisplayUtils.dpToPx(5);
				// Home rows get a 5 dp gap below adapter positions 0, 3 and 6, and a 1-pixel line
				// below the rest.
				if (position == 0 || position == 3 || position == 6) {
					outRect.set(0, 0, 0, gap);
				} else {
					outRect.set(0, 0, 0, 1);
				}
			} else if (tab == PersonalAdapter.TAB_GRID || tab == PersonalAdapter.TAB_PRIVATE || tab == PersonalAdapter.TAB_COLLECT) {
				String title = pagerAdapter.getTabTitle(tab);
				if (TextUtils.isEmpty(title) && layoutManager instanceof GridManager) {
					int size = ((GridManager) layoutManager).getSpanCount();
					// position 0 is the header, so item indexes start at -1
					int position = parent.getChildAdapterPosition(view);
					// Subtracting 2 and adding 1 gives list index = adapter position - 1. end
					// likewise becomes the item count without the header.
					position = position - 2;
					position++;
					int end = parent.getAdapter().getItemCount();
					end = end - 2;
					end++;
					// Marks the last row. With 3 columns and 7 items, 7 % 3 is 1 and the last row
					// starts at 3 * 2 = 6, so only item 6 is last. With 6 items, items 3 to 5 are
					// last because 6 minus their position is at most 3.
					int bottom = ((end % size == 0 && end - position <= size) || (end % size != 0 && position >= size * (end / size))) ? 1 : 0;
					// Items 0 to 2 form the first row and get no top inset. Later rows get
					// gridPaddingSmall above, and the last row gets gridPaddingSmall below.
					int top = position < size ? 1 : 0;
					if (position == -1) {
						outRect.set(0, 0, 0, 0);
					} else if (position % size == 0) {
						// Columns 0, 1 and 2 are the only cases, matching the span count 3 of
						// every GridManager built here; onAttach shows how the insets add up.
						outRect.set(gridPaddingLarge, top == 1 ? 0 : gridPaddingSmall, gridGapWide, bottom == 1 ? gridPaddingSmall : 0);
					} else if (position % size == 1) {
						outRect.set(gridGapNarrow, top == 1 ? 0 : gridPaddingSmall, gridGapNarrow, bottom == 1 ? gridPaddingSmall : 0);
					} else if (position % size == 2) {
						outRect.set(gridGapWide, top == 1 ? 0 : gridPaddingSmall, gridPaddingLarge, bottom == 1 ? gridPaddingSmall : 0);
					}
				}
			} else if (tab == PersonalAdapter.TAB_LINEAR) {
				String title = pagerAdapter.getTabTitle(tab);
				if (TextUtils.isEmpty(title)) {
					int position = parent.getChildAdapterPosition(view);
					int end = parent.getAdapter().getItemCount();
					end--;
					int between = DisplayUtils.dpToPx(13);
					// List rows are 13 dp apart; the header and the last row get no gap.
					if (position == 0) {
						outRect.set(0, 0, 0, 0);
					} else if (position == end) {
						outRect.set(0, 0, 0, 0);
					} else {
						outRect.set(0, 0, 0, between);
					}
				}
			}
		}
	}

	/**
	 * Reacts on the main thread to the app's broadcasts about publishing, account, level and like
	 * changes. Most branches read the stored account from ConnectUtil rather than data from the
	 * intent.
	 */
	private class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					if (action.equals(ACTION_PUBLISH_SUC)) {
						// A post finished publishing: the header total rises by 1 at once, the
						// matching moment count is stored, and the post's tab is shown.
						final DatTimeLine timeline = intent.getParcelableExtra("DatTimeLine");
						int isPublic = timeline.getIsPublic();
						final DatAccount account = ConnectUtil.getInstance().loadAccount();
						if (account != null) {
							int countPublic = account.getPublicMomentCount();
							int countPrivate = account.getPrivateMomentCount();
							// Example: 4 public and 2 private posts show 7.
							int countDongTai = countPublic + countPrivate + 1;
							setCountText(tvTotal, String.valueOf(countDongTai), R.string.personal_dongtai);
							if (isPublic == 1) {
								account.setPublicMomentCount(countPublic + 1);
							} else {
								account.setPrivateMomentCount(countPrivate + 1);
							}
							if (pagerAdapter != null) {
								pagerAdapter.setAccount(account);
							}
							ConnectUtil.getInstance().saveAccount(account);
						}
						// The create time links the local pending item to the published one. The
						// first item with the same time is replaced in place and redrawn at index
						// + 1.
						final long createdTime = timeline.getCreateTime();
						final String id = timeline.getMomentId();
						switch (isPublic) {
						case 0: {
							pagerAdapter.setCurrentTab(PersonalAdapter.TAB_PRIVATE);
							// The offset grows by the published post so the next page does not
							// repeat it.
							privateCount++;
							ArrayList<DatTimeLine> timelines = pagerAdapter.getPrivateList();
							if (timelines == null) {
								timelines = new ArrayList<DatTimeLine>();
							}
							for (int i = 0; i < timelines.size(); i++) {
								DatTimeLine check = timelines.get(i);
								long originTime = check.getCreateTime();
								if (originTime == createdTime) {
									timelines.remove(i);
									timelines.add(i, timeline);
									adapter.notifyItemChanged(i + 1);
									break;
								}
							}
							break;
						}
						case 1: {
							pagerAdapter.setCurrentTab(PersonalAdapter.TAB_GRID);
							publicCount++;
							ArrayList<DatTimeLine> timelines = pagerAdapter.getPublicList();
							if (timelines == null) {
								timelines = new ArrayList<DatTimeLine>();
							}
							for (int i = 0; i < timelines.size(); i++) {
								DatTimeLine check = timelines.get(i);
								long originTime = check.getCreateTime();
								if (originTime == createdTime) {
									timelines.remove(i);
									timelines.add(i, timeline);
									adapter.notifyItemChanged(i + 1);
									break;
								}
							}
							break;
						}
						default:
							break;
						}
						NeonActivity.showPendingTitle(activity);
					} else if (action.equals(ACTION_BEGIN_PUBLISH)) {
						// An upload started: the handle in data becomes a pending timeline, placed
						// first in the public or private list, and that tab is shown. Handles that
						// fail to resolve are dropped.
						boolean isVideo = intent.getBooleanExtra("isVideo", false);
						DatTimeLine timeline = new DatTimeLine();
						boolean ok = false;
						if (isVideo) {
							VideoHandle videoHandle = (VideoHandle) intent.getSerializableExtra("data");
							ok = timeline.resolveFromHandle(videoHandle);
						} else {
							PicHandle picHandle = (PicHandle) intent.getSerializableExtra("data");
							ok = timeline.resolveFromHandle(picHandle);
						}
						if (ok) {
							int isPublic = timeline.getIsPublic();
							if (isPublic == 1) {
								pagerAdapter.setCurrentTab(PersonalAdapter.TAB_GRID);
								pagerAdapter.prependPublicItem(timeline);
							} else if (isPublic == 0) {
								pagerAdapter.setCurrentTab(PersonalAdapter.TAB_PRIVATE);
								pagerAdapter.prependPrivateItem(timeline);
							}
						}
					} else if (action.equals(ACTION_SHOW_PROGRESS)) {
						// Restarts the one-second status tick, removing a queued tick first so
						// only one chain runs. A private upload whose list never loaded opens and
						// loads the private tab; ispublic defaults to 1.
						if (handler != null) {
							handler.removeMessages(8);
							handler.sendEmptyMessage(8);
							if (intent != null) {
								int isPublic = intent.getIntExtra("ispublic", 1);
								if (pagerAdapter.isPrivateLoadable() && rlPrivate != null && isPublic == 0) {
									rlPrivate.performClick();
								}
							}
						}
					} else if (action.equals(ACTION_END_PUBLISH)) {
						// Stops the status tick.
						if (handler != null) {
							handler.removeMessages(8);
						}
					} else if (action.equals(ACTION_WITHDRAW_SUC)) {
						// A withdrawal or a saved profile reloads the account from the server.
						executor.execute(new AccountLoadThread());
					} else if (action.equals(ACTION_REFRESH_BALANCE)) {
						// Replays the stored account through message 6, redrawing the header
						// without a network call.
						final DatAccount accountBalance = ConnectUtil.getInstance().loadAccount();
						if (accountBalance != null) {
							Message m = handler.obtainMessage();
							m.what = 6;
							m.obj = accountBalance;
							handler.sendMessage(m);
						}
					} else if (action.equals(ConnectUtil.balanceSucAction)) {
						// Sent by AccountLoadThread when the account JSON changed. Updates the
						// menu's account and the VIP badge, and updates the name and avatar only
						// when they are not empty.
						DatAccount account = ConnectUtil.getInstance().loadAccount();
						if (pagerAdapter != null && account != null) {
							pagerAdapter.setAccount(account);
						}
						if (account != null) {
							int isVip = account.getIsVip();
							if (isVip == 1) {
								rlVip.setVisibility(View.VISIBLE);
							} else {
								rlVip.setVisibility(View.GONE);
							}
						}

						if (account != null) {
							String nickname = account.getNickname();
							String picUrl = account.getImageUrl();

							if (!TextUtils.isEmpty(nickname)) {
								tvTitle.setText(nickname);
							}
							if (!TextUtils.isEmpty(picUrl)) {
								loadAvatar(picUrl);
							}
						}
					} else if (action.equals(BaseService.ACTION_LOAD_SYS_SUC)) {
						// The server parameters were reloaded; the red-packet row is toggled and
						// the home menu redrawn.
						HashMap<String, String> params = BaseService.parseParams("");
						if (pagerAdapter != null && params != null && params.size() > 0) {
							String str_over = params.get("ALLOW_SHOW_RED_PACKET");
							if (TextUtils.isEmpty(str_over)) {
								str_over = "";
							}
							pagerAdapter.setRedPacketTabs(str_over.equals("1"));
						}
					} else if (action.equals(ACTION_LEVEL_CHANGE)) {
						// Redraws the level text and bar from the stored account; message 6 shows
						// the same division.
						DatAccount account = ConnectUtil.getInstance().loadAccount();
						if (account != null) {
							int exVal = account.getExperienceValue();
							int maxExVal = account.getMaxExperienceValue();
							String level = account.getLevel();
							String title = account.getTitle();
							setLevelText(title, level);
							titleTransit.setProgress((exVal * 1.0f) / maxExVal);
						}
					} else if (action.equals(ACTION_CHECK_LEVEL)) {
						NeonActivity.showPendingTitle(activity);
					} else if (action.equals(ACTION_LIKE_COUNT)) {
						// Updates the like counts in the header and in the menu's account copy;
						// that copy is not saved.
						DatAccount account = ConnectUtil.getInstance().loadAccount();
						if (account != null) {
							int liked = account.getLikeMeCount();
							int myLiked = account.getMyLikeCount();
							setCountText(tvLikeMe, String.valueOf(liked), R.string.personal_likeme);
							setCountText(tvWoLike, String.valueOf(myLiked), R.string.personal_wolike);
							if (pagerAdapter != null) {
								DatAccount pagerAccount = pagerAdapter.getAccount();
								if (pagerAccount != null) {
									pagerAccount.setLikeMeCount(liked);
									pagerAccount.setMyLikeCount(myLiked);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Loads one page of the user's public posts for message 1, or message 0 on failure. With
	 * loadLocal, the pending uploads from the database go in front of the server posts on success
	 * and are carried in obj on failure.
	 */
	class PublicLoadThread extends Thread {
		private boolean loadLocal = false;

		PublicLoadThread(boolean loadLocal) {
			this.loadLocal = loadLocal;
		}

		@Override
		public void run() {
			// Held for the whole load, so two runs on different threads that lock the same
			// StringUtil key cannot overlap.
			synchronized (StringUtil.THREAD_LOAD_PUBLIC_KEY) {
				// Marks the list as fetched before the request, so tab taps from this point on do
				// not queue another first load.
				pagerAdapter.setPublicLoadable(false);
				List<DatTimeLine> timelines = new ArrayList<DatTimeLine>();
				if (loadLocal) {
					timelines = loadLocalTimelines(1);
				}
				Message msg = handler.obtainMessage();
				try {
					long userId = PrefManager.getInstance().getLong("userId");
					// publicCount is the offset of this page.
					String json = ConnectUtil.getInstance().getMoment(publicCount, userId);
					if (TextUtils.isEmpty(json)) {
						msg.what = 0;
						msg.obj = timelines;
						Bundle bundle = new Bundle();
						bundle.putString("failReason", activity.getString(R.string.if_net_error));
						msg.setData(bundle);
					} else {
						JSONObject jsonObject = new JSONObject(json);
						String code = jsonObject.optString("code");
						String msgResource = jsonObject.optString("msg");
						if (code.equals("0")) {
							msg.what = 1;
							List<DatTimeLine> timeLines = new ArrayList<DatTimeLine>();
							JSONObject dataPublic = jsonObject.optJSONObject("data");
							if (dataPublic != null) {
								JSONArray timelinesPublic = dataPublic.optJSONArray("timelines");
								if (timelinesPublic != null) {
									for (int i = 0; i < timelinesPublic.length(); i++) {
										JSONObject jTimeline = timelinesPublic.optJSONObject(i);
										if (jTimeline != null) {
											DatTimeLine dataTimeLine = new DatTimeLine(jTimeline.toString());
											int mediatype = dataTimeLine.getMediaType();
											if (1 == mediatype || 2 == mediatype) {
												ArrayList<DatTimeLine> list = pagerAdapter.getPublicList();
												// Posts already in the shown list are skipped, so
												// overlapping pages add no duplicates.
												if (list == null || AppUtil.indexOfTimeLine(dataTimeLine, list) < 0) {
													timeLines.add(dataTimeLine);
												}
											}
										}
									}
									// The offset grows by the server's count, or by the array
									// length when count is absent: offset 20 with 15 entries and
									// no count becomes 35.
									int addCount = dataPublic.optInt("count", timelinesPublic.length());
									publicCount += addCount;
								}
							}
							if (timelines.size() > 0) {
								timeLines.addAll(0, timelines);
							}
							msg.obj = timeLines;
							// Only a non-empty batch overwrites the cache file, and the whole
							// response is stored, not the filtered list.
							if (timeLines.size() > 0) {
								FileUtil.saveString(json, "public");
							}
						} else {
							// A non-zero code carries the server's message, resolved by
							// ConnectUtil.getErrorMessage, as the failure reason.
							msg.what = 0;
							msg.obj = timelines;
							Bundle bundle = new Bundle();
							bundle.putString("failReason", ConnectUtil.getErrorMessage(code, msgResource));
							msg.setData(bundle);
						}
					}
				} catch (JSONException e) {
					// A parse failure reports the exception message through
					// connectutil_resolve_fail.
					e.printStackTrace();
					msg.what = 0;
					msg.obj = timelines;
					Bundle bundle = new Bundle();
					bundle.putString("failReason", activity.getString(R.string.connectutil_resolve_fail, e.getMessage()));
					msg.setData(bundle);
				}

				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Private twin of PublicLoadThread: messages 3 and 2, the private lock, pending private
	 * uploads and the private cache file.
	 */
	class PrivateLoadThread extends Thread {
		private boolean loadLocal = false;

		PrivateLoadThread(boolean loadLocal) {
			this.loadLocal = loadLocal;
		}

		@Override
		public void run() {
			synchronized (StringUtil.THREAD_LOAD_PRIVATE_KEY) {
				pagerAdapter.setPrivateLoadable(false);
				List<DatTimeLine> timelines = new ArrayList<DatTimeLine>();
				if (loadLocal) {
					timelines = loadLocalTimelines(0);
				}
				Message msg = handler.obtainMessage();
				try {
					// The private request sends only the offset, with no user id.
					String json = ConnectUtil.getInstance().getPrivateMoments(privateCount);
					if (TextUtils.isEmpty(json)) {
						msg.what = 2;
						msg.obj = timelines;
						Bundle bundle = new Bundle();
						bundle.putString("failReason", activity.getString(R.string.if_net_error));
						msg.setData(bundle);
					} else {
						JSONObject jsonObject = new JSONObject(json);
						String code = jsonObject.optString("code");
						String msgResource = jsonObject.optString("msg");
						if (code.equals("0")) {
							msg.what = 3;
							List<DatTimeLine> timeLines = new ArrayList<DatTimeLine>();
							JSONObject dataPublic = jsonObject.optJSONObject("data");
							if (dataPublic != null) {
								JSONArray timelinesPublic = dataPublic.optJSONArray("timelines");
								if (timelinesPublic != null) {
									for (int i = 0; i < timelinesPublic.length(); i++) {
										JSONObject jTimeline = timelinesPublic.optJSONObject(i);
										if (jTimeline != null) {
											DatTimeLine dataTimeLine = new DatTimeLine(jTimeline.toString());
											int mediatype = dataTimeLine.getMediaType();
											if (1 == mediatype || 2 == mediatype) {
												ArrayList<DatTimeLine> list = pagerAdapter.getPrivateList();
												if (list == null || AppUtil.indexOfTimeLine(dataTimeLine, list) < 0) {
													timeLines.add(dataTimeLine);
												}
											}
										}
									}
									int addCount = dataPublic.optInt("count", timelinesPublic.length());
									privateCount += addCount;
								}
							}
							if (timelines.size() > 0) {
								timeLines.addAll(0, timelines);
							}
							msg.obj = timeLines;
							if (timeLines.size() > 0) {
								FileUtil.saveString(json, "private");
							}
						} else {
							msg.what = 2;
							msg.obj = timelines;
							Bundle bundle = new Bundle();
							bundle.putString("failReason", ConnectUtil.getErrorMessage(code, msgResource));
							msg.setData(bundle);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 2;
					msg.obj = timelines;
					Bundle bundle = new Bundle();
					bundle.putString("failReason", activity.getString(R.string.connectutil_resolve_fail, e.getMessage()));
					msg.setData(bundle);
				}
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Loads liked posts for message 5, or message 4 on failure. It takes no lock and has no local
	 * items, so its failure messages carry no obj.
	 */
	class CollectLoadThread extends Thread {
		@Override
		public void run() {
			pagerAdapter.setLikeLoadable(false);
			Message msg = handler.obtainMessage();
			try {
				String json = ConnectUtil.getInstance().getMomentLiked(collectCount);
				if (TextUtils.isEmpty(json)) {
					msg.what = 4;
					Bundle bundle = new Bundle();
					bundle.putString("failReason", activity.getString(R.string.if_net_error));
					msg.setData(bundle);
				} else {
					JSONObject jsonObject = new JSONObject(json);
					String code = jsonObject.optString("code");
					String msgResource = jsonObject.optString("msg");
					if (code.equals("0")) {
						msg.what = 5;
						List<DatTimeLine> timeLines = new ArrayList<DatTimeLine>();
						// The liked response keeps its array directly under data.
						JSONArray timelinesLike = jsonObject.optJSONArray("data");
						if (timelinesLike != null) {
							for (int i = 0; i < timelinesLike.length(); i++) {
								JSONObject jTimeline = timelinesLike.optJSONObject(i);
								if (jTimeline != null) {
									DatTimeLine dataTimeLine = new DatTimeLine(jTimeline.toString());
									int mediatype = dataTimeLine.getMediaType();
									if (1 == mediatype || 2 == mediatype) {
										ArrayList<DatTimeLine> list = pagerAdapter.getLikeList();
										if (list == null || AppUtil.indexOfTimeLine(dataTimeLine, list) < 0) {
											int isPublic = dataTimeLine.getIsPublic();
											// Liked posts that are private (isPublic 0) are left
											// out.
											if (isPublic != 0) {
												timeLines.add(dataTimeLine);
											}
										}
									}
								}
							}
							// The offset grows by the full array length, skipped entries included:
							// 10 entries of which 2 are private still add 10.
							int addCount = timelinesLike.length();
							collectCount += addCount;
						}
						msg.obj = timeLines;
						if (timeLines.size() > 0) {
							FileUtil.saveString(json, "collect");
						}
					} else {
						msg.what = 4;
						Bundle bundle = new Bundle();
						bundle.putString("failReason", ConnectUtil.getErrorMessage(code, msgResource));
						msg.setData(bundle);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = 4;
				Bundle bundle = new Bundle();
				bundle.putString("failReason", activity.getString(R.string.connectutil_resolve_fail, e.getMessage()));
				msg.setData(bundle);
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Loads the account for message 6, or message 7 with a reason. A changed response is saved as
	 * the account cache for message 7 to replay, and is broadcast as balanceSucAction.
	 */
	class AccountLoadThread extends Thread {
		@Override
		public void run() {
			synchronized (StringUtil.THREAD_LOAD_ACCOUNT_KEY) {
				Message msg = handler.obtainMessage();
				try {
					String json = ConnectUtil.getInstance().getAccount();
					if (TextUtils.isEmpty(json)) {
						msg.what = 7;
						msg.obj = activity.getString(R.string.if_net_error);
					} else {
						JSONObject jsonObject = new JSONObject(json);
						String code = jsonObject.optString("code");
						String msgResource = jsonObject.optString("msg");
						if (code.equals("0")) {
							msg.what = 6;
							JSONObject dataAccount = jsonObject.optJSONObject("data");
							DatAccount finalAccount = null;
							if (dataAccount != null) {
								finalAccount = new DatAccount(dataAccount.toString());
							}
							msg.obj = finalAccount;
							String jsonExist = FileUtil.readString("account");
							boolean broadcast = false;
							// The comparison ignores case, so a response that differs only in
							// letter case counts as unchanged and is neither saved nor broadcast.
							if (TextUtils.isEmpty(jsonExist) || !jsonExist.equalsIgnoreCase(json)) {
								FileUtil.saveString(json, "account");
								broadcast = true;
							}
							if (broadcast) {
								Intent broadIntent = new Intent(ConnectUtil.balanceSucAction);
								activity.sendBroadcast(broadIntent);
							}
						} else {
							msg.what = 7;
							msg.obj = ConnectUtil.getErrorMessage(code, msgResource);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 7;
					msg.obj = activity.getString(R.string.connectutil_resolve_fail, e.getMessage());
				}
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Requests the reward amount for message 9, or message 10 with a reason.
	 */
	class BalanceLoadThread extends Thread {
		BalanceLoadThread() {
			// The dialog opens when the task is built, so it must be constructed on the main
			// thread; message 9 or 10 closes it.
			loadingDialog.show();
		}

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			try {
				String json = ConnectUtil.getInstance().getHongbao();
				if (TextUtils.isEmpty(json)) {
					msg.what = 10;
					msg.obj = activity.getString(R.string.if_net_error);
				} else {
					JSONObject jsonObject = new JSONObject(json);
					String code = jsonObject.optString("code");
					String msgResource = jsonObject.optString("msg");
					if (code.equals("0")) {
						msg.what = 9;
						// A missing or non-numeric data field counts as a reward of 0.
						double value = jsonObject.optDouble("data", 0);
						msg.obj = Double.valueOf(value);
					} else {
						msg.what = 10;
						msg.obj = ConnectUtil.getErrorMessage(code, msgResource);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = 10;
				msg.obj = activity.getString(R.string.connectutil_resolve_fail, e.getMessage());
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Vertical grid with the given span count; PersonalSpanSizeLookup supplies the span sizes.
	 */
	public class GridManager extends GridLayoutManager {
		public GridManager(Context context, final int spanCount) {
			super(context, spanCount);
			// 1 is the vertical orientation constant of LinearLayoutManager.
			setOrientation(1);
			setSpanSizeLookup(new PersonalSpanSizeLookup(this, spanCount));
		}
	}

	/**
	 * Vertical list manager; three instances serve the public list, the home menu and the empty
	 * state.
	 */
	public class LinearManager extends LinearLayoutManager {
		public LinearManager(Context context) {
			super(context);
			setOrientation(1);
		}
	}
}
