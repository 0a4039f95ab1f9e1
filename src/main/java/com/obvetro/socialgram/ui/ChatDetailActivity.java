/*
 * Shows one conversation with a single friend and lets the user send text, voice, emoji, pictures,
 * videos, locations and gifts. Stored messages are read from DBAdapter into the messages list, and
 * MessageAdapter renders that list with one row layout per message kind and direction. Text and
 * gift messages go out through the bound IMService binder. Media messages are first moved into
 * cache files, then handed to MSGService with startService and saved to the database. Results come
 * back on the main thread in two ways: worker threads post what-coded messages to UiHandler, and
 * ActionReceiver handles broadcasts for new messages, send results, balance changes and video
 * processing progress. Both services are bound and the receiver is registered in onCreate, and
 * onDestroy undoes each of these.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.DatGift;
import com.obvetro.socialgram.model.IFReport;
import com.obvetro.socialgram.model.MediaInfo;
import com.obvetro.socialgram.model.SCMessage;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.service.HandleService;
import com.obvetro.socialgram.service.IMService;
import com.obvetro.socialgram.service.MSGService;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.utils.NativeUtil;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.utils.gif.GifAnimationDrawable;
import com.obvetro.socialgram.utils.gif.GifSpan;
import com.obvetro.socialgram.utils.heartbeat.HeartBeatClient;
import com.obvetro.socialgram.widget.CustomProgress;
import com.obvetro.socialgram.widget.LoadVidProgress;
import com.obvetro.socialgram.widget.PullToRefreshListView;
import com.obvetro.socialgram.widget.SexPickerPopup;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.audio.AudioPlayer;
import com.obvetro.socialgram.widget.audio.AudioRecorderButton;
import com.obvetro.socialgram.widget.tag.TagCloudLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatDetailActivity extends BaseActivity implements View.OnClickListener, AudioRecorderButton.OnRecordFinishListener {

	/**
	 * Intent extra keys read in onCreate. When friendIdKey is absent the id becomes -1, and
	 * onCreate then hides the input bar and the more button, so the screen is read-only.
	 */
	public static String friendIdKey = "friendId";
	public static String friendNickKey = "friendNick";
	public static String friendUrlKey = "friendUrl";
	/**
	 * Action string built from this class's name. It is not one of the actions the receiver
	 * registers for in onCreate.
	 */
	protected static final String delDialogAction = ChatDetailActivity.class.getName() + ".ACTION_DEL_A_DIALOG";
	
	private TextView titleText;
	PullToRefreshListView messageList;
	MessageAdapter messageAdapter;
	private TextView goldText;
	TextView payText;
	Button sendButton;
	RelativeLayout addLayout;
	RelativeLayout giftsLayout;
	ListView hintsList;
	GridView moreGrid;
	CustomProgress loadingProgress;
	View emptyView;
	private MoreAdapter moreAdapter;
	LinearLayout dotsLayout;
	private ViewPager facePager;
	ViewPager giftPager;
	RelativeLayout faceContainer;
	EditText inputEdit;
	UiHandler uiHandler;
	private AudioRecorderButton recorderButton;
	private ActionReceiver receiver;
	private DatAccount account;
	/**
	 * Backing list for MessageAdapter, which reads it by position. Each change here must be
	 * followed by notifyDataSetChanged on the main thread, or the list view and the list disagree
	 * about row count.
	 */
	List<SCMessage> messages = new ArrayList<SCMessage>();
	private List<DatGift> gifts;
	private List<String> faceFileNames;
	long friendId;
	String friendNick;
	String friendUrl;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
	 */
	private static ChatDetailActivity instance;
	/**
	 * Binders stay null until the matching service connection delivers them, and onDestroy sets
	 * them back to null. Text and gift sends check imBinder first, and upload polling checks
	 * msgBinder first.
	 */
	IMService.IMBinder imBinder;
	MSGService.MSGBinder msgBinder;
	public String nickname;
	public String avatarUrl;
	/**
	 * One cache per kind of image. giftLoader is created lazily by the first GiftAdapter, which is
	 * why onDestroy checks it for null.
	 */
	private com.imageloader.cache.DiskCache avatarLoader;
	private com.imageloader.cache.DiskCache pictureLoader;
	private com.imageloader.cache.DiskCache giftLoader;
	String[] expressionNames;
	/**
	 * A single worker thread, so gift sends queued from the pay button run one after another and
	 * never overlap.
	 */
	ExecutorService executor;
	/**
	 * Gold balance shown in goldText. It is refreshed from the stored account on balance
	 * broadcasts and after a gift is sent.
	 */
	public int goldBean;
	/**
	 * Grid sizes per pager page: 6 x 4 = 24 emoji per face page and 5 x 2 = 10 gifts per gift
	 * page. Page counts and the sublist bounds are derived from these products.
	 */
	private int faceColumns = 6;
	private int faceRows = 4;
	private int giftColumns = 5;
	private int giftRows = 2;
	/**
	 * Size used to build location-map thumbnail URLs. sendMessage uses it to name the cache file
	 * of a subject "7" message and bindMapImage uses it to look that file up, so both keys come
	 * out the same.
	 */
	private final int thumbWidth = DisplayUtils.dpToPx(200.0F);
	private final int thumbHeight = DisplayUtils.dpToPx(80.0F);
	private ServiceConnection imConnection = new IMServiceConnection(this);
	private ServiceConnection msgConnection = new MSGServiceConnection(this);
	/**
	 * Index into the full gifts list across all pages, or -1 when nothing is selected. GiftAdapter
	 * subtracts its page's startIndex to find the highlighted cell. The pay-button text and
	 * SendGiftThread both read it.
	 */
	int selectedGiftIndex = -1;

	public long getFriendId() {
		return friendId;
	}

	/**
	 * Returns the live activity, or null before onCreate and after onDestroy.
	 */
	public static ChatDetailActivity getInstance() {
		return instance;
	}

	/**
	 * Builds the whole screen in one pass: image caches, account values, service bindings, the
	 * broadcast receiver, intent extras, read-state and header updates, the message list and the
	 * emoji pager. The activity cannot work before this has run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_detail);
		instance = this;
		// Avatars are drawn as circles and fall back to a plain white circle when loading fails.
		this.avatarLoader = AppUtil.createDiskCache();
		this.avatarLoader.setCircular(true);
		GradientDrawable async = ImageUtils.createCircleDrawable(0xFFFFFFFF);
		this.avatarLoader.setFailedDrawable(async);
		this.executor = Executors.newSingleThreadExecutor();
		// Pictures show the same light-grey rounded rectangle while loading and after a failure.
		this.pictureLoader = AppUtil.createDiskCache();
		GradientDrawable loadingBg = ImageUtils.createRoundedColorDrawable(0xFFD9D9D9, new float[] { 5, 5, 5, 5, 5, 5, 5, 5 });
		this.pictureLoader.setLoadingDrawable(loadingBg);
		this.pictureLoader.setFailedDrawable(loadingBg);
		// If no account is stored, nickname and avatarUrl stay null and goldBean stays 0.
		this.account = ConnectUtil.getInstance().loadAccount();
		if (this.account != null) {
			this.nickname = this.account.getNickname();
			this.avatarUrl = this.account.getImageUrl();
			this.goldBean = this.account.getGoldBean();
		}

		// start service and bind
		Intent imService = new Intent(this, IMService.class);
		// IMService is only bound, so it lives while bound. MSGService is also started, so uploads
		// it is running can go on after this activity unbinds in onDestroy.
		bindService(imService, imConnection, Context.BIND_AUTO_CREATE);
		Intent msgService = new Intent(this, MSGService.class);
		startService(msgService);
		bindService(msgService, msgConnection, Context.BIND_AUTO_CREATE);
		// Registered on the application context, so onDestroy must unregister it on that same
		// context. Without a handler argument, onReceive runs on the main thread.
		receiver = new ActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(HeartBeatClient.ACTION_RECEIVE_NEW_MSG);
		filter.addAction(HeartBeatClient.ACTION_SEND_FAIL);
		filter.addAction(HeartBeatClient.ACTION_SEND_SUCCESS);
		filter.addAction(ConnectUtil.balanceSucAction);
		filter.addAction(HandleService.ACTION_PROCESS_PROGRESS);
		getApplicationContext().registerReceiver(receiver, filter);
		uiHandler = new UiHandler(this);
		Intent intent = getIntent();
		// Missing extras give -1 for the id and null for the nick and URL.
		friendId = intent.getLongExtra(friendIdKey, -1);
		friendNick = intent.getStringExtra(friendNickKey);
		friendUrl = intent.getStringExtra(friendUrlKey);
		// Marks this friend's messages as read. applyHeadUpdate reports whether the stored nick or
		// head image changed; if so, the nick and URL are reloaded from the database, the title is
		// set from the new nick, and the profile screen is told by broadcast.
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.markReadByFriend(friendId);
		boolean updated = dbAdapter.applyHeadUpdate(String.valueOf(friendId));
		// update other info activity
		if (updated) {
			SCMessage aMessage = dbAdapter.getFirstMessageByFriend(friendId);
			friendNick = aMessage.getNick();
			friendUrl = aMessage.getHeadUrl();
			Intent update = new Intent(OtherInfoActivity.ACTION_OTHER_INFO);
			update.putExtra("", friendId);
			ChatDetailActivity.this.sendBroadcast(update);
		}
		
		// Tells the chats list to drop its new-message mark now that this conversation is open.
		Intent intent2 = new Intent(ChatsFragment.removeNewImAction);
		sendBroadcast(intent2);
		
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		ImageView backImage = (ImageView) findViewById(R.id.iv_back);
		// The same back image is used for the normal and pressed states; only the background
		// colour changes on press.
		StateListDrawable backDrawable = ImageUtils.createImageStateDrawable(0x00000000, 0x00FFFFFF, R.drawable.share_back,
				R.drawable.share_back, android.R.attr.state_pressed);
		backImage.setImageDrawable(backDrawable);
		RelativeLayout moreLayout = (RelativeLayout) findViewById(R.id.rl_more);
		moreLayout.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(friendNick);
		messageList = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		// Loads every stored message older than now for this friend. setSelection then jumps to
		// the end of the list so the newest messages are visible.
		messages = dbAdapter.loadMessagesBefore(friendId, System.currentTimeMillis());
		messageAdapter = new MessageAdapter(this);
		messageList.setAdapter(messageAdapter);
		messageList.setSelection(messages.size() - 1);
		// Pulling down at the top loads an older page. That page is later prepended through
		// UiHandler message 0.
		messageList.setOnRefreshListenerHead(new HeadRefreshListener(this));
		messageList.setOnTouchListener(new ChatDetailTouchListener(this));
		((ImageView) findViewById(R.id.iv_yuyin)).setOnClickListener(this);
		recorderButton = (AudioRecorderButton) findViewById(R.id.audioRecBtn);
		recorderButton.setVisibility(View.GONE);
		recorderButton.setFinishRecorderCallBack(this);
		loadingProgress = (CustomProgress) findViewById(R.id.customProgress);
		loadingProgress.setVisibility(View.GONE);
		hintsList = (ListView) findViewById(R.id.lv_hints);
		giftsLayout = (RelativeLayout) findViewById(R.id.rl_gifts);
		giftPager = (ViewPager) findViewById(R.id.vp_gifts);
		goldText = (TextView) findViewById(R.id.tv_payAmount);
		// Shows the starting gold balance from the account, which is 0 when no account was found.
		goldText.setText(getString(R.string.giftdialog_gold_count, this.goldBean));
		payText = (TextView) findViewById(R.id.tv_pay);
		payText.setText(getString(R.string.chatdetail_charge));
		int probeColor = ColorUtils.getProbeLineColor();
		StateListDrawable paymentBg = ImageUtils.createRoundRectStateDrawable(probeColor, ColorUtils.withAlpha(
				probeColor, 0.5f), new float[] { 0 }, android.R.attr.state_pressed);
		VersionCompat.setViewBackground(payText, paymentBg);
		payText.setOnClickListener(this);
		addLayout = (RelativeLayout) findViewById(R.id.rl_add);
		// Round black outline of 0.5dp around the add button.
		GradientDrawable btnDrawable = ImageUtils.createCircleStrokeDrawable(0xFF000000, DisplayUtils.dpToPx(0.5f));
		VersionCompat.setViewBackground(addLayout, btnDrawable);
		addLayout.setOnClickListener(this);
		moreGrid = (GridView) findViewById(R.id.gv_more);
		moreAdapter = new MoreAdapter(this);
		moreGrid.setAdapter(moreAdapter);
		moreGrid.setOnItemClickListener(new MoreGridItemClickListener(this));
		sendButton = (Button) findViewById(R.id.btn_send);
		int rad = DisplayUtils.dpToPx(5);
		GradientDrawable sendBg = ImageUtils.createRoundedColorDrawable(0xFFF05251, new float[] { rad, rad, rad, rad, rad, rad, rad, rad });
		VersionCompat.setViewBackground(sendButton, sendBg);
		sendButton.setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_smile)).setOnClickListener(this);
		facePager = (ViewPager) findViewById(R.id.vp_face);
		dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
		inputEdit = (EditText) findViewById(R.id.et_input);
		inputEdit.setOnClickListener(this);
		inputEdit.requestFocus();
		inputEdit.addTextChangedListener(new ChatDetailTextWatcher(this));
		faceContainer = (RelativeLayout) findViewById(R.id.rl_faceContainer);
		faceContainer.setVisibility(View.GONE);
		// Expression names are matched in bindGiftOrEmoji, where index i maps to the asset
		// "i+1.png".
		expressionNames = getResources().getStringArray(R.array.expression_name);
		// The list is created before the asset call, so if listing "express" throws, faceFileNames
		// stays empty instead of null.
		try {
			faceFileNames = new ArrayList<String>();
			String[] fileNames = getAssets().list("express");
			for (int index = 0; index < fileNames.length; index++) {
				faceFileNames.add(fileNames[index]);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		int faceFileSize = faceFileNames.size();
		// Ceiling division by 24 emoji per page. Example: 50 files give 50 / 24 = 2 with remainder
		// 2, so 3 pages; 48 files give exactly 2 pages.
		int totalPages = faceFileSize % (faceColumns * faceRows) == 0 ? faceFileSize / (faceColumns * faceRows) : faceFileSize / (faceColumns * faceRows) + 1;
		List<View> pages = new ArrayList<View>();
		// Builds one grid page and one indicator dot per page, so dotsLayout children and pager
		// pages share indices.
		for (int index = 0; index < totalPages; index++) {
			pages.add(createFacePage(index));
			int dotSize = DisplayUtils.dpToPx(6);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			// Dot gaps shrink as pages grow: 7dp between two dots, 5dp between three, 3dp
			// otherwise. The first dot never has a left margin.
			if (index != 0) {
				if (totalPages == 2) {
					lp.leftMargin = DisplayUtils.dpToPx(7);
				} else if (totalPages == 3) {
					lp.leftMargin = DisplayUtils.dpToPx(5);
				} else {
					lp.leftMargin = DisplayUtils.dpToPx(3);
				}
			} else {
				lp.leftMargin = DisplayUtils.dpToPx(0);
			}
			ImageView dotIcon = new ImageView(this);
			// Each dot is light grey and turns pale pink when selected, which the highlighted-dot
			// call below relies on.
			Drawable dotBg = ImageUtils.createCircleStateDrawable(0xFFE8E8E8, 0xFFF3D6D7, android.R.attr.state_selected);
			VersionCompat.setViewBackground(dotIcon, dotBg);
			dotsLayout.addView(dotIcon, lp);
		}
		FacePagerAdapter facePagerAdapter = new FacePagerAdapter(pages);
		facePager.setAdapter(facePagerAdapter);
		// The page change listener is given the activity so it can reach dotsLayout.
		facePager.addOnPageChangeListener(new DotsPageChangeListener(this));
		// set first gray dot highlighted
		dotsLayout.getChildAt(0).setSelected(true);
		final LinearLayout bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		// With no friend id there is nobody to send to, so the input bar and the more menu are
		// hidden.
		if (this.friendId == -1) {
			bottom.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
		} else {
			bottom.setVisibility(View.VISIBLE);
			moreLayout.setVisibility(View.VISIBLE);
		}
		
		// High-DPI screens get the smaller title dimension and text sizes that are 2sp smaller, a
		// rule the adapters below repeat.
		boolean higher = DisplayUtils.isHighDpi();
		float smallLabel = getResources().getDimension(R.dimen.title_small);
		float largeLabel = getResources().getDimension(R.dimen.title_large);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, higher ? smallLabel : largeLabel);
		sendButton.setTextSize(higher ? 14 : 16);
		goldText.setTextSize(higher ? 13.5f : 15.5f);
		payText.setTextSize(higher ? 13.5f : 15.5f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null check plus reset keeps the receiver from being unregistered twice, which would
		// throw.
		if (receiver != null) {
			getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
		// Stops any voice message that is still playing.
		AudioPlayer.release();
		instance = null;
		// Both services are always bound in onCreate, so always unbind them and clear the binders.
		unbindService(imConnection);
		imBinder = null;
		unbindService(msgConnection);
		msgBinder = null;
		// Each cache is released only if it exists; giftLoader exists only after a gift page was
		// built.
		if (this.pictureLoader != null) {
			this.pictureLoader.release();
		}
		if (this.avatarLoader != null) {
			this.avatarLoader.release();
		}
		if (this.giftLoader != null) {
			this.giftLoader.release();
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
		// Must come after finish so the slide-down animation replaces the default exit animation.
		this.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
	}

	@Override
	public void onClick(View v) {
		// Routes every click registered with this activity by view id.
		int id = v.getId();
		switch (id) {
		case R.id.rl_back:
			this.onBackPressed();
			break;
		case R.id.rl_more:
			// The four option labels, in this order, go to the popup, and ChatMoreOptionsListener
			// receives the user's choice.
			List<Integer> labels = new ArrayList<Integer>();
			labels.add(R.string.sexpopup_report);
			labels.add(R.string.sexpopup_pullblack);
			labels.add(R.string.sexpopup_view_profile);
			labels.add(R.string.sexpopup_clear_chat);
			final SexPickerPopup morePopup = new SexPickerPopup(this, labels);
			morePopup.show(v);
			morePopup.setListener(new ChatMoreOptionsListener(this));
			break;
		// Toggles between the voice recorder button and the text field. Either way the emoji/more
		// panel is closed first.
		case R.id.iv_yuyin:
			faceContainer.setVisibility(View.GONE);
			if (recorderButton.getVisibility() == View.GONE) {
				recorderButton.setVisibility(View.VISIBLE);
				inputEdit.setVisibility(View.GONE);
				AppUtil.hideKeyboard(this);
			} else {
				recorderButton.setVisibility(View.GONE);
				inputEdit.setVisibility(View.VISIBLE);
				AppUtil.focusAndShowKeyboard(inputEdit);
				inputEdit.requestFocus();
				// Delayed scroll lets the keyboard finish opening before the list jumps to the
				// end.
				uiHandler.postDelayed(new ScrollToBottomRunnable1(this), 500L);
			}
			break;
		// The bottom panel holds four mutually exclusive contents: emoji pager, more grid, phrase
		// hints and gifts. The panel is shown with the more grid if it is hidden or shows anything
		// else. It is closed and the keyboard restored only when it is open and none of the emoji,
		// hints or gift contents are visible.
		case R.id.rl_add:
			recorderButton.setVisibility(View.GONE);
			inputEdit.setVisibility(View.VISIBLE);
			if (faceContainer.getVisibility() == View.GONE || facePager.getVisibility() == View.VISIBLE
					|| hintsList.getVisibility() == View.VISIBLE || giftsLayout.getVisibility() == View.VISIBLE) {
				faceContainer.setVisibility(View.VISIBLE);
				dotsLayout.setVisibility(View.GONE);
				facePager.setVisibility(View.GONE);
				hintsList.setVisibility(View.GONE);
				// Leaving the hints view clears its highlighted phrase. The adapter is null until
				// phrases have been loaded.
				SpeakAdapter sa1 = (SpeakAdapter) hintsList.getAdapter();
				if (sa1 != null) {
					sa1.clearSelection();
				}
				giftsLayout.setVisibility(View.GONE);
				moreGrid.setVisibility(View.VISIBLE);
				AppUtil.hideKeyboard(this);
				inputEdit.requestFocus();
				// The shorter 300ms delay is used when the keyboard is hidden and the panel opens;
				// the 500ms branches wait for the keyboard instead.
				uiHandler.postDelayed(new ScrollToBottomRunnable2(this), 300L);
			} else {
				faceContainer.setVisibility(View.GONE);
				AppUtil.focusAndShowKeyboard(inputEdit);
				inputEdit.requestFocus();
				uiHandler.postDelayed(new ScrollToBottomRunnable3(this), 500L);
			}
			break;
		// Empty text is ignored. If imBinder is not yet connected, nothing is sent and the text
		// stays in the field. On a send, the message is appended before the binder call so it is
		// already in the list when send-result broadcasts arrive.
		case R.id.btn_send:
			final String text = inputEdit.getText().toString();
			if (!TextUtils.isEmpty(text)) {
				if (imBinder != null) {
					SCMessage message = new SCMessage("2", this.friendId, this.friendUrl, this.friendNick, text);
					messages.add(message);
					imBinder.sendMessage(message);
					messageAdapter.notifyDataSetChanged();
					inputEdit.setText("");
				}
			}
			// Scroll is posted even when nothing was sent.
			uiHandler.postDelayed(new ScrollToBottomRunnable4(this), 500L);
			break;
		// Same panel rule as the add button, but for the emoji pager and its dots. It opens when
		// the panel is hidden or shows the more grid, hints or gifts, and otherwise closes.
		case R.id.iv_smile:
			recorderButton.setVisibility(View.GONE);
			inputEdit.setVisibility(View.VISIBLE);
			if (faceContainer.getVisibility() == View.GONE || moreGrid.getVisibility() == View.VISIBLE
					|| hintsList.getVisibility() == View.VISIBLE || giftsLayout.getVisibility() == View.VISIBLE) {
				faceContainer.setVisibility(View.VISIBLE);
				facePager.setVisibility(View.VISIBLE);
				dotsLayout.setVisibility(View.VISIBLE);
				moreGrid.setVisibility(View.GONE);
				hintsList.setVisibility(View.GONE);
				SpeakAdapter sa = (SpeakAdapter) hintsList.getAdapter();
				if (sa != null) {
					sa.clearSelection();
				}
				giftsLayout.setVisibility(View.GONE);
				AppUtil.hideKeyboard(this);
				uiHandler.postDelayed(new ScrollToBottomRunnable5(this), 300L);
				inputEdit.requestFocus();
			} else {
				faceContainer.setVisibility(View.GONE);
				AppUtil.focusAndShowKeyboard(inputEdit);
				inputEdit.requestFocus();
				uiHandler.postDelayed(new ScrollToBottomRunnable6(this), 500L);
			}
			break;
		// Tapping the text field closes the bottom panel so the keyboard is not covered.
		case R.id.et_input:
			if (faceContainer.getVisibility() == View.VISIBLE) {
				faceContainer.setVisibility(View.GONE);
			}
			uiHandler.postDelayed(new ScrollToBottomRunnable7(this), 300L);
			break;
		// Same panel rule for the gift grid. Dots are hidden because they belong to the emoji
		// pager.
		case R.id.rl_gifts:
			recorderButton.setVisibility(View.GONE);
			inputEdit.setVisibility(View.VISIBLE);
			if (faceContainer.getVisibility() == View.GONE || moreGrid.getVisibility() == View.VISIBLE
					|| hintsList.getVisibility() == View.VISIBLE || facePager.getVisibility() == View.VISIBLE) {
				faceContainer.setVisibility(View.VISIBLE);
				facePager.setVisibility(View.GONE);
				dotsLayout.setVisibility(View.GONE);
				giftsLayout.setVisibility(View.VISIBLE);
				moreGrid.setVisibility(View.GONE);
				hintsList.setVisibility(View.GONE);
				SpeakAdapter sa = (SpeakAdapter) hintsList.getAdapter();
				if (sa != null) {
					sa.clearSelection();
				}
				AppUtil.hideKeyboard(this);
				uiHandler.postDelayed(new ScrollToBottomRunnable8(this), 300L);
				inputEdit.requestFocus();
			} else {
				faceContainer.setVisibility(View.GONE);
				AppUtil.focusAndShowKeyboard(inputEdit);
				inputEdit.requestFocus();
				uiHandler.postDelayed(new ScrollToBottomRunnable9(this), 500L);
			}
			break;
		// The action is chosen by the button's current text: the charge text opens the account
		// screen, and the send text queues SendGiftThread. The balance receiver switches between
		// the two texts, so both strings must stay identical to the ones compared here.
		case R.id.tv_pay:
			String btnText = payText.getText().toString();
			if (btnText.equals(getString(R.string.chatdetail_charge))) {
				Intent intent = new Intent(this, AccountActivity.class);
				this.startActivity(intent);
			} else if (btnText.equals(getString(R.string.chatdetail_send))) {
				this.executor.execute(new SendGiftThread());
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK && data != null) {
				@SuppressWarnings("unchecked")
				List<MediaInfo> selections = (List<MediaInfo>) data.getSerializableExtra("selections");
				for (int index = 0; index < selections.size(); index++) {
					final MediaInfo media = selections.get(index);
					boolean isVideo = media.isVideo();
					String src = media.getPath();
					if (isVideo) {
						final File file2 = new File(src);
						String extension = "";
						// Takes the extension only when at least one character follows the last
						// dot. Example: "clip.mp4" gives "mp4", while "clip." and "clip" give "".
						int dotPos = src.lastIndexOf(".");
						if (dotPos >= 0 && dotPos <= src.length() - 2) {
							extension = src.substring(dotPos + 1);
						}
						// The video is copied into a cache file named by the current time, and all
						// later work uses the copy, not the picked original.
						final File dest = FileUtil.getCacheFile("media", String.valueOf(System.currentTimeMillis()), "", false);
						FileUtil.copyFile(file2.getAbsolutePath(), dest.getAbsolutePath());
						final String name = FileUtil.generateFileName(1, index + 1, extension);
						NativeUtil nativeUtil = new NativeUtil();
						// Native probe of the copy: the handle from createCover must be passed to
						// init before duration and rotation are read, and to cleanup afterwards.
						long self = nativeUtil.createCover();
						nativeUtil.init(self, dest.getAbsolutePath());
						long under = nativeUtil.getDuration(self);
						// Duration is divided by 1,000,000 and rounded to seconds. Example:
						// 12,600,000 becomes 12.6, which rounds to 13.
						final int duration = Math.round(under / 1000000f);
						int rotation = nativeUtil.getRotate(self);
						nativeUtil.cleanup(self);
						// Brings rotation into 0..359. Example: -90 becomes 270, and 450 becomes
						// 90 after the modulo.
						while (rotation < 0) {
							rotation += 360;
						}
						int degree = rotation % 360;
						File picFile = FileUtil.getCacheFile("media", String.valueOf(System.currentTimeMillis()), "", false);
						final String thumbPath = picFile.getAbsolutePath();
						// Grabs a frame at time 0 as the thumbnail, then writes the rotation into
						// its EXIF orientation so sendMessage can turn the picture upright when it
						// re-encodes it.
						NativeUtil.getPicture(0.0f, dest.getAbsolutePath(), thumbPath);
						try {
							ExifInterface ei = new ExifInterface(thumbPath);
							ei.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ImageUtils.degreesToExifOrientation(degree)));
							ei.saveAttributes();
						} catch (Throwable t) {
						}
						SCMessage videoMessage = new SCMessage(ChatDetailActivity.this.friendId, ChatDetailActivity.this.friendUrl,
								ChatDetailActivity.this.friendNick, name, duration, thumbPath);
						// Type 5 makes sendMessage move the copy into the video cache directory.
						this.sendMessage(5, dest.getAbsolutePath(), name, videoMessage);
					} else {
						final File file2 = new File(src);
						int dotPos = src.lastIndexOf(".");
						String extension = "";
						if (dotPos >= 0 && dotPos <= src.length() - 2) {
							extension = src.substring(dotPos + 1);
						}
						final File dest = FileUtil.getCacheFile("media", String.valueOf(System.currentTimeMillis()), "", false);
						FileUtil.copyFile(file2.getAbsolutePath(), dest.getAbsolutePath());
						// The generated name always ends in "jpg", whatever extension the picked
						// file had.
						final String name = FileUtil.generateFileName(1, index + 1, "jpg");
						SCMessage picMessage = new SCMessage("3", ChatDetailActivity.this.friendId,
								ChatDetailActivity.this.friendUrl, ChatDetailActivity.this.friendNick, name, dest.getAbsolutePath());
						// Type 1 makes sendMessage move the copy into the media cache and
						// re-encode it before upload.
						this.sendMessage(1, dest.getAbsolutePath(), name, picMessage);
					}
				}
			}
			break;
		case 1:
			if (resultCode == RESULT_OK && data != null) {
				// A capture result carries either "vidpath" or "picpath". The video extra is
				// checked first, so if both are present only the video is sent.
				boolean isMovie = data.hasExtra("vidpath");
				boolean isPicture = data.hasExtra("picpath");
				if (isMovie) {
					final String video = data.getStringExtra("vidpath");
					// Same probe, rotation and thumbnail steps as for picked videos, but applied
					// to the captured file itself instead of a copy.
					final String name = FileUtil.generateFileName(1, 1, "");
					NativeUtil nativeUtil = new NativeUtil();
					long self = nativeUtil.createCover();
					nativeUtil.init(self, video);
					int rotation = nativeUtil.getRotate(self);
					long under = nativeUtil.getDuration(self);
					final int duration = Math.round(under / 1000000f);
					nativeUtil.cleanup(self);
					while (rotation < 0) {
						rotation += 360;
					}
					int degree = rotation % 360;
					File picFile = FileUtil.getCacheFile("media", String.valueOf(System.currentTimeMillis()), "", false);
					final String thumbPath = picFile.getAbsolutePath();
					NativeUtil.getPicture(0.0f, video, thumbPath);
					try {
						ExifInterface ei = new ExifInterface(thumbPath);
						ei.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ImageUtils.degreesToExifOrientation(degree)));
						ei.saveAttributes();
					} catch (Throwable t) {
					}
					SCMessage videoMessage = new SCMessage(ChatDetailActivity.this.friendId, ChatDetailActivity.this.friendUrl,
							ChatDetailActivity.this.friendNick, name, duration, thumbPath);
					this.sendMessage(5, video, name, videoMessage);
				} else if (isPicture) {
					final String path = data.getStringExtra("picpath");
					final String name = FileUtil.generateFileName(1, 1, "jpg");
					SCMessage message = new SCMessage("3", ChatDetailActivity.this.friendId, ChatDetailActivity.this.friendUrl,
							ChatDetailActivity.this.friendNick, name, path);
					this.sendMessage(1, path, name, message);
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK && data != null) {
				// Coordinates default to 0 when missing, and both go into the message as strings.
				double lati = data.getDoubleExtra("latitude", 0);
				double longti = data.getDoubleExtra("longtitude", 0);
				String address = data.getStringExtra("address");
				String thumbPath = data.getStringExtra("picpath");
				final String name = FileUtil.generateFileName(1, 1, "jpg");
				SCMessage message = new SCMessage(ChatDetailActivity.this.friendId, ChatDetailActivity.this.friendUrl,
						ChatDetailActivity.this.friendNick, name, String.valueOf(lati), String.valueOf(longti), address);
				// The map snapshot travels as the type 1 data file, so it is re-encoded like a
				// picture.
				sendMessage(1, thumbPath, name, message);
			}
			break;
		}
	}

	/**
	 * Moves the data file into the cache location the adapter will later read by URL key,
	 * re-encodes pictures, starts MSGService with the message and final path, then saves the
	 * message and appends it to the list. type picks the cache layout: 1 or 2 for the picture
	 * cache, 5 or 6 for the video cache directory, and anything else for a plain media cache
	 * entry. url is the generated remote name.
	 */
	public void sendMessage(int type, final String dataFile, final String url, final SCMessage message) {
		// Subject "6" is a video. Its thumbnail is moved under a cache key made from a fresh jpg
		// name, and the message is updated with that key and the cache path, so bindMedia can find
		// the thumbnail by thumburl.
		final boolean isVideo = message.getMsgSubject().equals("6");
		if (isVideo) {
			String thumbName = message.getThumbpath();
			File thumbFile = new File(thumbName);
			final String thumbKey = FileUtil.generateFileName(1, 1, "jpg");
			File picFile = FileUtil.getCacheFile("media", StringUtil.buildSlimUrl(thumbKey), String.valueOf(0)
					+ ".tmp", true);
			// renameTo is skipped when source and target are already the same file.
			if (!thumbFile.getAbsolutePath().equals(picFile.getAbsolutePath())) {
				thumbFile.renameTo(picFile);
			}
			com.imageloader.cache.DiskCache tmp = AppUtil.createDiskCache();
			// refresh lets the cache register the file just moved in, so getCachedFile can return
			// it.
			tmp.refresh(StringUtil.buildSlimUrl(thumbKey));
			String tmpPath = tmp.getCachedFile(StringUtil.buildSlimUrl(thumbKey)).getAbsolutePath();
			message.setThumbpath(tmpPath);
			message.setThumburl(thumbKey);
		}
		File file = new File(dataFile);
		String msgSubject = message.getMsgSubject();
		File dest;
		if (type == 1 || type == 2) {
			String resName;
			// Subject "7" (a location) is keyed by the thumbnail URL of thumbWidth x thumbHeight,
			// the same key bindMapImage builds. Other pictures use the slim URL key.
			if (msgSubject.equals("7")) {
				resName = StringUtil.buildThumbnailUrl(thumbWidth, thumbHeight, url);
			} else {
				resName = StringUtil.buildSlimUrl(url);
			}
			dest = FileUtil.getCacheFile("media", resName, String.valueOf(0) + ".tmp", true);
			if (!file.getAbsolutePath().equals(dest.getAbsolutePath())) {
				file.renameTo(dest);
			}
			com.imageloader.cache.DiskCache tmp = AppUtil.createDiskCache();
			tmp.refresh(resName);
			File picFile = tmp.getCachedFile(resName);
			// Prefers the file the cache reports. Otherwise it uses the non-temporary cache file
			// if that is non-empty, and falls back to the original file only when dest is missing
			// or empty.
			if (picFile != null) {
				dest = picFile;
			} else {
				File picFile2 = FileUtil.getCacheFile("media", resName, String.valueOf(0), true);
				if (picFile2 != null && picFile2.length() > 0) {
					dest = picFile2;
				} else if (dest == null || dest.length() <= 0) {
					dest = file;
				}
			}
		} else if (type == 5 || type == 6) {
			// Video and audio files are named by the encoder from the URL resolved against the
			// user resource domain, inside that cache's own directory.
			String resName = new com.obvetro.socialgram.utils.danikula.FileNameEncoder().generate(StringUtil.resolveUrl(url,
					PrefManager.getInstance().getString("userResdomain")));
			dest = new File(com.obvetro.socialgram.utils.danikula.CacheDirProvider.getCacheDirectory(MyApplication.getAppContext()), resName);
			if (!file.getAbsolutePath().equals(dest.getAbsolutePath())) {
				file.renameTo(dest);
			}
		} else {
			dest = FileUtil.getCacheFile("media", StringUtil.resolveUrl(url,
					PrefManager.getInstance().getString("userResdomain")), String.valueOf(0), true);
			if (!file.getAbsolutePath().equals(dest.getAbsolutePath())) {
				file.renameTo(dest);
			}
		}
		// Video thumbnails and type 1 pictures are re-encoded before upload. The picture is
		// decoded within 540 x 960, turned by its EXIF orientation value unless that value is
		// undefined, compressed into a ".tmp" sibling, and swapped in only if compression
		// succeeded. Otherwise the uncompressed file stays in place.
		if (isVideo || type == 1) {
			String picPath = isVideo ? message.getThumbpath() : dest.getAbsolutePath();
			Bitmap thumb = ImageUtils.decodeFileWithinBounds(picPath, 540, 960);
			int degree = ImageUtils.readExifAttribute(picPath, ExifInterface.TAG_ORIENTATION);
			Logger2.info(Logger2.imTag, "ChatDetailActivity--uploadAndSend--degree:" + degree);
			if (degree != ExifInterface.ORIENTATION_UNDEFINED && thumb != null) {
				thumb = ImageUtils.rotateBitmap(thumb, degree);
			}
			if (thumb != null) {
				File pic = new File(picPath);
				File tmp = new File(pic.getParentFile(), pic.getName() + ".tmp");
				boolean compressed = net.bither.util.NativeUtil.compressBitmap(thumb, tmp.getAbsolutePath());
				if (compressed) {
					pic.delete();
					tmp.renameTo(pic);
				}
				// The scaled bitmap is recycled as soon as it has been written, since it is not
				// shown anywhere.
				thumb.recycle();
				System.gc();
			}
		}
		
		// MSGService does the upload from the message and the final local path. The message is
		// then stored and shown at once, and its state is changed later by the send broadcasts.
		Intent sendService = new Intent(this, MSGService.class);
		sendService.putExtra("scmessage", message);

		sendService.putExtra("path", dest.getAbsolutePath());
		startService(sendService);
		DBAdapter dbAdapter = new DBAdapter(MyApplication.getAppContext());
		dbAdapter.saveMessage(message);
		messages.add(message);
		messageAdapter.notifyDataSetChanged();
		this.uiHandler.postDelayed(new ScrollToBottomRunnable10(this), 300L);
	}

	/**
	 * Builds one emoji grid page holding the file names for page index, 24 at most. Example with
	 * 50 files: page 0 covers 0..24, page 1 covers 24..48, and page 2 is cut at the list size,
	 * covering 48..50.
	 */
	private View createFacePage(int index) {
		View faceItemView = View.inflate(this, R.layout.viewpager_chatdetail_faceitem, null);
		GridView faceGrid = (GridView) faceItemView.findViewById(R.id.gv_faces);
		List<String> subFaces = new ArrayList<String>();
		// The sublist is copied into a new list, so the adapter does not hold a view of
		// faceFileNames.
		subFaces.addAll(faceFileNames.subList(index * (faceColumns * faceRows), 
				faceColumns * faceRows * (index + 1) > faceFileNames.size() ? faceFileNames.size() : 
					faceColumns * faceRows * (index + 1)));
		faceGrid.setAdapter(new FaceAdapter(subFaces, this));
		faceGrid.setNumColumns(faceColumns);
		faceGrid.setOnItemClickListener(new ExpressionClickListener(this));
		return faceGrid;
	}

	@Override
	public void onRecordFinished(float seconds, String filePath) {
		String name = FileUtil.generateFileName(1, 1, "");
		sendMessage(5, filePath, name, new SCMessage(friendId, friendUrl, friendNick, name, (int) seconds));
	}

	/**
	 * Grid adapter for one emoji page. Each cell shows an asset image from "express/" and holds
	 * that asset path as its label text.
	 */
	private class FaceAdapter extends BaseAdapter {

		private List<String> faceFiles;
		private Context context;

		private FaceAdapter(List<String> faceFiles, Context context) {
			this.faceFiles = faceFiles;
			this.context = context;
		}

		@Override
		public int getCount() {
			return faceFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return faceFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FaceHolder holder = null;
			if (convertView == null) {
				holder = new FaceHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.gridview_face_item, null);
				holder.faceImage = (ImageView) convertView.findViewById(R.id.iv_face);
				holder.faceLabel = (TextView) convertView.findViewById(R.id.tv_face);
				convertView.setTag(holder);
			} else {
				holder = (FaceHolder) convertView.getTag();
			}
			Bitmap bitmap = null;
			try {
				// Decodes the asset each time a cell is bound, with no cache. If opening fails, a
				// recycled cell keeps the previous image.
				bitmap = BitmapFactory.decodeStream(context.getAssets().open("express/" + faceFiles.get(position)));
				holder.faceImage.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
			holder.faceLabel.setText("express/" + faceFiles.get(position));
			return convertView;
		}

		class FaceHolder {
			ImageView faceImage;
			TextView faceLabel;
		}
	}

	/**
	 * Pager over page views built up front. instantiateItem returns the page view itself, so
	 * isViewFromObject can compare by identity.
	 */
	private class FacePagerAdapter extends PagerAdapter {

		private List<View> pageViews;

		private FacePagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews != null ? pageViews.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * labelIds and iconIds are parallel arrays, so position i shows label i with icon i.
	 * MoreGridItemClickListener receives the same positions, so reordering one array means
	 * reordering the other and its handling.
	 */
	private class MoreAdapter extends BaseAdapter {
		
		private Activity activity;
		private int[] labelIds = { R.string.chat_more_gift, R.string.chat_more_takrec, R.string.chat_more_album,
				R.string.chat_more_pos, R.string.chat_more_sayhint };
		private int[] iconIds = { R.drawable.chatdetail_gift, R.drawable.chatdetail_takrec, R.drawable.chatdetail_album,
				R.drawable.chatdetail_pos, R.drawable.chatdetail_sayhint };
		
		private MoreAdapter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MoreHolder holder = null;
			if (convertView == null) {
				holder = new MoreHolder();
				convertView = View.inflate(activity, R.layout.gridview_chatdetail_moreitem, null);
				holder.iconBox = (RelativeLayout) convertView.findViewById(R.id.rl_icon);
				holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (MoreHolder) convertView.getTag();
			}
			// Every cell gets a white rounded box with a grey 1px stroke behind its icon.
			float rad = DisplayUtils.dpToPx(5);
			GradientDrawable iconBg = ImageUtils.createStrokedRoundDrawable(0xFFFFFFFF, 0xFF898989, 1, new float[] { rad, rad,
					rad, rad, rad, rad, rad, rad });
			VersionCompat.setViewBackground(holder.iconBox, iconBg);
			Drawable icon = VersionCompat.getDrawable2(iconIds[position]);
			holder.iconView.setImageDrawable(icon);
			holder.nameText.setText(labelIds[position]);
			boolean higher = DisplayUtils.isHighDpi();
			holder.nameText.setTextSize(higher ? 10 : 12);
			return convertView;
		}

		@Override
		public int getCount() {
			return labelIds.length;
		}

		/**
		 * Items are not looked up; click handling works from the position alone.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private class MoreHolder {
			private RelativeLayout iconBox;
			private ImageView iconView;
			private TextView nameText;
		}
	}

	/**
	 * Renders the messages list. Each row's layout is chosen from message subject and direction,
	 * and rows bind time, avatar, body, media and send state. It also builds a copy/delete popup
	 * for rows.
	 */
	class MessageAdapter extends BaseAdapter {

		ChatDetailActivity activity;
		TextView tipText;
		private TextView copyText;
		private TextView deleteText;
		/**
		 * selectedPos is the row whose voice clip may be shown as playing. bindBody starts the
		 * animated icon only when the player is active for that clip and the row matches
		 * selectedPos.
		 */
		protected long popupDelay = 5000;
		int selectedPos = -1;
		private PopupWindow menuWindow;
		private int menuHeight;

		public MessageAdapter(final ChatDetailActivity activity) {
			this.activity = activity;
			View menuView = View.inflate(activity, R.layout.chatdetail_cp_del_menu, null);
			float rad = DisplayUtils.dpToPx(5);
			GradientDrawable bg = ImageUtils.createRoundedColorDrawable(0xFFF05251, new float[] { rad, rad, rad, rad, rad, rad,
					rad, rad });
			VersionCompat.setViewBackground(menuView, bg);
			copyText = (TextView) menuView.findViewById(R.id.tv_copy);
			deleteText = (TextView) menuView.findViewById(R.id.tv_delete);
			menuWindow = new PopupWindow(menuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			menuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// 40dp is the popup height, and the same value is used as the avatar thumbnail size in
			// bindTimeAndAvatar.
			menuHeight = DisplayUtils.dpToPx(40);
			boolean higher = DisplayUtils.isHighDpi();
			copyText.setTextSize(higher ? 10 : 12);
			deleteText.setTextSize(higher ? 10 : 12);
		}
		
		/**
		 * Must be larger than the highest number getItemViewType returns, which is 9.
		 */
		@Override
		public int getViewTypeCount() {
			return 10;
		}
		
		/**
		 * Received messages: text "2" or voice "4" give 0, picture "3" or video "6" give 2,
		 * location "7" gives 4, emoji "5" or gift "8" give 6, "-2" gives 8, "-1" gives 9, and
		 * anything else gives 0. Sent messages give 1, 3, 5 and 7 for the same groups, and every
		 * other subject, including "-2" and "-1", gives 1.
		 */
		@Override
		public int getItemViewType(int position) {
			int ret;
			SCMessage msg = messages.get(position);
			String subject = msg.getMsgSubject();
			boolean toMe = msg.isReceive();
			msg.getFriendId();
			PrefManager.getInstance().getLong("userId");
			if (toMe) {
				if (!(subject.equals("2") || subject.equals("4"))) {
					if (!(subject.equals("3") || subject.equals("6"))) {
						if (subject.equals("7")) {
							ret = 4;
						} else if (subject.equals("5") || subject.equals("8")) {
							ret = 6;
						} else if (subject.equals("-2")) {
							ret = 8;
						} else if (subject.equals("-1")) {
							ret = 9;
						} else {
							ret = 0;
						}
					} else {
						ret = 2;
					}
				} else {
					ret = 0;
				}
			} else {
				if (!(subject.equals("2") || subject.equals("4"))) {
					if (!(subject.equals("3") || subject.equals("6"))) {
						if (subject.equals("7")) {
							ret = 5;
						} else if (subject.equals("5") || subject.equals("8")) {
							ret = 7;
						} else {
							ret = 1;
						}
					} else {
						ret = 3;
					}
				} else {
					ret = 1;
				}
			}
			return ret;
		}

		/**
		 * Each case inflates its own layout only when no recycled view is passed, and otherwise
		 * casts the view's tag to that case's holder. A view type must therefore map to exactly
		 * one holder class.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
			case 0:
				TextFriHolder textFriHolder = null;
				if (convertView == null) {
					textFriHolder = new TextFriHolder();
					convertView = View.inflate(activity, R.layout.listview_fri_textmsg, null);
					textFriHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					textFriHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_friend);
					textFriHolder.bodyText = (TextView) convertView.findViewById(R.id.tv_friTXT);
					convertView.setTag(textFriHolder);
				} else {
					textFriHolder = (TextFriHolder) convertView.getTag();
				}
				// The body view's tag records which row it currently shows.
				textFriHolder.bodyText.setTag(position);
				bindTimeAndAvatar(textFriHolder.timeText, position, textFriHolder.avatarView);
				bindBody(textFriHolder.bodyText, position);
				boolean higher0 = DisplayUtils.isHighDpi();
				textFriHolder.timeText.setTextSize(higher0 ? 12 : 14);
				textFriHolder.bodyText.setTextSize(higher0 ? 14 : 16);
				break;
			case 1:
				SelfTextHolder selfTextHolder = null;
				if (convertView == null) {
					selfTextHolder = new SelfTextHolder();
					convertView = View.inflate(activity, R.layout.listview_self_textmsg, null);
					selfTextHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					selfTextHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_self);
					selfTextHolder.bodyText = (TextView) convertView.findViewById(R.id.tv_selfTXT);
					selfTextHolder.failText = (TextView) convertView.findViewById(R.id.tv_fail);
					selfTextHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
					// On API 23 and above, the send spinner gets the pull-to-refresh loading
					// drawable as its indeterminate drawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						Drawable drawable = getResources().getDrawable(R.drawable.widget_pulltorefresh_loading);
						selfTextHolder.progressBar.setIndeterminateDrawable(drawable);
					}
					convertView.setTag(selfTextHolder);
				} else {
					selfTextHolder = (SelfTextHolder) convertView.getTag();
				}
				selfTextHolder.bodyText.setTag(position);
				bindTimeAndAvatar(selfTextHolder.timeText, position, selfTextHolder.avatarView);
				bindBody(selfTextHolder.bodyText, position);
				updateSendState(position, selfTextHolder.failText, selfTextHolder.progressBar);
				boolean higher1 = DisplayUtils.isHighDpi();
				selfTextHolder.timeText.setTextSize(higher1 ? 12 : 14);
				selfTextHolder.bodyText.setTextSize(higher1 ? 14 : 16);
				break;
			case 2:
				PicFriHolder picFriHolder = null;
				if (convertView == null) {
					picFriHolder = new PicFriHolder();
					convertView = View.inflate(activity, R.layout.listview_fri_picmsg, null);
					picFriHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					picFriHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_friend);
					picFriHolder.picView = (ImageView) convertView.findViewById(R.id.iv_friPic);
					picFriHolder.playIcon = (ImageView) convertView.findViewById(R.id.iv_friPlay);
					convertView.setTag(picFriHolder);
				} else {
					picFriHolder = (PicFriHolder) convertView.getTag();
				}
				picFriHolder.picView.setTag(position);
				bindTimeAndAvatar(picFriHolder.timeText, position, picFriHolder.avatarView);
				bindMedia(position, picFriHolder.picView, picFriHolder.playIcon, null);
				boolean higher2 = DisplayUtils.isHighDpi();
				picFriHolder.timeText.setTextSize(higher2 ? 12 : 14);
				break;
			case 3:
				SelfPicHolder selfPicHolder = null;
				if (convertView == null) {
					selfPicHolder = new SelfPicHolder();
					convertView = View.inflate(activity, R.layout.listview_self_picmsg, null);
					selfPicHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					selfPicHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_self);
					selfPicHolder.picView = (ImageView) convertView.findViewById(R.id.iv_selfPic);
					selfPicHolder.playIcon = (ImageView) convertView.findViewById(R.id.iv_selfPlay);
					selfPicHolder.failText = (TextView) convertView.findViewById(R.id.tv_fail);
					selfPicHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						Drawable drawable = getResources().getDrawable(R.drawable.widget_pulltorefresh_loading);
						selfPicHolder.progressBar.setIndeterminateDrawable(drawable);
					}
					// Upload progress for sent videos runs 0..100, matching the percentage
					// UiHandler message 7 writes into it.
					selfPicHolder.videoProgress = (LoadVidProgress) convertView.findViewById(R.id.loadVidProgress);
					selfPicHolder.videoProgress.setMaxProgress(100);
					convertView.setTag(selfPicHolder);
				} else {
					selfPicHolder = (SelfPicHolder) convertView.getTag();
				}
				selfPicHolder.picView.setTag(position);
				bindTimeAndAvatar(selfPicHolder.timeText, position, selfPicHolder.avatarView);
				bindMedia(position, selfPicHolder.picView, selfPicHolder.playIcon, selfPicHolder.videoProgress);
				updateSendState(position, selfPicHolder.failText, selfPicHolder.progressBar);
				boolean higher3 = DisplayUtils.isHighDpi();
				selfPicHolder.timeText.setTextSize(higher3 ? 12 : 14);
				break;
			case 4:
				LocationFriHolder locationFriHolder = null;
				if (convertView == null) {
					locationFriHolder = new LocationFriHolder();
					convertView = View.inflate(activity, R.layout.listview_fri_locmsg, null);
					locationFriHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					locationFriHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_friend);
					locationFriHolder.locText = (TextView) convertView.findViewById(R.id.tv_friLoc);
					locationFriHolder.locIcon = (ImageView) convertView.findViewById(R.id.iv_friLoc);
					locationFriHolder.locLayout = (LinearLayout) convertView.findViewById(R.id.ll_friLoc);
					convertView.setTag(locationFriHolder);
				} else {
					locationFriHolder = (LocationFriHolder) convertView.getTag();
				}
				locationFriHolder.locIcon.setTag(position);
				bindTimeAndAvatar(locationFriHolder.timeText, position, locationFriHolder.avatarView);
				bindLocation(locationFriHolder.locLayout, position, locationFriHolder.locText, locationFriHolder.locIcon);
				boolean higher4 = DisplayUtils.isHighDpi();
				locationFriHolder.timeText.setTextSize(higher4 ? 12 : 14);
				locationFriHolder.locText.setTextSize(higher4 ? 14 : 16);
				break;
			case 5:
				SelfLocHolder selfLocHolder = null;
				if (convertView == null) {
					selfLocHolder = new SelfLocHolder();
					convertView = View.inflate(activity, R.layout.listview_self_locmsg, null);
					selfLocHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					selfLocHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_self);
					selfLocHolder.locText = (TextView) convertView.findViewById(R.id.tv_selfLoc);
					selfLocHolder.locIcon = (ImageView) convertView.findViewById(R.id.iv_selfLoc);
					selfLocHolder.locLayout = (LinearLayout) convertView.findViewById(R.id.ll_selfLoc);
					selfLocHolder.failText = (TextView) convertView.findViewById(R.id.tv_fail);
					selfLocHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						Drawable drawable = getResources().getDrawable(R.drawable.widget_pulltorefresh_loading);
						selfLocHolder.progressBar.setIndeterminateDrawable(drawable);
					}
					convertView.setTag(selfLocHolder);
				} else {
					selfLocHolder = (SelfLocHolder) convertView.getTag();
				}
				selfLocHolder.locIcon.setTag(position);
				bindTimeAndAvatar(selfLocHolder.timeText, position, selfLocHolder.avatarView);
				bindLocation(selfLocHolder.locLayout, position, selfLocHolder.locText, selfLocHolder.locIcon);
				updateSendState(position, selfLocHolder.failText, selfLocHolder.progressBar);
				boolean higher5 = DisplayUtils.isHighDpi();
				selfLocHolder.timeText.setTextSize(higher5 ? 12 : 14);
				selfLocHolder.locText.setTextSize(higher5 ? 14 : 16);
				break;
			case 6:
				FaceItemHolder fiHolder = null;
				if (convertView == null) {
					fiHolder = new FaceItemHolder();
					convertView = View.inflate(activity, R.layout.listview_fri_facemsg, null);
					fiHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					fiHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_friend);
					fiHolder.picView = (ImageView) convertView.findViewById(R.id.iv_friPic);
					convertView.setTag(fiHolder);
				} else {
					fiHolder = (FaceItemHolder) convertView.getTag();
				}
				bindTimeAndAvatar(fiHolder.timeText, position, fiHolder.avatarView);
				bindGiftOrEmoji(position, fiHolder.picView);
				boolean higher6 = DisplayUtils.isHighDpi();
				fiHolder.timeText.setTextSize(higher6 ? 12 : 14);
				break;
			case 7:
				SelfFaceHolder faceHolder = null;
				if (convertView == null) {
					faceHolder = new SelfFaceHolder();
					convertView = View.inflate(activity, R.layout.listview_self_facemsg, null);
					faceHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					faceHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_self);
					faceHolder.picView = (ImageView) convertView.findViewById(R.id.iv_selfPic);
					faceHolder.failText = (TextView) convertView.findViewById(R.id.tv_fail);
					faceHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						Drawable drawable = getResources().getDrawable(R.drawable.widget_pulltorefresh_loading);
						faceHolder.progressBar.setIndeterminateDrawable(drawable);
					}
					convertView.setTag(faceHolder);
				} else {
					faceHolder = (SelfFaceHolder) convertView.getTag();
				}
				bindTimeAndAvatar(faceHolder.timeText, position, faceHolder.avatarView);
				bindGiftOrEmoji(position, faceHolder.picView);
				updateSendState(position, faceHolder.failText, faceHolder.progressBar);
				boolean higher7 = DisplayUtils.isHighDpi();
				faceHolder.timeText.setTextSize(higher7 ? 12 : 14);
				break;
			case 8:
				MatchHolder matchHolder = null;
				if (convertView == null) {
					matchHolder = new MatchHolder();
					convertView = View.inflate(activity, R.layout.listview_matchmsg, null);
					matchHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					matchHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_friend);
					matchHolder.picView = (ImageView) convertView.findViewById(R.id.iv_friPic);
					matchHolder.detailText = (TextView) convertView.findViewById(R.id.tv_detail);
					matchHolder.greetText = (TextView) convertView.findViewById(R.id.tv_greet);
					matchHolder.commonText = (TextView) convertView.findViewById(R.id.tv_commom);
					matchHolder.tagLayout = (TagCloudLayout) convertView.findViewById(R.id.tag);
					matchHolder.matchText = (TextView) convertView.findViewById(R.id.tv_match);
					matchHolder.clickText = (TextView) convertView.findViewById(R.id.tv_click);
					matchHolder.commonText.setVisibility(View.GONE);
					matchHolder.tagLayout.setVisibility(View.GONE);
					matchHolder.matchText.setVisibility(View.GONE);
					matchHolder.clickText.setVisibility(View.GONE);
					int rad = DisplayUtils.dpToPx(3);
					GradientDrawable bg = ImageUtils.createRoundedColorDrawable(0xFFFFFFFF, new float[] { rad, rad, rad, rad, rad,
							rad, rad, rad });
					VersionCompat.setViewBackground(matchHolder.greetText, bg);
					convertView.setTag(matchHolder);
				} else {
					matchHolder = (MatchHolder) convertView.getTag();
				}
				bindTimeAndAvatar(matchHolder.timeText, position, matchHolder.avatarView);
				// The detail line joins the present parts with two spaces: formatted age if above
				// 0, profession if not empty, and formatted distance if above 0. With only a
				// profession, it is that profession alone. When no part is present, the line is
				// hidden.
				SCMessage match = messages.get(position);
				match.getMsgSubject();
				String detail = "";
				int age = match.getAge();
				String profession = match.getProfessional();
				int distance = match.getDistance();
				if (age > 0) {
					detail = activity.getString(R.string.chatdetail_sui, age);
				}
				if (!TextUtils.isEmpty(profession)) {
					detail += (TextUtils.isEmpty(detail) ? "" : "  ") + profession;
				}
				if (distance > 0) {
					detail += (TextUtils.isEmpty(detail) ? "" : "  ") + activity.getString(R.string.chatdetail_distance, distance);
				}
				if (TextUtils.isEmpty(detail)) {
					matchHolder.detailText.setVisibility(View.GONE);
				} else {
					matchHolder.detailText.setVisibility(View.VISIBLE);
					matchHolder.detailText.setText(detail);
				}
				matchHolder.greetText.setText(match.getBody());
				// The match picture is loaded from the message's head URL, through bindMedia's
				// "-2" branch.
				bindMedia(position, matchHolder.picView, null, null);
				List<String> labels = new ArrayList<String>();
				labels.add("");
				labels.add("");
				labels.add("");
				labels.add("");
				matchHolder.clickText.setOnClickListener(new EmptyClickListener(this));
				boolean higher8 = DisplayUtils.isHighDpi();
				matchHolder.timeText.setTextSize(higher8 ? 12 : 14);
				matchHolder.detailText.setTextSize(higher8 ? 13 : 15);
				matchHolder.greetText.setTextSize(higher8 ? 11 : 13);
				matchHolder.commonText.setTextSize(higher8 ? 11 : 13);
				matchHolder.matchText.setTextSize(higher8 ? 11 : 13);
				matchHolder.clickText.setTextSize(12);
				break;
			case 9:
				WelcomeHolder welcomeHolder = null;
				if (convertView == null) {
					welcomeHolder = new WelcomeHolder();
					convertView = View.inflate(activity, R.layout.listview_welcome, null);
					welcomeHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					welcomeHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_friend);
					welcomeHolder.picView = (ImageView) convertView.findViewById(R.id.iv_friPic);
					welcomeHolder.greetText = (TextView) convertView.findViewById(R.id.tv_greet);
					int rad = DisplayUtils.dpToPx(3);
					GradientDrawable bg = ImageUtils.createRoundedColorDrawable(0xFFFFFFFF, new float[] { rad, rad, rad, rad, rad,
							rad, rad, rad });
					VersionCompat.setViewBackground(welcomeHolder.greetText, bg);
					convertView.setTag(welcomeHolder);
				} else {
					welcomeHolder = (WelcomeHolder) convertView.getTag();
				}
				bindTimeAndAvatar(welcomeHolder.timeText, position, welcomeHolder.avatarView);
				SCMessage welcome = messages.get(position);
				welcome.getMsgSubject();
				welcomeHolder.greetText.setText(welcome.getBody());
				bindMedia(position, welcomeHolder.picView, null, null);
				boolean higher9 = DisplayUtils.isHighDpi();
				welcomeHolder.timeText.setTextSize(higher9 ? 12 : 14);
				welcomeHolder.greetText.setTextSize(higher9 ? 11 : 13);
				break;
			}
			return convertView;
		}

		/**
		 * State "2" shows the spinner, "4" shows a red failure circle, and any other state hides
		 * both. ActionReceiver sets "4" on send failure and "3" on success.
		 */
		private void updateSendState(int position, TextView failText, ProgressBar progressBar) {
			SCMessage msg = messages.get(position);
			String state = msg.getState();
			if (state.equals("2")) {
				failText.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			} else if (state.equals("4")) {
				int bc = 0xFFFF0000;
				VersionCompat.setViewBackground(failText, ImageUtils.createCircleDrawable(bc));
				failText.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			} else {
				failText.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
		}

		private void bindTimeAndAvatar(TextView timeText, int position, ImageView avatarView) {
			SCMessage msg = messages.get(position);
			// Message times are parsed as epoch milliseconds; a non-numeric time throws here.
			long currTime = Long.parseLong(msg.getTime());
			long prevTime = 0;
			// The first row compares against 0, so it always gets a time label.
			if (position >= 1 && position - 1 <= messages.size() - 1) {
				SCMessage last = messages.get(position - 1);
				prevTime = Long.parseLong(last.getTime());
			}
			// Example: messages 45,000 ms apart share one label; at 60,000 ms or more the later
			// row shows its own.
			long span = currTime - prevTime;
			// the time label is shown only when at least a minute passed since the previous message
			boolean showTime = span >= 60000L;
			final String time = DateUtils.formatChatTime(currTime);
			if (showTime) {
				timeText.setVisibility(View.VISIBLE);
				timeText.setText(time);
				int rad = DisplayUtils.dpToPx(10);
				VersionCompat.setViewBackground(timeText, ImageUtils.createRoundedColorDrawable(0xFFD9D9D9, new float[] { rad, rad,
						rad, rad, rad, rad, rad, rad }));
			} else {
				timeText.setVisibility(View.GONE);
			}
			// Received rows use the message's head URL and sent rows use this user's avatar, both
			// as square thumbnails of menuHeight.
			String avatarUrl = " ";
			if (msg.isReceive()) {
				String friUrl = msg.getHeadUrl();
				avatarUrl = StringUtil.buildThumbnailUrl(menuHeight, menuHeight, friUrl);
				// The avatar opens the friend's profile only when there is a friend id.
				if (friendId != -1L) {
					avatarView.setOnClickListener(new OtherInfoClickListener(this));
				}
			} else {
				String selfUrl = ChatDetailActivity.this.avatarUrl;
				avatarUrl = StringUtil.buildThumbnailUrl(menuHeight, menuHeight, selfUrl);
			}
			// The URL is stored in the avatar's tag, so a rebind with the same URL does not start
			// a new download.
			String tagUrl = (String) avatarView.getTag();
			if (tagUrl == null || !tagUrl.equals(avatarUrl)) {
				avatarView.setTag(avatarUrl);
				ImageDownloader.getInstance().display(avatarLoader, avatarView, avatarUrl, null);
			}
			// Avatar size is set on every bind: 40dp on high-DPI screens, otherwise 43dp.
			ViewGroup.LayoutParams avatarLp = avatarView.getLayoutParams();
			boolean higher = DisplayUtils.isHighDpi();
			avatarLp.width = DisplayUtils.dpToPx(higher ? 40 : 43);
			avatarLp.height = DisplayUtils.dpToPx(higher ? 40 : 43);
		}

		/**
		 * Subject "2" text is shown with emoji tokens turned into image spans. Subject "4" voice
		 * shows its duration followed by a double quote mark, a play icon (right for received,
		 * left for sent) and the cached audio file. Any other subject shows the unknown-format
		 * text.
		 */
		private void bindBody(final TextView textView, int position) {
			final SCMessage msg = messages.get(position);
			String body = msg.getBody();
			String msgSubject = msg.getMsgSubject();
			if (msgSubject.equals("2")) {
				textView.setText(buildFaceSpans(textView, body));
				textView.setCompoundDrawables(null, null, null, null);
				// Clears the click listener so a recycled row does not keep another row's handler.
				textView.setOnClickListener(null);
			} else if (msgSubject.equals("4")) {
				boolean toMe = msg.isReceive();
				long duration = msg.getDuration();
				String name = PrefManager.getInstance().getString("userResdomain");
				String audioUrl = StringUtil.resolveUrl(msg.getBody(), name);
				// The audio is cached under its URL resolved against the user resource domain.
				// download fetches it into that path and reports to AudioLoadListener with this
				// row's icon size and direction.
				File file = FileUtil.getCacheFile("media", audioUrl, String.valueOf(0), true);
				final String path = file.getAbsolutePath();
				int audioTime = toMe ? R.string.chatdetail_fri_audiotime : R.string.chatdetail_self_audiotime;
				String text = duration + "\"";
				textView.setText(getString(audioTime, text));
				boolean higher = DisplayUtils.isHighDpi();
				int h = DisplayUtils.dpToPx(higher ? 14.3f : 18.3f);
				int w = DisplayUtils.dpToPx(higher ? 11 : 14);
				boolean isPlaying = AudioPlayer.isPlaying(path);
				// The animated icon is started only for the row that is both playing and selected.
				// All other rows get the static icon.
				if (isPlaying && selectedPos == position) {
					AnimationDrawable animation = null;
					if (toMe) {
						Drawable icon = VersionCompat.getDrawable2(R.drawable.chatdetail_playfri_anim);
						icon.setBounds(0, 0, w, h);
						textView.setCompoundDrawables(null, null, icon, null);
						animation = (AnimationDrawable) textView.getCompoundDrawables()[2];
					} else {
						Drawable icon = VersionCompat.getDrawable2(R.drawable.chatdetail_playself_animw);
						icon.setBounds(0, 0, w, h);
						textView.setCompoundDrawables(icon, null, null, null);
						animation = (AnimationDrawable) textView.getCompoundDrawables()[0];
					}
					animation.start();
				} else {
					if (toMe) {
						Drawable icon = VersionCompat.getDrawable2(R.drawable.chatdetail_playfri);
						icon.setBounds(0, 0, w, h);
						textView.setCompoundDrawables(null, null, icon, null);
					} else {
						Drawable icon = VersionCompat.getDrawable2(R.drawable.chatdetail_playselfw);
						icon.setBounds(0, 0, w, h);
						textView.setCompoundDrawables(icon, null, null, null);
					}
				}
				textView.setOnClickListener(null);
				ImageDownloader.getInstance().download(path, audioUrl, true, false,
						new AudioLoadListener(this, textView, position, w, h, toMe, duration));
			} else {
				textView.setText(getString(R.string.chatdetail_unknownformat));
				textView.setCompoundDrawables(null, null, null, null);
				textView.setOnClickListener(null);
			}
		}

		/**
		 * Subject "8" gifts show an 84dp image from the message body URL, resolved against the
		 * "usResdomain" preference. Subject "5" emoji show a 28dp asset image. Other subjects
		 * leave the view untouched.
		 */
		private void bindGiftOrEmoji(final int position, ImageView picView) {
			final SCMessage msg = messages.get(position);
			String msgSubject = msg.getMsgSubject();
			if (msgSubject.equals("8")) { // gift
				ViewGroup.LayoutParams lp = picView.getLayoutParams();
				lp.width = DisplayUtils.dpToPx(84);
				lp.height = DisplayUtils.dpToPx(84);
				String name = PrefManager.getInstance().getString("usResdomain");
				String url = StringUtil.resolveUrl(msg.getBody(), name);
				ImageDownloader.getInstance().display(pictureLoader, picView, url, null);
			} else if (msgSubject.equals("5")) { // expression
				ViewGroup.LayoutParams lp = picView.getLayoutParams();
				lp.width = DisplayUtils.dpToPx(28);
				lp.height = DisplayUtils.dpToPx(28);
				String res = msg.getBody();
				// unknown expression names fall back to the first image
				int value = 1;
				// Linear search: if the body equals the third expression name, value becomes 3 and
				// "express/3.png" is loaded.
				for (int index = 0; index < expressionNames.length; index++) {
					String label = expressionNames[index];
					if (res.equals(label)) {
						value = index + 1;
						break;
					}
				}
				String expressionName = value + ".png";
				Bitmap bitmap = null;
				try {
					InputStream is = getAssets().open("express/" + expressionName);
					bitmap = BitmapFactory.decodeStream(is);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// If the asset cannot be opened, bitmap stays null and the view is cleared.
				picView.setImageBitmap(bitmap);
			}
		}

		/**
		 * Clears the picture first so a recycled row never shows another message's image. The
		 * source URL depends on subject: "6" uses the video thumbnail key, "3" the body, "-2" the
		 * head URL and "-1" the welcome image. Other subjects load nothing. playIcon and progress
		 * may be null for rows that lack them.
		 */
		private void bindMedia(final int position, final ImageView picView, final ImageView playIcon, final LoadVidProgress progress) {
			if (playIcon != null) {
				playIcon.setVisibility(View.GONE);
			}
			SCMessage msg = messages.get(position);
			String msgSubject = msg.getMsgSubject();
			picView.setImageBitmap(null);
			String picSource = "";
			if (msgSubject.equals("6")) {
				picSource = msg.getThumburl();
				picSource = StringUtil.buildSlimUrl(picSource);
				loadMediaThumb(picView, playIcon, msgSubject, picSource, position, progress);
			} else if (msgSubject.equals("3")) {
				picSource = msg.getBody();
				picSource = StringUtil.buildSlimUrl(picSource);
				loadMediaThumb(picView, playIcon, msgSubject, picSource, position, progress);
			} else if (msgSubject.equals("-2")) {
				picSource = msg.getHeadUrl();
				picSource = StringUtil.buildSlimUrl(picSource);
				loadMediaThumb(picView, playIcon, msgSubject, picSource, position, progress);
			} else if (msgSubject.equals("-1")) {
				picSource = msg.getWelcomeImage();
				picSource = StringUtil.buildSlimUrl(picSource);
				loadMediaThumb(picView, playIcon, msgSubject, picSource, position, progress);
			}
		}

		/**
		 * The whole location block opens the location on click. The text is the trimmed place
		 * string, or the no-position text when that is null or blank.
		 */
		private void bindLocation(final LinearLayout locLayout, final int position, TextView locText, final ImageView locIcon) {
			SCMessage msg = messages.get(position);
			locLayout.setOnClickListener(new LocationClickListener(this, msg));
			String substr = msg.getLocalString();
			if (substr != null) {
				substr = substr.trim();
			}
			if (TextUtils.isEmpty(substr)) {
				locText.setText(R.string.chatdetail_with_nopos);
			} else {
				locText.setText(substr);
			}
			// set round corner background
			int rad = DisplayUtils.dpToPx(2);
			// -1 is opaque white. Only the first four radii (top-left and top-right) are rounded,
			// so the text sits flat against the map below.
			VersionCompat.setViewBackground(locText, ImageUtils.createRoundedColorDrawable(-1,
					new float[] { rad, rad, rad, rad, 0, 0, 0, 0 }));
			// set location map
			bindMapImage(locIcon, position);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Replaces each emoji token of the form "#[face/png/f_static_" + three digits + ".png]#"
		 * with a span over the whole token. Example: "#[face/png/f_static_012.png]#" yields "012",
		 * which loads the animated asset "face/gif/f012.gif". If that fails, the static asset at
		 * the bracketed path "face/png/f_static_012.png" is used instead. Tokens whose assets are
		 * missing stay as plain text.
		 */
		private SpannableStringBuilder buildFaceSpans(final TextView textView, String content) {
			SpannableStringBuilder builder = new SpannableStringBuilder(content);
			String pattern = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(content);
			while (m.find()) {
				String faceItem = m.group();
				String pngPattern = "#[face/png/f_static_";
				String suffix = ".png]#";
				try {
					String number = faceItem.substring(pngPattern.length(), faceItem.length() - suffix.length());
					String fileName = "face/gif/f" + number + ".gif";
					InputStream inputStream = MyApplication.getAppContext().getAssets().open(fileName);
					// InvalidateCallback ties the GIF frames to this text view so they can trigger
					// redraws.
					GifSpan gif = new GifSpan(new GifAnimationDrawable(inputStream, new InvalidateCallback(this, textView)));  
					builder.setSpan(gif, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					inputStream.close();
				} catch (Exception e) {
					String number = faceItem.substring("#[".length(), faceItem.length() - "]#".length());
					try {
						ImageSpan imageSpan = new ImageSpan(MyApplication.getAppContext(), BitmapFactory.decodeStream(MyApplication.getAppContext().getAssets().open(number)));
						builder.setSpan(imageSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
				}
			}
			return builder;
		}

		/**
		 * Sets up the layout and progress state first, removes any old click listener, then loads
		 * the picture into picView. ThumbLoadCallback receives the row, subject, play icon and
		 * progress view.
		 */
		private void loadMediaThumb(final ImageView picView, final ImageView playIcon, final String msgSubject, String url,
				final int position, final LoadVidProgress progress) {
			showProgressOnUi(picView, playIcon, msgSubject, position, progress);
			picView.setOnClickListener(null);
			// bindMedia already passes a slim URL, so buildSlimUrl is applied a second time here.
			url = StringUtil.buildSlimUrl(url);
			ImageDownloader.getInstance().display(pictureLoader, picView, url, new ThumbLoadCallback(this, msgSubject, playIcon,
					progress, picView, position));
		}

		/**
		 * Shows a grey placeholder, then loads the map picture under the same thumbnail key that
		 * sendMessage gave a subject "7" file.
		 */
		private void bindMapImage(final ImageView locIcon, final int position) {
			locIcon.setImageDrawable(ImageUtils.createRoundedColorDrawable(0xFFD9D9D9,
					new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }));
			String locString = messages.get(position).getBody();
			String mapUrl = StringUtil.buildThumbnailUrl(thumbWidth, thumbHeight, locString);
			File picFile = pictureLoader.getCachedFile(mapUrl);
			if (picFile == null) {
				File diskPic = FileUtil.getCacheFile("media", mapUrl, String.valueOf(0), true);
				diskPic.getAbsolutePath();
			}
			ImageDownloader.getInstance().display(pictureLoader, locIcon, mapUrl, null);
		}

		/**
		 * getView runs on the main thread, so runOnUiThread executes the runnable at once rather
		 * than queuing it.
		 */
		private void showProgressOnUi(final ImageView picView, final ImageView playIcon, String msgSubject, int position,
				final LoadVidProgress progress) {
			ChatDetailActivity.this.runOnUiThread(new ImageLayoutRunnable(this, msgSubject, position, picView, progress, playIcon));
		}

		private class TextFriHolder {
			private TextView timeText;
			private ImageView avatarView;
			private TextView bodyText;
		}

		private class SelfTextHolder {
			private TextView timeText;
			private ImageView avatarView;
			private TextView bodyText;
			private TextView failText;
			private ProgressBar progressBar;
		}

		private class PicFriHolder {
			private TextView timeText;
			private ImageView avatarView;
			private ImageView picView;
			private ImageView playIcon;
		}

		/**
		 * UiHandler message 7 reaches this holder through a row's tag and updates videoProgress
		 * and playIcon during uploads.
		 */
		private class SelfPicHolder {
			private TextView timeText;
			private ImageView avatarView;
			private ImageView picView;
			private ImageView playIcon;
			private TextView failText;
			private ProgressBar progressBar;
			private LoadVidProgress videoProgress;
		}

		private class LocationFriHolder {
			private TextView timeText;
			private ImageView avatarView;
			private TextView locText;
			private ImageView locIcon;
			private LinearLayout locLayout;
		}

		private class SelfLocHolder {
			private TextView timeText;
			private ImageView avatarView;
			private TextView locText;
			private ImageView locIcon;
			private TextView failText;
			private ProgressBar progressBar;
			private LinearLayout locLayout;
		}

		private class FaceItemHolder {
			private TextView timeText;
			private ImageView avatarView;
			private ImageView picView;
		}

		private class SelfFaceHolder {
			private TextView timeText;
			private ImageView avatarView;
			private ImageView picView;
			private TextView failText;
			private ProgressBar progressBar;
		}

		private class MatchHolder {
			private TextView timeText;
			private ImageView avatarView;
			private ImageView picView;
			private TextView detailText;
			private TextView greetText;
			private TextView commonText;
			private TagCloudLayout tagLayout;
			private TextView matchText;
			private TextView clickText;
		}

		private class WelcomeHolder {
			private TextView timeText;
			private ImageView avatarView;
			private ImageView picView;
			private TextView greetText;
		}
	}

	/**
	 * Lists suggested phrases in the hints panel and highlights at most one, at selectedIndex; -1
	 * means none.
	 */
	class SpeakAdapter extends BaseAdapter {

		ChatDetailActivity activity;
		List<String> words = new ArrayList<String>();
		int selectedIndex = -1;

		private SpeakAdapter(ChatDetailActivity activity, List<String> words) {
			this.activity = activity;
			this.words = words;
		}

		/**
		 * Called whenever another panel replaces the hints, so no old highlight shows when the
		 * hints come back.
		 */
		public void clearSelection() {
			this.selectedIndex = -1;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SpeakHolder holder = null;
			if (convertView == null) {
				holder = new SpeakHolder();
				convertView = View.inflate(activity, R.layout.listview_chatdetail_speakwhat, null);
				holder.wordText = (TextView) convertView.findViewById(R.id.tv_saywhat);
				convertView.setTag(holder);
			} else {
				holder = (SpeakHolder) convertView.getTag();
			}
			// Grey rounded background that turns the probe line colour while selected.
			StateListDrawable bg = ImageUtils.createRoundRectStateDrawable(0xFFB8B8B8, ColorUtils.getProbeLineColor(), new float[] { DisplayUtils.dpToPx(5) },
					android.R.attr.state_selected);
			VersionCompat.setViewBackground(holder.wordText, bg);
			holder.wordText.setSelected(position == selectedIndex);
			holder.wordText.setText(words.get(position));
			// PhraseClickListener receives this adapter and the row position.
			convertView.setOnClickListener(new PhraseClickListener(this, position));
			boolean higher = DisplayUtils.isHighDpi();
			holder.wordText.setTextSize(higher ? 14 : 16);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.wordText.getLayoutParams();
			// The first row gets 10dp above it and the last row 15dp below it. A one-item list
			// takes only the first-row margins.
			if (position == 0) {
				lp.topMargin = DisplayUtils.dpToPx(10);
				lp.bottomMargin = DisplayUtils.dpToPx(0);
			} else if (position == words.size() - 1) {
				lp.topMargin = DisplayUtils.dpToPx(0);
				lp.bottomMargin = DisplayUtils.dpToPx(15);
			} else {
				lp.topMargin = DisplayUtils.dpToPx(0);
				lp.bottomMargin = DisplayUtils.dpToPx(0);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return words.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private class SpeakHolder {
			private TextView wordText;
		}
	}

	/**
	 * Sends a report about the current friend off the main thread, then hands the raw response to
	 * ReportResultRunnable on the main thread.
	 */
	class ReportThread extends Thread {
		final ChatDetailActivity activity = ChatDetailActivity.this;
		private String keyword;

		public ReportThread(String keyword){
			this.keyword = keyword;
		}

		@Override
		public void run() {
			IFReport report = new IFReport(1, friendId, "", -1L, keyword);
			final String response = ConnectUtil.getInstance().report(report);
			runOnUiThread(new ReportResultRunnable(this, response));
		}
	}

	/**
	 * Asks the server to add the current friend to the blacklist, then handles the response on the
	 * main thread.
	 */
	class HistoryThread extends Thread {
		final ChatDetailActivity activity = ChatDetailActivity.this;

		@Override
		public void run() {
			final String response = ConnectUtil.getInstance().addToBlackList(friendId);
			runOnUiThread(new BlacklistResultRunnable(this, response));
		}
	}

	/**
	 * Loads suggested phrases. Code "0" posts what 1 with the non-empty words. A server error
	 * code, a parse error or an empty response each post what 2 with a message text.
	 */
	class WordsThread extends Thread {
		@Override
		public void run() {
			super.run();
			final String response = ConnectUtil.getInstance().getSayWhat();
			Message msg = uiHandler.obtainMessage();
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject json = new JSONObject(response);
					String code = json.optString("code");
					if (code.equals("0")) {
						List<String> words = new ArrayList<String>();
						JSONArray jsonArray = json.optJSONArray("data");
						if (jsonArray != null) {
							for (int index = 0; index < jsonArray.length(); index++) {
								JSONObject json2 = jsonArray.optJSONObject(index);
								String word = JsonUtils.getStringOrEmpty(json2, "word");
								if (!TextUtils.isEmpty(word)) {
									words.add(word);
								}
							}
						}
						msg.what = 1;
						msg.obj = words;
					} else {
						msg.what = 2;
						String msgString = json.optString("msg");
						msg.obj = ConnectUtil.getErrorMessage(msgString, code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 2;
					msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
				}
			} else {
				msg.what = 2;
				msg.obj = getString(R.string.if_net_error);
			}
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Loads the gift catalogue and keeps only gifts whose for-sale flag is 1. Success posts what 3
	 * with that list; failures post what 4 with a message text.
	 */
	class GiftListThread extends Thread {

		@Override
		public void run() {
			super.run();
			final String response = ConnectUtil.getInstance().getGifts();
			Message msg = uiHandler.obtainMessage();
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject json = new JSONObject(response);
					String code = json.optString("code");
					if (code.equals("0")) {
						List<DatGift> gifts = new ArrayList<DatGift>();
						JSONArray jsonArray = json.optJSONArray("data");
						if (jsonArray != null) {
							for (int index = 0; index < jsonArray.length(); index++) {
								JSONObject json2 = jsonArray.optJSONObject(index);
								DatGift gift = new DatGift(json2.toString());
								if (gift.getIsForSell() == 1) {
									gifts.add(gift);
								}
							}
						}
						msg.what = 3;
						msg.obj = gifts;
					} else {
						msg.what = 4;
						String msgString = json.optString("msg");
						msg.obj = ConnectUtil.getErrorMessage(msgString, code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 4;
					msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
				}
			} else {
				msg.what = 4;
				msg.obj = getString(R.string.if_net_error);
			}
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Main-thread sink for worker results and for upload polling. It holds the activity only
	 * weakly so queued messages do not keep it alive, and it does nothing once the activity
	 * reports destroyed.
	 */
	static class UiHandler extends Handler {

		private WeakReference<ChatDetailActivity> activityRef;

		private UiHandler(ChatDetailActivity activity) {
			this.activityRef = new WeakReference<ChatDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChatDetailActivity activity = activityRef.get();
			if (!VersionCompat.isActivityDestroyed(activity)) {
				switch (msg.what) {
				case 0:
					List<SCMessage> temps0 = (List<SCMessage>) msg.obj;
					// Older messages are put in front. Selecting row size + 1 keeps the previously
					// first message in view. Example: 20 older messages put row 21, showing
					// messages[20], 40dp from the top.
					activity.messages.addAll(0, temps0);
					activity.messageAdapter.notifyDataSetChanged();
					activity.messageList.finishRefresh();
					activity.messageList.setSelectionFromTop(temps0.size() + 1, DisplayUtils.dpToPx(40));
					break;
				case 1:
					activity.loadingProgress.setVisibility(View.GONE);
					List<String> words = (List<String>) msg.obj;
					// Each successful load installs a new adapter, which also resets the
					// selection.
					SpeakAdapter sa = activity.new SpeakAdapter(activity, words);
					activity.hintsList.setAdapter(sa);
					break;
				case 2:
					activity.loadingProgress.setVisibility(View.GONE);
					ToastUtils.showWarning((String) msg.obj);
					// After the warning, the cached "saywhat" file is parsed the same way as a
					// live response. On code "0" it posts what 1 to this handler, so cached
					// phrases fill the list.
					String cjsonStr = FileUtil.readString("saywhat");
					if(!TextUtils.isEmpty(cjsonStr)){
						try {
							JSONObject json = new JSONObject(cjsonStr);
							String code = json.optString("code");
							if (code.equals("0")) {
								List<String> words1 = new ArrayList<String>();
								JSONArray jsonArray = json.optJSONArray("data");
								if (jsonArray != null) {
									for (int index = 0; index < jsonArray.length(); index++) {
										JSONObject json2 = jsonArray.optJSONObject(index);
										String word = JsonUtils.getStringOrEmpty(json2, "word");
										if (!TextUtils.isEmpty(word)) {
											words1.add(word);
										}
									}
								}
								Message msg1 = activity.uiHandler.obtainMessage();
								msg1.what = 1;
								msg1.obj = words1;
								activity.uiHandler.sendMessage(msg1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case 3:
					activity.loadingProgress.setVisibility(View.GONE);
					activity.gifts = (List<DatGift>) msg.obj;
					int giftSize = activity.gifts.size();
					// Ceiling division by 10 gifts per page. Example: 23 gifts give 3 pages, the
					// last holding 3.
					int totalPages = (giftSize % (activity.giftColumns * activity.giftRows) == 0 ? 
							giftSize / (activity.giftColumns * activity.giftRows) : 
								giftSize / (activity.giftColumns * activity.giftRows) + 1);
					List<View> pages = new ArrayList<View>();
					for (int index = 0; index < totalPages; index++) {
						pages.add(activity.createGiftPage(activity.gifts, index));
					}
					GiftPagerAdapter gpa = (GiftPagerAdapter) activity.giftPager.getAdapter();
					// The first result creates the pager adapter with these pages. Later results
					// only call notifyDataSetChanged on the existing adapter.
					if (gpa == null) {
						GiftPagerAdapter gpa1 = activity.new GiftPagerAdapter(pages);
						activity.giftPager.setAdapter(gpa1);
					} else {
						gpa.notifyDataSetChanged();
					}
					break;
				case 4:
					activity.loadingProgress.setVisibility(View.GONE);
					ToastUtils.showWarning((String) msg.obj);
					break;
				case 5:
					DatGift gift = (DatGift) msg.obj;
					String giftImageUrl = gift.getGiftImageUrl();
					// The gift is shown and sent as a subject "8" message whose body is the gift
					// image URL. Without a connected IM binder it is neither sent nor listed, but
					// the balance below is still refreshed.
					SCMessage giftMessage = new SCMessage("8", activity.friendId, activity.friendUrl, activity.friendNick,
							giftImageUrl, "");
					if (activity.imBinder != null) {
						activity.imBinder.sendMessage(giftMessage);
						activity.messages.add(giftMessage);
						activity.messageAdapter.notifyDataSetChanged();
						activity.uiHandler.postDelayed(new ScrollListRunnable(this, activity), 500L);
					}
					// SendGiftThread has already charged the cached account
					activity.goldBean = activity.account.getGoldBean();
					activity.goldText.setText(activity.getString(R.string.giftdialog_gold_count, activity.goldBean));
					activity.account.setGoldBean(activity.goldBean);
					ConnectUtil.getInstance().saveAccount(activity.account);
					break;
				case 6:
					String toast = (String) msg.obj;
					ToastUtils.showWarning(toast);
					break;
				case 7:
					// Polls upload progress. For each pending message, visible rows are scanned
					// from the bottom. When the message is on screen in a sent-picture row, its
					// progress fraction from MSGService is shown as a percentage (0.37 becomes 37)
					// and the play icon is hidden.
					ArrayList<SCMessage> pendings = new DBAdapter(activity).getPendingMessages();
					if (pendings != null && pendings.size() > 0) {
						for (int i = 0; i < pendings.size(); i++) {
							final String pendingId = pendings.get(i).getId();
							final int firstVisiblePos = activity.messageList.getFirstVisiblePosition();
							final int lastVisiblePos = activity.messageList.getLastVisiblePosition();
							// row 0 is the list's header, row j shows messages[j - 1]
							for (int j = lastVisiblePos; j >= Math.max(firstVisiblePos, 1); j--) {
								String id = activity.messages.get(j - 1).getId();
								if (pendingId.equals(id)) {
									if (activity.msgBinder != null) {
										double progress = activity.msgBinder.getProgress(id);
										View targetView = activity.messageList.getChildAt(j - firstVisiblePos);
										if (targetView != null) {
											Object viewTag = targetView.getTag();
											if (viewTag instanceof MessageAdapter.SelfPicHolder) {
												MessageAdapter.SelfPicHolder sph = (MessageAdapter.SelfPicHolder) viewTag;
												sph.videoProgress.setVisibility(View.VISIBLE);
												sph.videoProgress.setProgress((int) (100 * progress));
												sph.playIcon.setVisibility(View.GONE);
											}
										}
									}
									break;
								}
							}
						}
						// Re-queues itself every 42ms while pending messages exist and MSGService
						// is running, so polling stops on its own once either ends.
						if (AppUtil.isServiceRunning(MSGService.class.getName()))
							activity.uiHandler.sendEmptyMessageDelayed(7, 42);
					}
					break;
				}
			}
		}
	}

	/**
	 * Handles the broadcasts registered in onCreate. Each action updates messages and then
	 * notifies the adapter.
	 */
	class ActionReceiver extends BroadcastReceiver {
		final ChatDetailActivity activity = ChatDetailActivity.this;

		private ActionReceiver() {
			super();
		}

		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					if (action.equals(HeartBeatClient.ACTION_RECEIVE_NEW_MSG)) {
						String id = intent.getStringExtra("message_id");
						long friend = intent.getLongExtra("friend", -1);
						// Only messages from the friend on screen are appended; others are ignored
						// here. The new message is loaded from the database by id.
						if (friendId == friend) {
							DBAdapter dbAdapter = new DBAdapter(ChatDetailActivity.this);
							SCMessage message = dbAdapter.getMessageByMsgid(id);
							messages.add(message);
							final String longFriendId = String.valueOf(friendId);
							DBAdapter aAdapter = new DBAdapter(MyApplication.getAppContext());
							boolean updated = aAdapter.applyHeadUpdate(longFriendId);
							// update other info activity and chat detail
							// activity
							if (updated) {
								// When the friend's nick or head image changed, the title and
								// every loaded message take the new values, so all rows redraw
								// with them.
								SCMessage lastLog = dbAdapter.getFirstMessageByFriend(friendId);
								friendNick = lastLog.getNick();
								titleText.setText(friendNick);
								String headUrl = lastLog.getHeadUrl();
								for (int index = 0; index < messages.size(); index++) {
									SCMessage aMsg = messages.get(index);
									aMsg.setHeadUrl(headUrl);
									aMsg.setNick(friendNick);
								}
								Intent update = new Intent(OtherInfoActivity.ACTION_OTHER_INFO);
								update.putExtra("", friendId);
								ChatDetailActivity.this.sendBroadcast(update);
							}
							messageAdapter.notifyDataSetChanged();
							uiHandler.postDelayed(new ScrollToBottomRunnable(this), 300L);
						}
					} else if (action.equals(HeartBeatClient.ACTION_SEND_FAIL)) {
						String id = intent.getStringExtra("message_id");
						long friend = intent.getLongExtra("friend", -1);
						Logger2.info(Logger2.imTag, "onReceive--ACTION_SEND_FAIL--friendId:" + friendId + ",friend:" + friend);
						if (friendId == friend) {
							Logger2.info(Logger2.imTag, "onReceive--ACTION_SEND_FAIL--msgs:" + messages.toString() + ",msgId:" + id);
							// Searches from the end, where recently sent messages are. Only the
							// first match is marked "4". Removing and re-adding at the same index
							// keeps the message's position.
							for (int index = messages.size() - 1; index >= 0; index--) {
								SCMessage msg = messages.get(index);
								String id2 = msg.getId();
								Logger2.info(Logger2.imTag, "onReceive--ACTION_SEND_FAIL--msgid:" + id2 + ",msgId:" + id);
								if (id2.equals(id)) {
									msg.setState("4");
									messages.remove(index);
									messages.add(index, msg);
									messageAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					} else if (action.equals(HeartBeatClient.ACTION_SEND_SUCCESS)) {
						// Unlike the failure branch, this does not check the friend. Any listed
						// message with this id is marked "3".
						String id = intent.getStringExtra("message_id");
						for (int index = messages.size() - 1; index >= 0; index--) {
							SCMessage msg = messages.get(index);
							if (msg.getId().equals(id)) {
								msg.setState("3");
								messages.remove(index);
								messages.add(index, msg);
								messageAdapter.notifyDataSetChanged();
								break;
							}
						}
					} else if (action.equals(ConnectUtil.balanceSucAction)) {
						account = ConnectUtil.getInstance().loadAccount();
						if (account != null) {
							nickname = account.getNickname();
							avatarUrl = account.getImageUrl();
							goldBean = account.getGoldBean();
							messageAdapter.notifyDataSetChanged();
							goldText.setText(getString(R.string.giftdialog_gold_count, goldBean));
							// With no gift selected the cost is Integer.MAX_VALUE, which always
							// shows the charge text. Otherwise the send text shows when the gold
							// covers the cost. Example: 50 gold and cost 30 shows send; cost 80
							// shows charge.
							int amount = selectedGiftIndex == -1 ? Integer.MAX_VALUE : gifts.get(selectedGiftIndex).getGiftCost();
							payText.setText(amount > goldBean ? getString(R.string.chatdetail_charge) : getString(R.string.chatdetail_send));
						}
					} else if (action.equals(HandleService.ACTION_PROCESS_PROGRESS)) {
						VideoHandle vhandle = (VideoHandle) intent.getSerializableExtra("vidhandle");
						if (vhandle != null) {
							// Only type 1 handles are followed, and only for messages found in the
							// database. Completion state 1 restarts polling; removing pending what
							// 7 messages first keeps a single polling chain.
							if (vhandle.getType() == 1) {
								String id = vhandle.getMsgId();
								DBAdapter dbAdapter = new DBAdapter(ChatDetailActivity.this);
								SCMessage msg = dbAdapter.getMessageByMsgid(id);
								if (msg != null) {
									int completed = vhandle.isCompleted();
									switch (completed) {
									case 1:
										uiHandler.removeMessages(7);
										uiHandler.sendEmptyMessage(7);
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Runs on the single-thread executor and reads the gift at selectedGiftIndex when it runs, not
	 * when queued. On success it deducts the cost from the cached account (100 gold and cost 30
	 * leave 70), saves the account, broadcasts the balance change and posts what 5. Every failure
	 * posts what 6.
	 */
	private class SendGiftThread extends Thread {

		@Override
		public void run() {
			super.run();
			DatGift gift = gifts.get(selectedGiftIndex);
			long needed = gift.getGiftId();
			final String response = ConnectUtil.getInstance().sendGift(friendId, needed, "");
			Message msg = uiHandler.obtainMessage();
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject json = new JSONObject(response);
					String code = json.optString("code");
					if (code.equals("0")) {
						msg.what = 5;
						msg.obj = gift;
						int cost = gift.getGiftCost();
						int currGold = account.getGoldBean() - cost;
						account.setGoldBean(currGold);
						ConnectUtil.getInstance().saveAccount(account);
						Intent intent = new Intent(ConnectUtil.balanceSucAction);
						MyApplication.getAppContext().sendBroadcast(intent);
					} else {
						msg.what = 6;
						String msgString = json.optString("msg");
						msg.obj = ConnectUtil.getErrorMessage(code, msgString);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 6;
					msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
				}
			} else {
				msg.what = 6;
				msg.obj = getString(R.string.if_net_error);
			}
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Pager over prebuilt gift pages. It works like the emoji pager: pages are their own keys and
	 * are added at index 0.
	 */
	class GiftPagerAdapter extends PagerAdapter {

		private List<View> pageViews;

		private GiftPagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews != null ? pageViews.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Builds one page of up to 10 gifts, backed by the full gift list and this page's index.
	 */
	private View createGiftPage(List<DatGift> allGifts, int index) {
		View giftItemView = View.inflate(this, R.layout.viewpager_giftdialog_gift, null);
		GridView giftGrid = (GridView) giftItemView.findViewById(R.id.gv_gifts);
		giftGrid.setAdapter(new GiftAdapter(giftGrid, allGifts, index));
		giftGrid.setNumColumns(giftColumns);
		return giftGrid;
	}

	/**
	 * Adapter for one gift page. startIndex is where the page begins in the full list, so cell
	 * positions can be compared with the global selectedGiftIndex.
	 */
	class GiftAdapter extends BaseAdapter {

		final ChatDetailActivity activity = ChatDetailActivity.this;
		private GridView gridView;
		List<DatGift> giftList;
		int startIndex;
		GradientDrawable selectedBg;

		private GiftAdapter(GridView gridView, List<DatGift> allGifts, int index) {
			this.gridView = gridView;
			// Example: page 2 starts at 20 and covers 20..min(30, size). subList returns a view of
			// allGifts, so that list must not change size while this adapter is in use.
			this.startIndex = index * (giftColumns * giftRows);
			this.giftList = allGifts.subList(startIndex, giftColumns * giftRows * (index + 1) > allGifts.size() ? allGifts.size()
					: giftColumns * giftRows * (index + 1));
			// All gift pages share one lazily created cache, which onDestroy releases.
			if (giftLoader == null) {
				giftLoader = AppUtil.createDiskCache();
			}
			// Faint translucent black fill for the selected cell.
			selectedBg = ImageUtils.createRoundRectDrawable(0x11000000, 0.0F);
		}

		@Override
		public int getCount() {
			return giftList.size();
		}

		@Override
		public Object getItem(int position) {
			return giftList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GiftHolder holder = null;
			if (convertView == null) {
				holder = new GiftHolder();
				convertView = View.inflate(ChatDetailActivity.this, R.layout.gridview_giftdialog, null);
				holder.giftImage = (ImageView) convertView.findViewById(R.id.iv_gift);
				holder.giftName = (TextView) convertView.findViewById(R.id.tv_gift);
				holder.giftPrice = (TextView) convertView.findViewById(R.id.tv_pay);
				convertView.setTag(holder);
			} else {
				holder = (GiftHolder) convertView.getTag();
			}
			DatGift gift = giftList.get(position);
			String name = PrefManager.getInstance().getString("usResdomain");
			// Gift images resolve against the "usResdomain" preference. The URL kept in the tag
			// stops a rebind from reloading the same image.
			String url = StringUtil.resolveUrl(gift.getGiftImageUrl(), name);
			String tagStr = (String) holder.giftImage.getTag();
			if (tagStr == null || tagStr != null && !tagStr.equals(url)) {
				ImageDownloader.getInstance().display(giftLoader, holder.giftImage, url, null);
				holder.giftImage.setTag(url);
			}
			holder.giftName.setText(gift.getGiftName());
			String priceString = getString(R.string.chatdetail_bean_num, gift.getGiftCost());
			holder.giftPrice.setText(priceString);
			// Only the selected gift's cell gets the highlight. Example: selection 23 on the page
			// starting at 20 highlights position 3, and every other cell's background is cleared.
			VersionCompat.setViewBackground(convertView, selectedGiftIndex - startIndex == position ? selectedBg : null);
			// GiftSelectListener receives this adapter and the position within the page.
			convertView.setOnClickListener(new GiftSelectListener(this, position));
			boolean higher = DisplayUtils.isHighDpi();
			holder.giftName.setTextSize(higher ? 10 : 12);
			holder.giftPrice.setTextSize(higher ? 9 : 11);
			return convertView;
		}

		class GiftHolder {
			ImageView giftImage;
			TextView giftName;
			TextView giftPrice;
		}
	}
}
