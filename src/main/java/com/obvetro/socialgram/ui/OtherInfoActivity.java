/*
 * Shows one user's profile screen. onCreate reads the target id, binds the IM service, registers a
 * high-priority match receiver and queues LoadInfoThread on a single-thread executor. Worker
 * threads call the server and pass results to UiHandler. Its load-success branch fills the header,
 * the square media banner, the moment preview and the parallel menuTypes/titles lists that drive
 * InfoAdapter's rows. Like, dislike and send checks share the same executor, so they run after any
 * pending load, one at a time in submission order. Lifecycle callbacks pause and resume the banner
 * video through the shared GSYVideoManager, and onDestroy releases the caches, the receiver and
 * the service binding.
 */
package com.obvetro.socialgram.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imageloader.cache.DiskCache;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.DatQA;
import com.obvetro.socialgram.model.DatUserInfo;
import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.model.IFReport;
import com.obvetro.socialgram.model.IFVideoIntro;
import com.obvetro.socialgram.model.SCMessage;
import com.obvetro.socialgram.model.ShareContent;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.service.IMService;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.utils.heartbeat.HeartBeatClient;
import com.obvetro.socialgram.widget.BothLikeDialog;
import com.obvetro.socialgram.widget.GiftDialog;
import com.obvetro.socialgram.widget.NestRecyclerView;
import com.obvetro.socialgram.widget.SexPickerPopup;
import com.obvetro.socialgram.widget.SharePopup;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.TwoLineHintDialog;
import com.obvetro.socialgram.widget.WarningDialog;
import com.obvetro.socialgram.widget.gsy.GSYVideoManager;
import com.obvetro.socialgram.widget.gsy.StandardGSYVideoPlayer;
import com.obvetro.socialgram.widget.tag.TagAdapter;
import com.obvetro.socialgram.widget.tag.TagCloudLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;

/**
 * Every clickable view wired in onCreate goes to the single onClick switch below. Comparing
 * myUserId with targetUserId decides the own-profile variants: a hidden menu and bottom bar, and
 * different hint texts.
 */
public class OtherInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Broadcast with extras iLike, likeMe and fid when the relationship is, or becomes, not
	 * mutual. onBackPressed sends it after a dislike, and load success sends it when the two users
	 * do not both like each other. The action string is the class name followed directly by the
	 * constant text.
	 */
	public static final String ACTION_RELATION_CHANGE = OtherInfoActivity.class.getName() + "ACTION_RELATION_CHANGE";
	/**
	 * Broadcast with extra fid after the target's nickname and avatar url were both saved and
	 * applied in the local database.
	 */
	public static final String ACTION_OTHER_INFO = OtherInfoActivity.class.getName() + ".OtherInfoActivity";
	/**
	 * Created in onCreate before any worker task is queued, because LoadInfoThread and the like
	 * and dislike threads obtain their Message from it.
	 */
	private UiHandler uiHandler;
	InfoAdapter infoAdapter;
	/**
	 * Single thread, so queued tasks run one at a time in submission order. The Thread subclasses
	 * below are only handed over as Runnables and are never started themselves.
	 */
	ExecutorService executor;
	/**
	 * Read from the "fid" extra. The value -1, which is also the default when the extra is
	 * missing, makes onCreate finish at once.
	 */
	public long targetUserId;
	long myUserId;
	/**
	 * Defaults to 2. When it is 0, a successful like or dislike leaves the screen at once through
	 * onBackPressed instead of showing a toast.
	 */
	private int launchType;
	/**
	 * Set by playVideoAt whenever it starts a new playback rather than resuming one. onDestroy
	 * then empties the manager's play tag.
	 */
	private boolean videoPausedByUser = false;
	/** like operation flag, -1=none 0=like 1=dislike */
	public int likeOperation = -1;

	/**
	 * Used for banner pictures, video thumbnails, moment thumbnails and the share-image cache
	 * lookup. Released in onDestroy.
	 */
	private DiskCache imageLoader;
	/**
	 * Loads the video-intro thumbnails. onCreate gives it one rounded drawable for both the
	 * loading and the failed state.
	 */
	private DiskCache avatarLoader;
	SpinningDialog loadingDialog;
	public DatUserInfo userInfo;
	/**
	 * Set from userInfo on each load success. It stays null until then, which makes onResume,
	 * onPause and playVideoAt do nothing.
	 */
	private ArrayList<IFMedia> mediaList;
	/**
	 * Only its first entry is read, by the share action, and only if imageLoader has that slimmed
	 * url cached. Otherwise the app logo is shared.
	 */
	private ArrayList<String> postImageUrls = new ArrayList<>();
	private ArrayList<String> unusedUrls = new ArrayList<>();
	/**
	 * The viewer's own video intros, filled by SendMessageThread or by a "vidintro" result extra.
	 * While it is null, tapping an intro slot on another profile first fetches the viewer's info.
	 */
	private ArrayList<IFVideoIntro> videoIntros;

	/** -1 not request, 0 false, 1 true */
	private int isCompleteState = -1;
	/**
	 * Registered on the application context in onCreate and unregistered there in onDestroy. It
	 * stays null when onCreate finishes early, so onDestroy skips it.
	 */
	private MessageReceiver messageReceiver;

	/**
	 * imService stays null until this connection delivers a binder. Until then, sendMessageByType
	 * saves messages to the database instead of sending them.
	 */
	private ServiceConnection imServiceConnection = new OtherInfoIMServiceConnection(this);
	IMService.IMBinder imService;
	/** True while the bindService call from onCreate holds a binding. */
	private boolean imBound;

	/**
	 * The order matters. The handler, executor, caches and loading dialog are created before the
	 * fid check, so onDestroy's unconditional avatarLoader.release works even when onCreate
	 * finishes early. The binding and the receiver are only set up for a valid target.
	 */
	@Override
	@TargetApi(21)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherinfo);
		uiHandler = new UiHandler(this);
		executor = Executors.newSingleThreadExecutor();
		imageLoader = AppUtil.createDiskCache();
		loadingDialog = new SpinningDialog(OtherInfoActivity.this, ColorUtils.getProbeLineColor(), true, true);
		avatarLoader = AppUtil.createDiskCache();
		GradientDrawable drawable = ImageUtils.createRoundedColorDrawable(-1580575, null);
		avatarLoader.setLoadingDrawable(drawable);
		avatarLoader.setFailedDrawable(drawable);
		Intent intent = getIntent();
		targetUserId = intent.getLongExtra("fid", -1);
		if (targetUserId == -1) {
			finish();
			return;
		}
		launchType = intent.getIntExtra("launchType", 2);

		// Read from the "userId" preference. When it equals targetUserId, the screen shows the
		// viewer's own profile.
		myUserId = PrefManager.getInstance().getLong("userId");

		Intent imIntent = new Intent(OtherInfoActivity.this, IMService.class);
		// Bound on the application context. onDestroy unbinds whenever bindService succeeded.
		imBound = getApplicationContext().bindService(imIntent, imServiceConnection, Context.BIND_AUTO_CREATE);

		// 注册广播
		messageReceiver = new MessageReceiver();
		// Priority 1000 puts this receiver ahead of lower-priority receivers of the ordered
		// broadcast. That is what lets MessageReceiver's abortBroadcast keep the match event from
		// them.
		IntentFilter messageFilter = new IntentFilter(HeartBeatClient.ACTION_MATCH_SUCCESS);
		messageFilter.setPriority(1000);
		getApplicationContext().registerReceiver(messageReceiver, messageFilter);

		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		rlBack.setOnClickListener(this);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		// Both states use the same back image, with a transparent fill for normal and pressed.
		ivBack.setImageDrawable(ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0x00ffffff,
				R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed));

		RelativeLayout rlMore = (RelativeLayout) findViewById(R.id.rl_more);
		rlMore.setOnClickListener(this);
		if (myUserId == targetUserId) {
			rlMore.setVisibility(View.GONE);
		} else {
			rlMore.setVisibility(View.VISIBLE);
		}

		tvTitle = (TextView) findViewById(R.id.tv_title);
		vpPics = (ViewPager) findViewById(R.id.vp_pics);
		llRemind = (LinearLayout) findViewById(R.id.ll_remind);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvSexAndAge = (TextView) findViewById(R.id.tv_sexAndAge);
		tvTitleBadge = (TextView) findViewById(R.id.tv_chenghao);
		tvSign = (TextView) findViewById(R.id.tv_sign);
		// Shows the sign template with an empty value until the profile arrives. Load success then
		// fills it or hides the view.
		tvSign.setText(getString(R.string.otherinfo_df_sign, ""));
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvDistance = (TextView) findViewById(R.id.tv_distance);
		tvOnlineTime = (TextView) findViewById(R.id.tv_onlineTime);

		ImageView ivShare = (ImageView) findViewById(R.id.iv_share);
		ivShare.setOnClickListener(this);
		tvVoice = (TextView) findViewById(R.id.tv_voice);
		// Hidden until showVoiceGreeting decides from the loaded url and duration.
		tvVoice.setVisibility(View.GONE);
		RelativeLayout rlMoment = (RelativeLayout) findViewById(R.id.rl_moment);
		rlMoment.setOnClickListener(this);
		TextView tvMoment = (TextView) findViewById(R.id.tv_moment);
		tvMomentCount = (TextView) findViewById(R.id.tv_momentCount);
		tvMomentCount.setText("");

		ivPostSingle = (ImageView) findViewById(R.id.iv_post);
		ivPost1 = (ImageView) findViewById(R.id.iv_post1);
		ivPost2 = (ImageView) findViewById(R.id.iv_post2);
		ivPost3 = (ImageView) findViewById(R.id.iv_post3);
		ivPost4 = (ImageView) findViewById(R.id.iv_post4);
		llPost1 = (LinearLayout) findViewById(R.id.ll_post1);
		llPost2 = (LinearLayout) findViewById(R.id.ll_post2);

		llLastMoment = (LinearLayout) findViewById(R.id.ll_lastMoment);
		tvLastMomentContent = (TextView) findViewById(R.id.tv_lastMomentContent);
		tvInvitePost = (TextView) findViewById(R.id.tv_invitePost);
		// The viewer's own profile gets the go-publish text; other profiles get the
		// remind-to-publish text.
		if (targetUserId == myUserId) {
			tvInvitePost.setText(R.string.otherinfo_remind_gopublish);
		} else {
			tvInvitePost.setText(getString(R.string.otherinfo_remind_publish));
		}
		tvLastMomentTime = (TextView) findViewById(R.id.tv_lastMomentTime);

		ImageView ivNext = (ImageView) findViewById(R.id.iv_next);
		ivNext.setImageDrawable(ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0x00ffffff,
				R.drawable.sysmsg_next, R.drawable.sysmsg_next, android.R.attr.state_pressed));

		nestedRecyclerView = (NestRecyclerView) findViewById(R.id.nestedRCV);
		// The decoration asks infoAdapter for each row's type, so it depends on the adapter that
		// load success attaches later.
		SpaceItemDecoration spaceDecoration = new SpaceItemDecoration();
		nestedRecyclerView.addItemDecoration(spaceDecoration);

		// On API 21 and above, nested scrolling is turned off so the list moves with the enclosing
		// page instead of scrolling on its own.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			nestedRecyclerView.setNestedScrollingEnabled(false);
		}
		nestedRecyclerView.setHasFixedSize(true);
		nestedRecyclerView.setLayoutManager(new LinearLayoutManager(OtherInfoActivity.this));

		ivComment = findViewById(R.id.iv_comment);
		ivGift = (ImageView) findViewById(R.id.iv_gift);
		ivLike = (ImageView) findViewById(R.id.iv_like);
		ivDislike = (ImageView) findViewById(R.id.iv_dislike);
		ivComment.setOnClickListener(this);
		ivGift.setOnClickListener(this);
		ivLike.setOnClickListener(this);
		ivDislike.setOnClickListener(this);

		LinearLayout llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		// The bottom bar with comment, gift, like and dislike is only shown on other users'
		// profiles.
		if (targetUserId == myUserId) {
			llBottom.setVisibility(View.GONE);
		} else {
			llBottom.setVisibility(View.VISIBLE);
		}

		// The LoadInfoThread constructor shows loadingDialog here on the UI thread. The fetch
		// itself runs on the executor and its result reaches UiHandler.
		LoadInfoThread loadInfoThread = new LoadInfoThread();
		executor.execute(loadInfoThread);

		// 控件字号
		boolean isHighDpi = DisplayUtils.isHighDpi();
		// getDimension returns pixels, so the title uses COMPLEX_UNIT_PX. The other setTextSize
		// calls below pass sp values chosen by the high-density flag.
		float smallSize = getResources().getDimension(R.dimen.title_small);
		float largeSize = getResources().getDimension(R.dimen.title_large);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHighDpi ? smallSize : largeSize);
		tvName.setTextSize(isHighDpi ? 14 : 16);
		tvSexAndAge.setTextSize(isHighDpi ? 11.5f : 13.5f);
		tvTitleBadge.setTextSize(isHighDpi ? 11.5f : 13.5f);
		tvSign.setTextSize(isHighDpi ? 13 : 15);
		tvDistance.setTextSize(isHighDpi ? 12.5f : 14.5f);
		tvCity.setTextSize(isHighDpi ? 12.5f : 14.5f);
		tvOnlineTime.setTextSize(isHighDpi ? 12.5f : 14.5f);
		tvMoment.setTextSize(isHighDpi ? 13 : 15);
		tvMomentCount.setTextSize(isHighDpi ? 18 : 20);
		tvLastMomentContent.setTextSize(isHighDpi ? 12.5f : 14.5f);
		tvLastMomentTime.setTextSize(isHighDpi ? 12.5f : 14.5f);
		tvInvitePost.setTextSize(isHighDpi ? 12 : 14);
	}

	/**
	 * Title rows get no offset. The nature-match and common-interest rows get a 15dp top gap, and
	 * every other row gets a 1px bottom gap that shows as a divider.
	 */
	public class SpaceItemDecoration extends RecyclerView.ItemDecoration{
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int position = parent.getChildAdapterPosition(view);
			if(infoAdapter.getItemViewType(position) != InfoAdapter.ITEM_TYPE_TITLE){
				ArrayList<Integer> menuTypes = infoAdapter.getMenuTypes();
				if(infoAdapter.getItemViewType(position) == InfoAdapter.ITEM_TYPE_MENU_NATURE_MATCH
						|| menuTypes.get(position) == R.string.otherinfo_menu_common_interest){
					outRect.set(0, DisplayUtils.dpToPx(15), 0, 0);
				}else{
					outRect.set(0, 0, 0, 1);
				}
			}
		}
	}

	/**
	 * 语音问候
	 *
	 * @param voiceUrl
	 *            语音地址
	 * @param duration
	 *            语音时长，单位（秒）
	 */
	public void showVoiceGreeting(final String voiceUrl, final int duration) {
		// An empty url or a duration of 0 or less is handled here. On the viewer's own profile a
		// placeholder bubble reading 0" is shown, and its click goes to VoiceWarningClickListener;
		// on other profiles the bubble is hidden. Otherwise the real duration is shown and the
		// audio is downloaded.
		if (TextUtils.isEmpty(voiceUrl) || duration <= 0) {
			if(targetUserId == myUserId){
				// 本地定义默认描述和语音
				tvVoice.setVisibility(View.VISIBLE);
				boolean isHighDpi = DisplayUtils.isHighDpi();
				tvVoice.setTextSize(isHighDpi ? 13 : 15);
				GradientDrawable roundBackgroundDrawable = ImageUtils.createRoundRectDrawable(-2039584,
						DisplayUtils.dpToPx(3));
				VersionCompat.setViewBackground(tvVoice, roundBackgroundDrawable);

				// The icon is 9x11.7dp on high-density screens and 12x15.7dp otherwise, converted
				// to pixels. setBounds is needed because setCompoundDrawables uses the drawable's
				// bounds as given.
				final int iconWidth = DisplayUtils.dpToPx(isHighDpi ? 9 : 12);
				final int iconHeight = DisplayUtils.dpToPx(isHighDpi ? 11.7f : 15.7f);
				tvVoice.setText("0\"");
				Drawable playIcon = VersionCompat.getDrawable2(R.drawable.chatdetail_playself);
				playIcon.setBounds(0, 0, iconWidth, iconHeight);
				tvVoice.setCompoundDrawables(null, null, playIcon, null);

				tvVoice.setOnClickListener(new VoiceWarningClickListener(this));
			}else{
				tvVoice.setVisibility(View.GONE);
			}
		} else {
			tvVoice.setVisibility(View.VISIBLE);
			boolean isHighDpi = DisplayUtils.isHighDpi();
			tvVoice.setTextSize(isHighDpi ? 13 : 15);
			GradientDrawable roundBackgroundDrawable = ImageUtils.createRoundRectDrawable(-2039584,
					DisplayUtils.dpToPx(3));
			VersionCompat.setViewBackground(tvVoice, roundBackgroundDrawable);

			final int iconWidth = DisplayUtils.dpToPx(isHighDpi ? 9 : 12);
			final int iconHeight = DisplayUtils.dpToPx(isHighDpi ? 11.7f : 15.7f);
			// The duration in seconds followed by a double quote; for example, 7 gives 7".
			tvVoice.setText(duration + "\"");
			String url = voiceUrl;
			// 语音文件的本地缓存路径
			final String fileName = FileUtil.getCacheFile("media", url, String.valueOf(0), true).getAbsolutePath();
			Drawable playIcon = VersionCompat.getDrawable2(R.drawable.chatdetail_playself);
			playIcon.setBounds(0, 0, iconWidth, iconHeight);
			tvVoice.setCompoundDrawables(null, null, playIcon, null);

			// The download writes to that path. AudioDownloadListener receives the activity and
			// the icon size.
			ImageDownloader.getInstance().download(fileName, url, true, false,
					new AudioDownloadListener(this, iconWidth, iconHeight));
		}
	}

	/**
	 * Builds one page per media item in bannerViews, replacing the pages of an earlier load, then
	 * attaches the pager and one indicator dot per page. Type 1 is a still image; any other type is
	 * handled as a video.
	 */
	public void setupMediaBanner(ArrayList<IFMedia> mediaList) {
		// Clearing first makes a reload (request code 5 or 6) rebuild the pages instead of
		// appending them to the old ones.
		bannerViews.clear();
		for (int i = 0; i < mediaList.size(); i++) {
			// The holder is stored as the page's tag, so pauseVideoAt and playVideoAt can find the
			// player and buttons by page index.
			MediaHolder holder = new MediaHolder();
			View bannerView = View.inflate(this, R.layout.viewpager_otherinfo_banner, null);
			holder.player = (StandardGSYVideoPlayer) bannerView.findViewById(R.id.gsyVideoPlayer);
			holder.rlPlay = (RelativeLayout) bannerView.findViewById(R.id.rl_play);
			holder.rlMute = (RelativeLayout) bannerView.findViewById(R.id.rl_mute);
			// A selected rlPlay means paused: pauseVideoAt sets it and playVideoAt clears it. Both
			// buttons start unselected.
			holder.rlPlay.setSelected(false);
			holder.rlMute.setSelected(false);

			ImageView ivPlay = (ImageView) bannerView.findViewById(R.id.iv_play);
			ImageView ivMute = (ImageView) bannerView.findViewById(R.id.iv_mute);
			ivPlay.setImageDrawable(ImageUtils.createImageStateDrawable(Color.TRANSPARENT, Color.TRANSPARENT,
					R.drawable.otherinfo_pause, R.drawable.otherinfo_play, android.R.attr.state_selected));
			ivMute.setImageDrawable(ImageUtils.createImageStateDrawable(Color.TRANSPARENT, Color.TRANSPARENT,
					R.drawable.otherinfo_speaker, R.drawable.otherinfo_mute, android.R.attr.state_selected));

			holder.rlPlay.setOnClickListener(new ItemSelectClickListener(this, holder, i));

			holder.rlMute.setOnClickListener(new ItemToggleClickListener(this, holder));

			ImageView ivPic = (ImageView) bannerView.findViewById(R.id.iv_pic);

			final IFMedia media = mediaList.get(i);
			// The slimmed image url is the picture for type 1 and the video thumbnail otherwise.
			String thumbUrl = StringUtil.buildSlimUrl(media.getImageUrl());

			switch (media.getMediaType()) {
				case 1:
					holder.player.setVisibility(View.INVISIBLE);
					holder.rlPlay.setVisibility(View.GONE);
					holder.rlMute.setVisibility(View.GONE);
					ivPic.setVisibility(View.VISIBLE);

					ImageDownloader.getInstance().display(imageLoader, ivPic, thumbUrl, null);
					break;
				default:
					holder.player.setVisibility(View.VISIBLE);
					holder.rlPlay.setVisibility(View.VISIBLE);
					holder.rlMute.setVisibility(View.GONE);
					ivPic.setVisibility(View.GONE);
					String videoUrl = media.getVideoUrl();
					// Video urls are resolved against the "userResdomain" preference. playVideoAt
					// resolves them the same way, so its comparison with the play tag can match.
					videoUrl = StringUtil.resolveUrl(videoUrl, PrefManager.getInstance().getString("userResdomain"));

					ImageView imageView = new ImageView(this);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageDownloader.getInstance().display(imageLoader, imageView, thumbUrl, null);
					if (imageView.getParent() != null) {
						ViewGroup parent = (ViewGroup) imageView.getParent();
						parent.removeView(imageView);
					}
					holder.player.setThumbImageView(imageView, -1, -1);
					holder.player.setFillWidth(true);
					holder.player.setUp(videoUrl, true, (File) null, "这是title");
					// playVideoAt compares the manager's play tag with this resolved url to decide
					// between resuming and starting fresh.
					holder.player.setPlayTag(videoUrl);
					holder.player.setLooping(true);
					holder.player.setPlayPosition(0);
					holder.player.setStandardVideoAllCallBack(new BackPressVideoListener(this));
					// Only a video on the first page starts automatically, through playWithWifi.
					if (i == 0) {
						holder.player.playWithWifi();
					}
					break;
			}
			bannerView.setOnClickListener(new BackClickListener(this));
			bannerView.setTag(holder);
			bannerViews.add(bannerView);
		}
		// The pager is made square: its height is set to the screen width.
		int screenWidth = DisplayUtils.getScreenWidth();
		ViewGroup.LayoutParams params = vpPics.getLayoutParams();
		params.height = screenWidth;
		vpPics.setLayoutParams(params);
		PhotoPagerAdapter adapter = new PhotoPagerAdapter();
		vpPics.setAdapter(adapter);
		// Clearing keeps a reload from stacking a second MediaPageChangeListener on the pager.
		vpPics.clearOnPageChangeListeners();
		vpPics.addOnPageChangeListener(new MediaPageChangeListener(this, mediaList));
		llRemind.removeAllViews();
		// One 7dp indicator dot per page. Dots after the first get an 18dp left margin when there
		// are at most 3 pages and 7dp otherwise; for example, 4 pages give margins of 0, 7, 7 and
		// 7dp.
		for (int i = 0; i < bannerViews.size(); i++) {
			StateListDrawable remindDot = ImageUtils.createCircleStrokeToFillState(DisplayUtils.dpToPx(1), 0xffffffff,
					android.R.attr.state_selected);
			ImageView dot = new ImageView(this);
			VersionCompat.setViewBackground(dot, remindDot);
			llRemind.addView(dot);

			// The LinearLayout params only exist after addView, which is why the dot is added
			// before they are read and edited.
			LinearLayout.LayoutParams dotParams = (LinearLayout.LayoutParams) dot.getLayoutParams();
			dotParams.width = DisplayUtils.dpToPx(7);
			dotParams.height = DisplayUtils.dpToPx(7);
			if (i != 0) {
				if (bannerViews.size() <= 3) {
					dotParams.leftMargin = DisplayUtils.dpToPx(18);
				} else {
					dotParams.leftMargin = DisplayUtils.dpToPx(7);
				}
			} else {
				dotParams.leftMargin = DisplayUtils.dpToPx(0);
			}
		}
		// With no media there is no first dot, hence the null check.
		View firstDot = llRemind.getChildAt(0);
		if (firstDot != null) {
			firstDot.setSelected(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back:
				onBackPressed();
				break;
			case R.id.rl_more:
				// The popup entries are string resource ids. A like or dislike entry appears only
				// once userInfo is loaded, dislike when getIsLike is 1. Report, block and cancel
				// follow, plus audit for special users, and UserActionMenuListener handles the
				// choice.
				List<Integer> items = new ArrayList<>();
				if (userInfo != null) {
					if (userInfo.getIsLike() == 1) {
						items.add(R.string.sexpopup_dislike_ta);
					} else {
						items.add(R.string.sexpopup_like_ta);
					}
				}
				items.add(R.string.sexpopup_report);
				items.add(R.string.sexpopup_pullblack);
				items.add(R.string.sexpopup_cancel);
				if(StringUtil.isSpecialUser()){
					items.add(R.string.sexpopup_audit);
				}
				SexPickerPopup pickerPopup = new SexPickerPopup(this, items);
				pickerPopup.show(v);
				pickerPopup.setListener(new UserActionMenuListener(this));
				break;
			case R.id.iv_dislike:
				// Like and dislike run on the executor, so a tap during the initial load waits
				// until LoadInfoThread has finished.
				DislikeThread dislikeThread = new DislikeThread();
				executor.execute(dislikeThread);
				break;
			case R.id.iv_comment:
				// Type 0 is the plain chat request. checkAndSendMessage decides whether chatting
				// is allowed.
				checkAndSendMessage(0, "");
				break;
			case R.id.iv_gift:
				if(userInfo != null){
					String name = userInfo.getNickname();
					String photoUrl = userInfo.getUserImageUrl();
					GiftDialog giftDialog = new GiftDialog(this, targetUserId,name, photoUrl);
					giftDialog.show();
					giftDialog.setOnGiftSentListener(new OtherInfoGiftListener(this));
				}else{
					ToastUtils.showWarning(getString(R.string.customtoast_loading));
				}
				break;
			case R.id.iv_like:
				LikeThread likeThread = new LikeThread();
				executor.execute(likeThread);
				break;
			case R.id.iv_share:
				if(userInfo == null){
					ToastUtils.showWarning(getString(R.string.customtoast_loading));
				}else{
					// The templates come from parseParams and may be missing or null. Each lookup
					// below therefore falls back to a string resource.
					HashMap<String, String> shareStrMap = BaseService.parseParams("");
					ShareContent content = new ShareContent();

					long myId = PrefManager.getInstance().getLong("userId");
					// The share link is formatted from the viewer's id and the target's id.
					String shareUrl = String.format(ConnectUtil.shareRecommendUrl, String.valueOf(myId), String.valueOf(targetUserId));
					content.setOriginTitleUrl(shareUrl);
					content.setSiteUrl(shareUrl);
					content.setTitleUrl(shareUrl);

					boolean hasImage = false;
					if(postImageUrls.size() > 0){
						String url = postImageUrls.get(0);
						url = StringUtil.buildSlimUrl(url);
						File cacheFile = imageLoader.getCachedFile(url);
						if(cacheFile != null){
							content.setImagePath(cacheFile.getAbsolutePath());
							hasImage = true;
						}
					}
					if (!hasImage) {
						// The logo is written to a fixed cache file once and reused while that
						// file exists and is not empty.
						Bitmap icon = ImageUtils.decodeResourceScaled(R.drawable.logo, 1);
						String fileName = FileUtil.getCacheFile("media", "share", "png", false).getAbsolutePath();
						File file = new File(fileName);
						if(file == null || !file.exists() || file.length() <= 0){
							FileUtil.saveBitmap(Bitmap.CompressFormat.PNG, icon, fileName);
						}
						content.setImagePath(fileName);
					}

					String shareText = "";
					if(shareStrMap != null && shareStrMap.containsKey("SHARE_RECOMMEND_SOMEONE_CONTENT")){
						String textFormat = shareStrMap.get("SHARE_RECOMMEND_SOMEONE_CONTENT");
						// Sex 2 selects the female wording and any other value the male wording.
						// The template is filled with that word, the nickname, the picture title,
						// an empty address and the like-me count.
						String sex = getString(userInfo.getSex() == 2 ? R.string.sharepopup_share_female : R.string.sharepopup_share_male);
						String nickname = userInfo.getNickname();
						int likeMe = userInfo.getLikeMeCount();
						String title = getString(R.string.sharepopup_posttitle_pic);
						String address = "";
						shareText = StringUtil.fillPlaceholders(textFormat, sex, nickname, title, address, likeMe);
					}
					// Used when there is no template or it yields empty text. The sex word is
					// passed twice, then the nickname.
					if(TextUtils.isEmpty(shareText)){
						String name = userInfo.getNickname();
						String sex = getString(userInfo.getSex() == 2 ? R.string.sharepopup_share_female : R.string.sharepopup_share_male);
						shareText = getString(R.string.sharepopup_when_someone, sex, sex, name);
					}
					content.setText(shareText);
					content.setSite(getString(R.string.app_name));
					String title = "";
					// Filled the same way as the text, from the "SHARE_COMMON_TITLE" template,
					// with the app-name title as fallback.
					if(shareStrMap != null && shareStrMap.containsKey("SHARE_COMMON_TITLE")){
						String textFormat = shareStrMap.get("SHARE_COMMON_TITLE");
						String sex = getString(userInfo.getSex() == 2 ? R.string.sharepopup_share_female : R.string.sharepopup_share_male);
						String nickname = userInfo.getNickname();
						int likeMe = userInfo.getLikeMeCount();
						String type = getString(R.string.sharepopup_posttitle_pic);
						String locationn = "";
						title = StringUtil.fillPlaceholders(textFormat, sex, nickname, type, locationn, likeMe);
					}
					if(TextUtils.isEmpty(title)){
						title = getString(R.string.sharepopup_sharetitle, getString(R.string.app_name));
					}
					content.setTitle(title);

					SharePopup sharePopup = new SharePopup(this, 1, content);
					sharePopup.setCallback(new OtherInfoEventListener(this));
					sharePopup.show(v);
				}
				break;
			case R.id.rl_moment:
				if (userInfo == null) {
					ToastUtils.showWarning(getString(R.string.customtoast_loading));
				} else {
					// PostListActivity receives the counts, avatar, nickname, sex and vip flag
					// already loaded here, so userInfo must be present.
					Intent momentIntent = new Intent(this, PostListActivity.class);
					momentIntent.putExtra("fid", targetUserId);
					momentIntent.putExtra("liketa", userInfo.getLikeMeCount());
					momentIntent.putExtra("talike", userInfo.getMyLikeCount());
					momentIntent.putExtra("head", userInfo.getUserImageUrl());
					momentIntent.putExtra("nick", userInfo.getNickname());
					momentIntent.putExtra("sex", userInfo.getSex());
					momentIntent.putExtra("isvip", userInfo.getIsVip());
					startActivity(momentIntent);
					overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
				}
				break;
		}
	}

	/**
	 * Checks run in order: a mutual like sends at once, then a ban on strangers shows a toast,
	 * then a vip viewer or an existing message history sends. Otherwise the viewer's profile
	 * completeness decides. The order matters: like=1, likeMe=1 and forbid=1 still sends, while
	 * like=1, likeMe=0 and forbid=1 is refused.
	 */
	void checkAndSendMessage(int msgType, String im) {
		if (userInfo != null) {
			int like = userInfo.getIsLike();
			int likeMe = userInfo.getIsLikeMe();
			int forbid = userInfo.getForbidStrangeSendMsg();
			DatAccount myAccount = ConnectUtil.getInstance().loadAccount();

			if (like == 1 && likeMe == like) {
				// 互相喜欢
				sendMessageByType(msgType, im);
			} else if (forbid == 1) {
				// 禁止陌生人发送聊天
				ToastUtils.showWarning(getString(R.string.otherinfo_forbidstrange_hint));
			} else if (myAccount != null && myAccount.getIsVip() == 1) {
				// vip
				sendMessageByType(msgType, im);
			} else if (new DBAdapter(this).hasMessagesWithFriend(targetUserId)) {
				// 有历史消息
				sendMessageByType(msgType, im);
			} else {
				// Completeness is not known yet. SendMessageThread first fetches the viewer's own
				// info and carries the type and text along.
				if (isCompleteState == -1) {
					SendMessageThread sendMessageThread = new SendMessageThread(msgType, im);
					executor.execute(sendMessageThread);
				} else {
					checkCompleteAndSend(msgType, im);
				}
			}
		} else {
			ToastUtils.showWarning(getString(R.string.otherinfo_getotherinfoerror_hint));
		}
	}

	/**
	 * State 0 shows a hint dialog whose texts depend on the type: invite hints for 1 and 2, chat
	 * hints for 0, and none set for 3. EditInfoActionListener gets the type and text. Any other
	 * state sends directly.
	 */
	final void checkCompleteAndSend(final int msgType, final String im) {
		if (isCompleteState == 0) {
			TwoLineHintDialog dialog = new TwoLineHintDialog(this, 0);
			if (msgType == 1 || msgType == 2) {
				dialog.setHints(getString(R.string.msg_not_invite_hint1), getString(R.string.msg_not_invite_hint2));
			} else if (msgType == 0) {
				dialog.setHints(getString(R.string.msg_not_chat_hint1), getString(R.string.msg_not_chat_hint2));
			}
			dialog.show();
			dialog.setCallback(new EditInfoActionListener(this, msgType, im));
		} else {
			sendMessageByType(msgType, im);
		}
	}

	/**
	 * Type 0 opens ChatDetailActivity for the target. Types 1, 2 and 3 build an SCMessage of kind
	 * "2" to the target with a hint text, send it through imService when bound and otherwise save
	 * it to the database, then show the same toast. Other types do nothing. userInfo must be
	 * loaded.
	 */
	private void sendMessageByType(final int msgType, final String im) {
		if (msgType == 0) {
			Intent chatDetailIntent = new Intent(this, ChatDetailActivity.class);
			chatDetailIntent.putExtra(ChatDetailActivity.friendIdKey, targetUserId);
			chatDetailIntent.putExtra(ChatDetailActivity.friendNickKey, userInfo.getNickname());
			chatDetailIntent.putExtra(ChatDetailActivity.friendUrlKey, userInfo.getUserImageUrl());
			startActivity(chatDetailIntent);
		} else if (msgType == 1) {
			String addition = getString(R.string.otherinfo_nature_test_hint);
			SCMessage message = new SCMessage("2", targetUserId, userInfo.getUserImageUrl(),
					userInfo.getNickname(), addition);
			if (imService != null) {
				imService.sendMessage(message);
			} else {
				new DBAdapter(this).saveMessage(message);
			}
			ToastUtils.showWarning(getString(R.string.otherinfo_nature_test_sent));
		} else if (msgType == 2) {
			String hint = getString(R.string.otherinfo_post_hint);
			SCMessage message = new SCMessage("2", targetUserId, userInfo.getUserImageUrl(),
					userInfo.getNickname(), hint);
			if (imService != null) {
				imService.sendMessage(message);
			} else {
				new DBAdapter(this).saveMessage(message);
			}
			ToastUtils.showWarning(getString(R.string.otherinfo_nature_test_sent));
		} else if (msgType == 3) {
			// Type 3 sends the given text or, when it is empty, a default hint naming the first
			// intro slot.
			String hint;
			if (TextUtils.isEmpty(im)) {
				hint = getString(R.string.otherinfo_vidintro_hint, getString(R.string.editinfo_vid_introduce_one));
			} else {
				hint = im;
			}
			SCMessage message = new SCMessage("2", targetUserId, userInfo.getUserImageUrl(),
					userInfo.getNickname(), hint);
			if (imService != null) {
				imService.sendMessage(message);
			} else {
				new DBAdapter(this).saveMessage(message);
			}
			ToastUtils.showWarning(getString(R.string.otherinfo_nature_test_sent));
		}
	}

	/**
	 * Request codes 0 to 4 return a completeness flag, the viewer's intros and a message text.
	 * Code 0 continues a chat (type 0), 4 sends type 1, 1 sends type 2, and 2 and 3 refresh the
	 * intro grid. Code 5 reloads the profile, and code 6 hands a returned DatUserInfo straight to
	 * the load-success branch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				if (resultCode == RESULT_OK && data != null) {
					// A missing "isComplete" extra keeps the current state.
					isCompleteState = data.getIntExtra("isComplete", isCompleteState);
					// A missing "vidintro" extra sets videoIntros to null, so the next intro tap
					// on another profile fetches the viewer's info again.
					videoIntros = (ArrayList<IFVideoIntro>) data.getSerializableExtra("vidintro");
					String im = data.getStringExtra("immsg");
					if (requestCode == 0) {
						checkCompleteAndSend(0, im);
					} else if (requestCode == 4) {
						checkCompleteAndSend(1, im);
					} else if (requestCode == 1) {
						checkCompleteAndSend(2, im);
					}else if((requestCode == 3 || requestCode == 2)
							&& infoAdapter != null){
						infoAdapter.getVideoIntroAdapter().refreshVideoIntros();
					}
				}
				break;
			case 5:
				LoadInfoThread loadInfoThread = new LoadInfoThread();
				executor.execute(loadInfoThread);
				break;
			case 6:
				if (resultCode == RESULT_OK && data != null) {
					DatUserInfo amUserInfo = (DatUserInfo) data.getSerializableExtra("userinfo");
					if (amUserInfo != null) {
						// Shown here because the load-success branch starts by dismissing it.
						loadingDialog.show();
						Message msg = uiHandler.obtainMessage();
						msg.what = UiHandler.MSG_LOAD_SUCCESS;
						msg.obj = amUserInfo;
						uiHandler.sendMessage(msg);
					}
				}
				break;
		}
	}

	/**
	 * After a dislike (likeOperation 1), the local friend row is deleted and a relation change
	 * with iLike 0 is broadcast. In every case the launching intent is returned with the
	 * "likeOperation" extra (-1, 0 or 1), and the screen closes without a transition animation.
	 */
	@Override
	public void onBackPressed() {
		if (likeOperation == 1) {
			// 删除好友列表中与该用户相关的好友关系
			new DBAdapter(this).deleteFriend(String.valueOf(targetUserId));

			// 发送好友、消息列表更新广播
			Intent dislikeIntent = new Intent(ACTION_RELATION_CHANGE);
			dislikeIntent.putExtra("iLike", 0);
			dislikeIntent.putExtra("likeMe", userInfo.getIsLikeMe());
			dislikeIntent.putExtra("fid", targetUserId);
			sendBroadcast(dislikeIntent);
		}

		Intent intent = getIntent();
		intent.putExtra("likeOperation", likeOperation);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaList != null) {
			int curPosition = vpPics.getCurrentItem();
			if (curPosition <= mediaList.size() - 1) {
				IFMedia media = mediaList.get(curPosition);
				if (media.getMediaType() == 2) {
					playVideoAt(curPosition);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaList != null) {
			int curPosition = vpPics.getCurrentItem();
			if (curPosition <= mediaList.size() - 1) {
				IFMedia media = mediaList.get(curPosition);
				if (media.getMediaType() == 2) {
					GSYVideoManager.onPause();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoPausedByUser) {
			GSYVideoManager.instance().setPlayTag("");
		}

		if (imageLoader != null) {
			imageLoader.release();
		}
		if(messageReceiver != null){
			getApplicationContext().unregisterReceiver(messageReceiver);
			messageReceiver = null;
		}
		if(imBound){
			getApplicationContext().unbindService(imServiceConnection);
			imBound = false;
			imService = null;
		}
		avatarLoader.release();
	}

	// pauses the banner video at the given position if it is playing
	void pauseVideoAt(int position) {
		// The page is shown as paused even when nothing is playing. onVideoPause is only called
		// when the shared manager has a player and it is playing.
		MediaHolder holder = (MediaHolder) bannerViews.get(position).getTag();
		holder.rlPlay.setSelected(true);
		AbstractMediaPlayer mediaPlayer = GSYVideoManager.instance().getMediaPlayer();
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				holder.player.onVideoPause();
			}
		}
	}

	// resumes the banner video at the given position, or starts it if another one is loaded
	void playVideoAt(int position) {
		// If the shared player already holds this resolved url, it is resumed when not playing.
		// Otherwise this page's player starts fresh through playWithWifi and videoPausedByUser is
		// set. For example, a paused tag equal to page 2's url resumes, while a tag holding page
		// 0's url makes page 2 start over.
		if (mediaList != null && position <= mediaList.size() - 1) {
			IFMedia media = mediaList.get(position);
			if (media.getMediaType() == 2) {
				MediaHolder holder = (MediaHolder) bannerViews.get(position).getTag();
				String videoUrl = media.getVideoUrl();
				videoUrl = StringUtil.resolveUrl(videoUrl, PrefManager.getInstance().getString("userResdomain"));

				holder.rlPlay.setSelected(false);
				AbstractMediaPlayer mediaPlayer = GSYVideoManager.instance().getMediaPlayer();
				boolean changed = false;
				if (mediaPlayer != null) {
					if (videoUrl.equals(GSYVideoManager.instance().getPlayTag())) {
						changed = true;
						if (!mediaPlayer.isPlaying()) {
							GSYVideoManager.onResume();
						}
					}
				}
				if (!changed) {
					videoPausedByUser = true;
					holder.player.playWithWifi();
				}
			}
		}
	}

	/**
	 * Static with a weak reference, so queued messages do not keep a finished activity alive. Each
	 * message is dropped once VersionCompat reports the activity destroyed.
	 */
	static class UiHandler extends Handler {
		private WeakReference<OtherInfoActivity> activityRef;
		/**
		 * The MSG_LOAD codes come from LoadInfoThread (and request code 6), the MSG_LIKE codes
		 * from LikeThread and the MSG_LOAD_AME_MENU_BLOCK codes from DislikeThread. obj is a
		 * DatUserInfo on load success, the response code on like or dislike success, and an error
		 * text on failure.
		 */
		public static final int MSG_LOAD_SUCCESS = 0;
		public static final int MSG_LOAD_FAIL = 1;
		public static final int MSG_LIKE_SUCCESS = 2;
		public static final int MSG_LIKE_FAIL = 3;
		public static final int MSG_LOAD_AME_MENU_BLOCK_SUCCESS = 4;
		public static final int MSG_LOAD_AME_MENU_BLOCK_FAIL = 5;

		private UiHandler(OtherInfoActivity activity) {
			activityRef = new WeakReference<OtherInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final OtherInfoActivity activity = activityRef.get();
			if (VersionCompat.isActivityDestroyed(activity)) {
				return;
			}

			switch (msg.what) {
				// Rebuilds the whole screen from msg.obj: banner, header, location, online time,
				// voice, sign, moment preview and info rows. It then updates the local head cache,
				// the like buttons and the relation state. A reload takes the same path, so each
				// part overwrites earlier values.
				case MSG_LOAD_SUCCESS:
					activity.loadingDialog.dismiss();

					activity.userInfo = (DatUserInfo) msg.obj;
					activity.mediaList = activity.userInfo.getImgsAndVids();
					ArrayList<IFVideoIntro> videoTagList = activity.userInfo.getUserVideoTagList();
					String nickname = activity.userInfo.getNickname();
					int gender = activity.userInfo.getSex();
					int age = activity.userInfo.getAge();
					long lastLoginTime = activity.userInfo.getLastLoginTime();
					String voiceGreetingUrl = activity.userInfo.getVoiceGreetingUrl();
					voiceGreetingUrl = StringUtil.resolveUrl(voiceGreetingUrl,
							PrefManager.getInstance().getString("userResdomain"));
					int voiceGreetingSeconds = activity.userInfo.getVoiceGreetingSeconds();
					String sign = activity.userInfo.getPersonalSign();
					int momentCount = activity.userInfo.getMomentCount();
					long lastMomentTime = activity.userInfo.getLastMomentTimezone();
					String lastMomentImageUrl = activity.userInfo.getLastMomentImageUrl();
					String thumbUrl = "";
					// The single-moment thumbnail is requested as an 87dp square, in pixels.
					int min = DisplayUtils.dpToPx(87);
					thumbUrl = StringUtil.buildThumbnailUrl(min, min, lastMomentImageUrl);

					String industry = activity.userInfo.getProfession();
					String workarea = activity.userInfo.getWorkArea();
					int height = activity.userInfo.getHeight();
					String hometown = activity.userInfo.getHomeland();
					// A hometown made of exactly two equal halves collapses to one, so "A-A"
					// becomes "A". "A-B", and strings with more dashes, stay unchanged.
					if (!TextUtils.isEmpty(hometown) && hometown.contains("-")) {
						String[] hometownArr = hometown.split("-");
						if (hometownArr.length == 2) {
							String temp2 = TextUtils.isEmpty(hometownArr[0]) ? "" : String
									.valueOf(hometownArr[0]);
							String temp3 = TextUtils.isEmpty(hometownArr[1]) ? ""
									: String.valueOf(hometownArr[1]);
							if (temp2.equals(temp3)) {
								hometown = temp2;
							}
						}
					}

					String p_city = activity.userInfo.getCity();
					String p_loc = activity.userInfo.getRegion();
					String p_subloc = activity.userInfo.getCounty();
					int isInSameCity = activity.userInfo.getIsInSameCity();
					String p_sep = activity.userInfo.getDistance();
					String p_school = activity.userInfo.getEducation();
					String p_salary = activity.userInfo.getIncome();
					String p_buycar = activity.userInfo.getBuyCar();
					String p_buyhome = activity.userInfo.getPurchase();
					//
					List<String> sports = activity.userInfo.getSports();
					List<String> music = activity.userInfo.getMusics();
					List<String> food = activity.userInfo.getEating();
					List<String> movie = activity.userInfo.getMovies();

					String tags = activity.userInfo.getPersonalTags();
					ArrayList<DatQA> qaList = activity.userInfo.getQa();

					if (activity.mediaList != null) {
						activity.setupMediaBanner(activity.mediaList);
					}
					activity.tvTitle.setText(nickname);
					activity.tvName.setText(nickname);
					String sexAndAge;
					// Gender 1 gets the male sign and any other value the female sign, followed by
					// the age; gender 2 and age 25 give the female sign then 25. The background
					// colour is split on gender 2.
					if (gender == 1) {
						sexAndAge = "\u2642" + age;
					} else {
						sexAndAge = "\u2640" + age;
					}
					activity.tvSexAndAge.setText(sexAndAge);
					int roundRadius = DisplayUtils.dpToPx(3);
					if(gender == 2){
						GradientDrawable backgroundDrawable = ImageUtils.createRoundRectDrawable(ColorUtils.getProbeLineColor(), roundRadius);
						VersionCompat.setViewBackground(activity.tvSexAndAge, backgroundDrawable);
					}else{
						GradientDrawable backgroundDrawable = ImageUtils.createRoundRectDrawable(-10045149, roundRadius);
						VersionCompat.setViewBackground(activity.tvSexAndAge, backgroundDrawable);
					}

					String otherLevelTitle = activity.userInfo.getTitle();
					String otherLevel = activity.userInfo.getLevel();
					// The badge needs both a level and a title; level "3" and title "X" give "Lv3
					// X". Its pressed colour is the background colour at half alpha.
					if (TextUtils.isEmpty(otherLevelTitle) || TextUtils.isEmpty(otherLevel)) {
						activity.tvTitleBadge.setVisibility(View.GONE);
					} else {
						activity.tvTitleBadge.setText("Lv" + otherLevel + " " + otherLevelTitle);
						activity.tvTitleBadge.setVisibility(View.VISIBLE);
						activity.tvTitleBadge.setOnClickListener(new TitleClickListener(this, activity, otherLevelTitle, otherLevel));
						int radius = DisplayUtils.dpToPx(3);
						// Eight equal values, one for each corner's x and y radius.
						float[] radii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
						if(gender == 2){
							ColorUtils.getProbeLineColor();
							int bgColor = -37888;
							int pressedColor = ColorUtils.withAlpha(bgColor, 0.5f);
							StateListDrawable backgroundDrawable = ImageUtils.createRoundRectStateDrawable(bgColor, pressedColor, radii, android.R.attr.state_pressed);
							VersionCompat.setViewBackground(activity.tvTitleBadge, backgroundDrawable);
						} else {
							int bgColor = -12402694;
							int pressedColor = ColorUtils.withAlpha(bgColor, 0.5f);
							StateListDrawable backgroundDrawable = ImageUtils.createRoundRectStateDrawable(bgColor, pressedColor, radii, android.R.attr.state_pressed);
							VersionCompat.setViewBackground(activity.tvTitleBadge, backgroundDrawable);
						}
					}

					// In the same city, the county is shown if present, else the city, else
					// nothing. Otherwise, when both city and region are present, they are compared
					// after removing 省 from the region and 市 from both. Equal values show the
					// city; different ones show region plus city without those suffixes, so "P省"
					// and "C市" give "PC". When only one is present, that one is shown.
					if (isInSameCity == 1) {
						if (TextUtils.isEmpty(p_subloc)) {
							if (TextUtils.isEmpty(p_city)) {
								activity.tvCity.setVisibility(View.GONE);
							} else {
								activity.tvCity.setVisibility(View.VISIBLE);
								activity.tvCity.setText(p_city);
							}
						} else {
							activity.tvCity.setVisibility(View.VISIBLE);
							activity.tvCity.setText(p_subloc);
						}
					} else {
						if (TextUtils.isEmpty(p_city)) {
							if (TextUtils.isEmpty(p_loc)) {
								activity.tvCity.setVisibility(View.GONE);
							} else {
								activity.tvCity.setVisibility(View.VISIBLE);
								activity.tvCity.setText(p_loc);
							}
						} else {
							if (TextUtils.isEmpty(p_loc)) {
								activity.tvCity.setVisibility(View.VISIBLE);
								activity.tvCity.setText(p_city);
							} else {
								activity.tvCity.setVisibility(View.VISIBLE);
								p_loc = p_loc.replace("省", "");
								String temppcity = p_city.replace("市", "");
								String tempploc = p_loc.replace("市", "");
								if (tempploc.equals(temppcity)) {
									activity.tvCity.setText(p_city);
								} else {
									activity.tvCity.setText(p_loc.replace("省", "")
											+ p_city.replace("市", ""));
								}
							}
						}
					}
					// INVISIBLE rather than GONE keeps the row's layout when there is no distance.
					if (TextUtils.isEmpty(p_sep)) {
						activity.tvDistance.setVisibility(View.INVISIBLE);
						activity.tvDistance.setText("");
					} else {
						activity.tvDistance.setVisibility(View.VISIBLE);
						activity.tvDistance.setText(p_sep);
					}

					// Hours since the last login, as elapsed milliseconds / 1000 / 3600. With a
					// threshold of 24 and a login 5 hours ago the value is 5.0, so the online text
					// is shown; at 30 hours it is hidden but keeps its space.
					int stdHour = PrefManager.getInstance().getInt("KEY_INT_STD_SHOW_TIME");
					float hour = (System.currentTimeMillis() - lastLoginTime) * 1.0f / 1000 / 3600;
					if (hour < stdHour) {
						String onlineTime = activity.getString(R.string.otherinfo_onlinetime,
								DateUtils.formatTimeAgo(lastLoginTime));
						activity.tvOnlineTime.setText(onlineTime);
						activity.tvOnlineTime.setVisibility(View.VISIBLE);
					} else {
						activity.tvOnlineTime.setText("");
						activity.tvOnlineTime.setVisibility(View.INVISIBLE);
					}

					activity.showVoiceGreeting(voiceGreetingUrl, voiceGreetingSeconds);
					if (!TextUtils.isEmpty(sign)) {
						activity.tvSign.setVisibility(View.VISIBLE);
						activity.tvSign.setText(activity.getString(R.string.otherinfo_df_sign, sign));
					} else {
						activity.tvSign.setVisibility(View.GONE);
					}

					// Values 1 and -1 use the single-post layout with a placeholder image, and
					// only 1 loads the thumbnail. Any other value shows a grid of up to four 60dp
					// thumbnails.
					int oneMoment = activity.userInfo.getIsOnlyOneMoment();
					if (oneMoment == 1 || oneMoment == -1) {
						activity.llPost1.setVisibility(View.GONE);
						activity.llPost2.setVisibility(View.VISIBLE);
						activity.ivPostSingle.setVisibility(View.VISIBLE);

						int padding = DisplayUtils.dpToPx(26);
						activity.ivPostSingle.setPadding(padding, padding, padding, padding);
						activity.ivPostSingle.setImageResource(R.drawable.loading_image_jianse);
						if (oneMoment == 1) {
							ImageDownloader.getInstance().display(activity.imageLoader, activity.ivPostSingle, thumbUrl,
									new AvatarLoadCallback(this, activity));
						}
						activity.llLastMoment.setVisibility(View.VISIBLE);

						// The last moment's time appears only when it is positive and more recent
						// than the same hour threshold used for the login time.
						if (lastMomentTime > 0) {
							float diff = (System.currentTimeMillis() - lastMomentTime) * 1.0f / 1000 / 3600;
							if (diff < stdHour) {
								String timeAgo = DateUtils.formatTimeAgo(lastMomentTime);
								activity.tvLastMomentTime.setText(timeAgo);
								activity.tvLastMomentTime.setVisibility(View.VISIBLE);
							} else {
								activity.tvLastMomentTime.setText("");
								activity.tvLastMomentTime.setVisibility(View.GONE);
							}
						} else {
							activity.tvLastMomentTime.setText("");
							activity.tvLastMomentTime.setVisibility(View.GONE);
						}
						String lastMomentContent = activity.userInfo.getLastMomentContent();
						// When there is text, the content is shown. Otherwise the invite-to-post
						// text takes its place and gets a click listener.
						if (!TextUtils.isEmpty(lastMomentContent)) {
							activity.tvLastMomentContent.setText(lastMomentContent);
							activity.tvLastMomentContent.setVisibility(View.VISIBLE);

							activity.tvInvitePost.setVisibility(View.GONE);
						} else {
							activity.tvLastMomentContent.setText("");
							activity.tvLastMomentContent.setVisibility(View.GONE);
							activity.tvInvitePost.setVisibility(View.VISIBLE);
							activity.tvInvitePost.setOnClickListener(new OtherInfoBackClickListener(this, activity));
						}
					} else {
						activity.llPost1.setVisibility(View.VISIBLE);
						activity.llPost2.setVisibility(View.GONE);

						ArrayList<String> momentUrls = activity.userInfo.getMomentUrls();
						ArrayList<ImageView> ivList = new ArrayList<>();
						ivList.add(activity.ivPost1);
						ivList.add(activity.ivPost2);
						ivList.add(activity.ivPost3);
						ivList.add(activity.ivPost4);

						int padding = DisplayUtils.dpToPx(26);
						for (int i = 0; i < ivList.size(); i++) {
							ImageView ivPost = ivList.get(i);
							ivPost.setVisibility(View.VISIBLE);
							ivPost.setPadding(padding, padding, padding, padding);
							ivPost.setImageResource(R.drawable.loading_image_jianse);
							// Slots beyond the available urls become INVISIBLE, so the remaining
							// thumbnails keep their grid positions.
							if (momentUrls != null && i < momentUrls.size()) {
								String imageUrl = momentUrls.get(i);
								min = DisplayUtils.dpToPx(60);
								imageUrl = StringUtil.buildThumbnailUrl(min, min, imageUrl);
								thumbUrl = imageUrl;
							} else {
								thumbUrl = "";
							}

							if (TextUtils.isEmpty(thumbUrl)) {
								ivPost.setVisibility(View.INVISIBLE);
							} else {
								ImageDownloader.getInstance().display(activity.imageLoader, ivPost, thumbUrl,
										new ImageViewLoadCallback(this, ivPost));
							}
						}
					}
					activity.tvMomentCount.setText(String.valueOf(momentCount));

					String showText;
					// titleValue and menuTypes are parallel: every row adds one entry to each, so
					// InfoAdapter reads the label id and the value at the same index.
					ArrayList<String> titleValue = new ArrayList<String>();
					ArrayList<Integer> menuTypes = new ArrayList<Integer>();

					// 视频文案
					String pvheadText = "";
					if (videoTagList != null && videoTagList.size() > 0) {
						// Intro names are joined with the separator that InfoAdapter later splits
						// on for the intro grid.
						String[] videoTagArr = IFVideoIntro.toStrArray(videoTagList);
						showText = StringUtil.joinWithSeparator(videoTagArr);
						pvheadText = showText;
					} else {
						pvheadText = "";
					}
					// The video-intro row always comes first, even when its value is empty.
					menuTypes.add(R.string.editinfo_menu_vid_introduce);
					titleValue.add(pvheadText);



					// Only other users' profiles get the nature-match row. A common-interest row
					// follows when any shared food, movie, music or sports entries exist,
					// collected in that order.
					if (activity.targetUserId != activity.myUserId) {
						menuTypes.add(R.string.otherinfo_menu_nature_match);
						titleValue.add("");
						List<String> commonList = new ArrayList<>();
						List<String> sameFood = activity.userInfo.getSameEating();
						List<String> sameMovie = activity.userInfo.getSameMovies();
						List<String> samelabel = activity.userInfo.getSameMusics();
						List<String> samesports = activity.userInfo.getSameSports();
						if (sameFood != null && sameFood.size() > 0) {
							commonList.addAll(sameFood);
						}
						if (sameMovie != null && sameMovie.size() > 0) {
							commonList.addAll(sameMovie);
						}
						if (samelabel != null && samelabel.size() > 0) {
							commonList.addAll(samelabel);
						}
						if (samesports != null && samesports.size() > 0) {
							commonList.addAll(samesports);
						}

						if (commonList.size() > 0) {
							String[] cv = new String[commonList.size()];
							commonList.toArray(cv);
							menuTypes.add(R.string.otherinfo_menu_common_interest);
							titleValue.add(StringUtil.joinWithSeparator(cv));
						}
					}

					// The interest header only appears when at least one of the four lists has
					// entries. Each non-empty list then adds its own tag row.
					if ((sports != null && sports.size() > 0) || (music != null && music.size() > 0)
							|| (food != null && food.size() > 0) || (movie != null && movie.size() > 0)) {
						menuTypes.add(R.string.editinfo_menu_interest);
						titleValue.add("");
					}
					if (sports != null && sports.size() > 0) {
						String[] sportsarr = new String[sports.size()];
						sports.toArray(sportsarr);
						menuTypes.add(R.string.editinfo_menu_sports);
						titleValue.add(StringUtil.joinWithSeparator(sportsarr));
					}
					if (music != null && music.size() > 0) {
						String[] musicarr = new String[music.size()];
						music.toArray(musicarr);
						menuTypes.add(R.string.editinfo_menu_music);
						titleValue.add(StringUtil.joinWithSeparator(musicarr));
					}
					if (food != null && food.size() > 0) {
						String[] foodarr = new String[food.size()];
						food.toArray(foodarr);
						menuTypes.add(R.string.editinfo_menu_food);
						titleValue.add(StringUtil.joinWithSeparator(foodarr));
					}
					if (movie != null && movie.size() > 0) {
						String[] moviearr = new String[movie.size()];
						movie.toArray(moviearr);
						menuTypes.add(R.string.editinfo_menu_film);
						titleValue.add(StringUtil.joinWithSeparator(moviearr));
					}

					// 基本信息
					if (!TextUtils.isEmpty(industry) || !TextUtils.isEmpty(workarea)
							|| height > 0 || !TextUtils.isEmpty(hometown)) {
						menuTypes.add(R.string.editinfo_menu_baseinfo);
						titleValue.add("");
					}
					if (!TextUtils.isEmpty(industry)) {
						menuTypes.add(R.string.editinfo_menu_industry);
						titleValue.add(industry);
					}
					if (!TextUtils.isEmpty(workarea)) {
						menuTypes.add(R.string.editinfo_menu_workarea);
						titleValue.add(workarea);
					}
					if (height > 0) {
						menuTypes.add(R.string.editinfo_menu_height);
						// Height is shown in centimetres; 175 gives "175cm".
						titleValue.add(height + "cm");
					}
					if (!TextUtils.isEmpty(hometown)) {
						menuTypes.add(R.string.editinfo_menu_hometown);
						titleValue.add(hometown);
					}
					if (!TextUtils.isEmpty(p_school)) {
						menuTypes.add(R.string.editinfo_menu_education);
						titleValue.add(p_school);
					}
					if (!TextUtils.isEmpty(p_salary)) {
						menuTypes.add(R.string.editinfo_menu_revenue);
						titleValue.add(p_salary);
					}
					if (!TextUtils.isEmpty(p_buyhome)) {
						menuTypes.add(R.string.editinfo_menu_house);
						titleValue.add(p_buyhome);
					}
					if (!TextUtils.isEmpty(p_buycar)) {
						menuTypes.add(R.string.editinfo_menu_car);
						titleValue.add(p_buycar);
					}

					// 个人标签
					String sexing = tags;
					// A trailing comma is added only for the pattern check, and one trailing comma
					// is removed from the value kept. "kind,funny," becomes "kind,funny", which is
					// split on commas and rejoined with the list separator for the label row after
					// a character header.
					if (!TextUtils.isEmpty(tags) && StringUtil.matches2("([\\s\\S]+,)+", tags.endsWith(",") ? tags : tags + ",")) {
						if (tags.endsWith(",")) {
							sexing = tags.substring(0, tags.length() - 1);
						}
						if (!TextUtils.isEmpty(sexing)) {
							menuTypes.add(R.string.editinfo_menu_character);
							titleValue.add("");

							//标签
							menuTypes.add(R.string.editinfo_menu_label);
							String[] sexingArr = sexing.split(",");
							String sexingValue = StringUtil.joinWithSeparator(sexingArr);
							titleValue.add(sexingValue);
						}
					}

					String qaText = "";
					if(qaList != null && qaList.size() > 0){
						if(qaList != null && qaList.size() > 0){
							// Q&A pairs are flattened to strings and joined. The row is only added
							// when the result is not empty.
							String[] qaStrArray = IFVideoIntro.toQAStrArray(qaList);
							qaText = StringUtil.joinWithSeparator(qaStrArray);
						}
						if(!TextUtils.isEmpty(qaText)){
							menuTypes.add(R.string.otherinfo_menu_q_and_a);
							titleValue.add(qaText);
						}
					}

					// The first load creates and attaches the adapter; a reload hands it the new rows.
					if (activity.infoAdapter == null) {
						activity.infoAdapter = activity.new InfoAdapter(titleValue, menuTypes);
						activity.nestedRecyclerView.setAdapter(activity.infoAdapter);
					} else {
						// The row lists are replaced wholesale, so notifyDataSetChanged is needed
						// rather than item-level updates.
						activity.infoAdapter.titles = titleValue;
						activity.infoAdapter.menuTypes = menuTypes;
						activity.infoAdapter.notifyDataSetChanged();
					}

					// 更新数据库
					DBAdapter db = new DBAdapter(MyApplication.getAppContext());
					String http = activity.userInfo.getUserImageUrl();
					String uid_ = String.valueOf(activity.targetUserId);
					// Saves the nickname and avatar url for this id, then applies the update. The
					// ACTION_OTHER_INFO broadcast is sent only when both steps report success.
					boolean succ = db.saveHeadUpdate(uid_, nickname, http);
					if (succ) {
						succ = db.applyHeadUpdate(uid_);
						if (succ) {
							Intent updateUIbroadcast = new Intent(OtherInfoActivity.ACTION_OTHER_INFO);
							updateUIbroadcast.putExtra("fid", activity.targetUserId);
							activity.sendBroadcast(updateUIbroadcast);
						}
					}

					int like = activity.userInfo.getIsLike();
					// Once the viewer likes this user, both the like and the dislike buttons are
					// hidden.
					if(like == 1){
						activity.ivDislike.setVisibility(View.GONE);
						activity.ivLike.setVisibility(View.GONE);
					}else{
						activity.ivDislike.setVisibility(View.VISIBLE);
						activity.ivLike.setVisibility(View.VISIBLE);
					}
					int likeMe = activity.userInfo.getIsLikeMe();
					// Anything other than a mutual like removes the local friend row and
					// broadcasts the current pair of flags.
					if (like == 1 && likeMe == 1) {
						// 互相喜欢
					} else {
						// 删除数据库
						new DBAdapter(activity).deleteFriend(String.valueOf(activity.targetUserId));
						// 发送广播
						Intent theirBroadcast = new Intent(ACTION_RELATION_CHANGE);
						theirBroadcast.putExtra("iLike", like);
						theirBroadcast.putExtra("likeMe", likeMe);
						theirBroadcast.putExtra("fid", activity.targetUserId);
						activity.sendBroadcast(theirBroadcast);
					}

					break;
				// A failed load leaves nothing to show, so the error is shown and the screen
				// closes.
				case MSG_LOAD_FAIL:
					activity.loadingDialog.dismiss();

					String loadFail = (String) msg.obj;
					ToastUtils.showWarning(loadFail);
					activity.finish();
					break;
				case MSG_LIKE_FAIL:
				case MSG_LOAD_AME_MENU_BLOCK_FAIL:
					String msgHint = (String) msg.obj;
					ToastUtils.showWarning(msgHint);
					break;
				// Response codes "0" and "1" both arrive here, but only "0" shows the success
				// toast when the screen stays open. An open PostDetailActivity is told the new
				// like state.
				case MSG_LIKE_SUCCESS:
					if(activity.userInfo != null){
						activity.userInfo.setIsLike(1);
					}
					activity.ivDislike.setVisibility(View.GONE);
					activity.ivLike.setVisibility(View.GONE);
					PostDetailActivity postDetail = PostDetailActivity.getInstance();
					if(postDetail != null){
						postDetail.updateLike(activity.targetUserId, 1);
					}
					activity.likeOperation = 0;
					if(activity.launchType == 0){
						activity.onBackPressed();
					}else{
						String code = (String) msg.obj;
						if (code.equals("0")) {
							ToastUtils.showWarning(activity.getString(R.string.otherinfo_set_like_suc));
						}
					}
					break;
				// Mirrors like success with the value 0. likeOperation 1 makes onBackPressed drop
				// the friend row and broadcast the change.
				case MSG_LOAD_AME_MENU_BLOCK_SUCCESS:
					if(activity.userInfo != null){
						activity.userInfo.setIsLike(0);
					}
					activity.ivDislike.setVisibility(View.VISIBLE);
					activity.ivLike.setVisibility(View.VISIBLE);
					PostDetailActivity postDetail2 = PostDetailActivity.getInstance();
					if(postDetail2 != null){
						postDetail2.updateLike(activity.targetUserId, 0);
					}
					activity.likeOperation = 1;
					if(activity.launchType == 0){
						activity.onBackPressed();
					}else{
						String code = (String) msg.obj;
						if (code.equals("0")) {
							ToastUtils.showWarning(activity.getString(R.string.otherinfo_set_dislike_suc));
						}
					}
					break;
			}
		}
	}

	/**
	 * Calls cancelLike for the target. An empty reply becomes a network error, code "0" becomes
	 * success with the code as obj, any other code becomes the server's error text, and a JSON
	 * error becomes a parse-failure text. The message is sent exactly once, at the end.
	 */
	class DislikeThread extends Thread {
		@Override
		public void run() {
			Message msg = uiHandler.obtainMessage();
			try {
				ConnectUtil instance = ConnectUtil.getInstance();
				String result = instance.cancelLike(targetUserId);
				if (TextUtils.isEmpty(result)) {
					msg.what = UiHandler.MSG_LOAD_AME_MENU_BLOCK_FAIL;
					msg.obj = getString(R.string.if_net_error);
				} else {
					JSONObject jStatus = new JSONObject(result);
					String code = JsonUtils.getStringOrEmpty(jStatus, "code");
					String message = JsonUtils.getStringOrEmpty(jStatus, "msg");
					if (code.equals("0")) {
						msg.what = UiHandler.MSG_LOAD_AME_MENU_BLOCK_SUCCESS;
						msg.obj = code;
					} else {
						msg.what = UiHandler.MSG_LOAD_AME_MENU_BLOCK_FAIL;
						msg.obj = ConnectUtil.getErrorMessage(code, message);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = UiHandler.MSG_LOAD_AME_MENU_BLOCK_FAIL;
				msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
			}
			uiHandler.sendMessage(msg);
		}
	}

	private class LoadInfoThread extends Thread {
		/**
		 * Runs on the thread that creates the task, which is the UI thread in both callers, so the
		 * loading dialog is shown before the fetch is queued.
		 */
		private LoadInfoThread() {
			loadingDialog.show();
		}

		@Override
		public void run() {
			Message msg = uiHandler.obtainMessage();
			try {
				ConnectUtil instance = ConnectUtil.getInstance();
				String userInfoStr = instance.getUserInfo(targetUserId);
				if (TextUtils.isEmpty(userInfoStr)) {
					msg.what = UiHandler.MSG_LOAD_FAIL;
					msg.obj = getString(R.string.if_net_error);
				} else {
					JSONObject jStatus = new JSONObject(userInfoStr);
					String code = JsonUtils.getStringOrEmpty(jStatus, "code");
					String message = JsonUtils.getStringOrEmpty(jStatus, "msg");
					if (code.equals("0")) {
						JSONObject jData = jStatus.optJSONObject("data");
						if (jData != null) {
							DatUserInfo userInfo = new DatUserInfo();
							String resolve = userInfo.resolve(jData.toString());
							if (TextUtils.isEmpty(resolve)) {
								msg.what = UiHandler.MSG_LOAD_SUCCESS;
								msg.obj = userInfo;
							} else {
								msg.what = UiHandler.MSG_LOAD_FAIL;
								msg.obj = resolve;
							}
						} else {
							msg.what = UiHandler.MSG_LOAD_FAIL;
							msg.obj = getString(R.string.if_no_data);
						}
					} else {
						msg.what = UiHandler.MSG_LOAD_FAIL;
						msg.obj = ConnectUtil.getErrorMessage(code, message);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = UiHandler.MSG_LOAD_FAIL;
				msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
			}
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Fetches the viewer's own profile to learn their completeness and intros before a message can
	 * be sent.
	 */
	class SendMessageThread extends Thread {
		final OtherInfoActivity activity = OtherInfoActivity.this;
		String im = "";
		int messageType;

		/**
		 * Created on the UI thread by its callers. It disables the comment button and shows the
		 * loading dialog, so the button cannot start another check meanwhile.
		 */
		private SendMessageThread(int messageType, String im) {
			ivComment.setEnabled(false);
			loadingDialog.show();
			this.messageType = messageType;
			this.im = im;
		}

		@Override
		public void run() {
			try {
				long myId = PrefManager.getInstance().getLong("userId");
				String infoStr = ConnectUtil.getInstance().getUserInfo(myId);
				// Posted as soon as the network call returns, whatever the result, so the button
				// is enabled again even when parsing fails.
				OtherInfoActivity.this.runOnUiThread(new EnableButtonRunnable(this));
				if (!TextUtils.isEmpty(infoStr)) {
					JSONObject jObj = new JSONObject(infoStr);
					String code = JsonUtils.getStringOrEmpty(jObj, "code");
					if (code.equals("0")) {
						JSONObject jData = jObj.optJSONObject("data");
						if (jData != null) {
							DatUserInfo userInfo = new DatUserInfo();
							String parseResult = userInfo.resolve(jData.toString());
							if (TextUtils.isEmpty(parseResult)) {
								// On a successful parse, the completeness flag and the viewer's
								// intros are stored here, and OtherInfoRefreshRunnable continues
								// on the UI thread with this task's type and text. Other outcomes
								// post nothing further, apart from a toast of the parse error.
								isCompleteState = CardFragment.computeInfoCompleteFlag(userInfo, false);
								videoIntros = userInfo.getUserVideoTagList();
								OtherInfoActivity.this.runOnUiThread(new OtherInfoRefreshRunnable(this));
							} else {
								ToastUtils.showWarning(parseResult);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class ReportThread extends Thread {
		final OtherInfoActivity activity = OtherInfoActivity.this;
		private String reportContent;

		public ReportThread(String reportContent) {
			this.reportContent = reportContent;
		}

		@Override
		public void run() {
			// The report carries type 1, the target id, an empty string, -1 and the entered text.
			// The raw reply goes to ReportResultRunnable2 on the UI thread.
			IFReport report = new IFReport(1, targetUserId, "", -1L, reportContent);
			String reportStr = ConnectUtil.getInstance().report(report);
			OtherInfoActivity.this.runOnUiThread(new ReportResultRunnable2(this, reportStr));
		}

	}

	class LoadVideoIntroThread extends Thread {
		final OtherInfoActivity activity = OtherInfoActivity.this;
		@Override
		public void run() {
			// Adds the target to the block list and passes the raw reply to UserInfoToastRunnable
			// on the UI thread.
			String result = ConnectUtil.getInstance().addToBlackList(targetUserId);
			OtherInfoActivity.this.runOnUiThread(new UserInfoToastRunnable(this, result));
		}
	}

	class LikeThread extends Thread {
		@Override
		public void run() {
			// Calls followUser with 1. Codes "0" and "1" both count as success, and the other
			// outcomes mirror DislikeThread.
			Message msg = uiHandler.obtainMessage();
			try {
				ConnectUtil instance = ConnectUtil.getInstance();
				String userInfoStr = instance.followUser(targetUserId, 1);
				if (TextUtils.isEmpty(userInfoStr)) {
					msg.what = UiHandler.MSG_LIKE_FAIL;
					msg.obj = getString(R.string.if_net_error);
				} else {
					JSONObject jStatus = new JSONObject(userInfoStr);
					String code = JsonUtils.getStringOrEmpty(jStatus, "code");
					String message = JsonUtils.getStringOrEmpty(jStatus, "msg");
					if (code.equals("0") || code.equals("1")) {
						msg.what = UiHandler.MSG_LIKE_SUCCESS;
						msg.obj = code;
					} else {
						msg.what = UiHandler.MSG_LIKE_FAIL;
						msg.obj = ConnectUtil.getErrorMessage(code, message);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = UiHandler.MSG_LIKE_FAIL;
				msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
			}
			uiHandler.sendMessage(msg);
		}
	}

	private TextView tvTitle;
	private TextView tvName;
	private TextView tvSexAndAge;
	private TextView tvTitleBadge;
	private TextView tvCity;
	private TextView tvDistance;
	private TextView tvOnlineTime;
	TextView tvVoice;
	ImageView ivPostSingle;
	private ImageView ivPost1;
	private ImageView ivPost2;
	private ImageView ivPost3;
	private ImageView ivPost4;
	private TextView tvSign;
	private LinearLayout llPost1;
	private LinearLayout llPost2;
	private LinearLayout llLastMoment;
	private TextView tvLastMomentContent;
	private TextView tvInvitePost;
	private TextView tvLastMomentTime;
	private NestRecyclerView nestedRecyclerView;
	/**
	 * Typed as View; SendMessageThread disables it while a send check runs.
	 */
	View ivComment;
	private ImageView ivGift;
	private ImageView ivLike;
	private ImageView ivDislike;
	private ViewPager vpPics;
	/**
	 * Holds one indicator dot per banner page, rebuilt by setupMediaBanner.
	 */
	LinearLayout llRemind;

	/** 瞬间条数 */
	private TextView tvMomentCount;

	/**
	 * Each row's kind comes from its label resource id in getItemViewType. titles and menuTypes
	 * are parallel lists that UiHandler replaces directly on reload.
	 */
	class InfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		final OtherInfoActivity outer = OtherInfoActivity.this, activity = outer;
		private ArrayList<String> titles;
		private ArrayList<Integer> menuTypes;
		/**
		 * Recreated each time the intro row is bound, and null until then.
		 */
		private VideoIntroGridAdapter videoIntroAdapter;
		public VideoIntroGridAdapter getVideoIntroAdapter(){
			return videoIntroAdapter;
		}

		public ArrayList<Integer> getMenuTypes(){
			return menuTypes;
		}

		public static final int ITEM_TYPE_TITLE = 0;
		public static final int ITEM_TYPE_MENU = 1;
		public static final int ITEM_TYPE_MENU_TAG = 2;
		public static final int ITEM_TYPE_MENU_NATURE_MATCH = 3;
		public static final int ITEM_TYPE_VID_INTRODUCE = 4;
		public static final int ITEM_TYPE_Q_AND_A = 5;

		/**
		 * @param titles
		 *            非标题项目的副标题
		 * @param menuTypes 各项目的菜单字符串资源 id
		 */
		private InfoAdapter(ArrayList<String> titles, ArrayList<Integer> menuTypes) {
			super();
			this.titles = titles;
			this.menuTypes = menuTypes;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The label id is passed to setText as a string resource.
			int menu = menuTypes.get(position);
			int itemType = getItemViewType(position);
			switch (itemType) {
				case ITEM_TYPE_TITLE:
					TitleHolder titleHolder = (TitleHolder) holder;
					titleHolder.tvTitle.setText(menu);
					break;
				case ITEM_TYPE_MENU:
					MenuHolder menuHolder = (MenuHolder) holder;
					menuHolder.tvMenu.setText(menu);
					String content = titles.get(position);
					menuHolder.tvSubMenu.setText(content);
					break;
				case ITEM_TYPE_MENU_TAG:
					TagHolder tagHolder = (TagHolder) holder;
					tagHolder.tvMenu.setText(menu);
					String tags = titles.get(position);
					// Text colour and background pair for TagAdapter. The second background entry
					// depends on the label, and labels not listed keep 0 there.
					int[] texColor = new int[1];
					int[] bgColor = new int[2];
					bgColor[0] = 1;

					switch (menu) {
						case R.string.editinfo_menu_film:
							bgColor[1] = -9247316;
							texColor[0] = 0xff000000;
							break;
						case R.string.editinfo_menu_music:
							bgColor[1] = -1900593;
							texColor[0] = 0xff000000;
							break;
						case R.string.editinfo_menu_food:
							bgColor[1] = -12852;
							texColor[0] = 0xff000000;
							break;
						case R.string.editinfo_menu_sports:
							bgColor[1] = -8398634;
							texColor[0] = 0xff000000;
							break;
						case R.string.editinfo_menu_label:
							bgColor[1] = -1740174;
							texColor[0] = 0xffffffff;
							break;
						case R.string.otherinfo_menu_common_interest:
							bgColor[1] = -37888;
							texColor[0] = 0xffffffff;
							break;
					}
					// Splits on the same separator joinWithSeparator used when the row was built.
					List<String> sports = StringUtil.splitBySeparator(tags);
					TagAdapter sportAdapter = new TagAdapter(OtherInfoActivity.this, sports, texColor, bgColor);
					tagHolder.tagCloud.setAdapter(sportAdapter);
					break;
				case ITEM_TYPE_MENU_NATURE_MATCH:
					NatureMatchHolder natureHolder = (NatureMatchHolder) holder;
					// -2 and -1 show the question sign and hint with different button texts. Any
					// other value is shown as a rounded percentage, so 0.734 becomes 73%.
					double natureRate = userInfo.getSimilarityDegree();
					if(natureRate == -2){
						natureHolder.tvQuesSign.setVisibility(View.VISIBLE);
						natureHolder.tvHint.setVisibility(View.VISIBLE);
						natureHolder.tvValue.setVisibility(View.GONE);
						natureHolder.tvClick.setText(R.string.otherinfo_invite_test);
					}else if(natureRate == -1){
						natureHolder.tvQuesSign.setVisibility(View.VISIBLE);
						natureHolder.tvHint.setVisibility(View.VISIBLE);
						natureHolder.tvValue.setVisibility(View.GONE);
						natureHolder.tvClick.setText(R.string.otherinfo_go_test);
					}else{
						natureHolder.tvQuesSign.setVisibility(View.GONE);
						natureHolder.tvHint.setVisibility(View.GONE);
						natureHolder.tvValue.setVisibility(View.VISIBLE);
						natureHolder.tvClick.setText(R.string.otherinfo_see);
						natureHolder.tvValue.setText(Math.round(natureRate * 100) + "%");
					}
					natureHolder.tvClick.setOnClickListener(new NatureTestClickListener(this, natureRate));
					break;
				case ITEM_TYPE_VID_INTRODUCE:
					VideoIntroHolder videoIntroHolder = (VideoIntroHolder) holder;
					String tagStr = titles.get(position);
					List<String> tagArr = StringUtil.splitBySeparator(tagStr);
					// The intro names are turned back into IFVideoIntro objects; the grid itself
					// always has five slots.
					ArrayList<IFVideoIntro> dataList = IFVideoIntro.toList(tagArr);
					videoIntroAdapter = new VideoIntroGridAdapter(dataList);
					videoIntroHolder.gvVidIntro.setAdapter(videoIntroAdapter);
					break;
				case ITEM_TYPE_Q_AND_A:
					QaListHolder qaHolder = (QaListHolder) holder;
					tagStr = titles.get(position);
					List<String> qaArr = StringUtil.splitBySeparator(tagStr);
					ArrayList<DatQA> qaList = IFVideoIntro.toQAList(qaArr);
					QaAdapter qaAdapter = new QaAdapter(qaList);
					qaHolder.rcvQuestions.setHasFixedSize(true);
					// The question list sits inside the outer list, so it uses a layout manager
					// that does not scroll on its own.
					NonScrollLinearLayoutManager noScrollLayoutManager = new NonScrollLinearLayoutManager(this,
							OtherInfoActivity.this);
					noScrollLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
					qaHolder.rcvQuestions.setLayoutManager(noScrollLayoutManager);
					qaHolder.rcvQuestions.setAdapter(qaAdapter);
					break;
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Anything not listed (industry, work area, height, hometown, education, income,
			// house, car) uses the plain label-and-value row.
			int menuType = menuTypes.get(position);
			int itemType = 0;
			switch (menuType) {
				case R.string.editinfo_menu_interest:
				case R.string.editinfo_menu_baseinfo:
				case R.string.editinfo_menu_character:
					itemType = ITEM_TYPE_TITLE;
					break;
				case R.string.editinfo_menu_sports:
				case R.string.editinfo_menu_music:
				case R.string.editinfo_menu_food:
				case R.string.editinfo_menu_film:
				case R.string.editinfo_menu_label:
				case R.string.otherinfo_menu_common_interest:
					itemType = ITEM_TYPE_MENU_TAG;
					break;
				case R.string.otherinfo_menu_nature_match:
					itemType = ITEM_TYPE_MENU_NATURE_MATCH;
					break;
				case R.string.editinfo_menu_vid_introduce:
					itemType = ITEM_TYPE_VID_INTRODUCE;
					break;
				case R.string.otherinfo_menu_q_and_a:
					itemType = ITEM_TYPE_Q_AND_A;
					break;
				default:
					itemType = ITEM_TYPE_MENU;
					break;
			}
			return itemType;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			Context context = parent.getContext();
			boolean isHighDpi = DisplayUtils.isHighDpi();
			switch (viewType) {
				case ITEM_TYPE_TITLE:
					View titleView = View.inflate(context, R.layout.recycler_editinfo_title, null);
					holder = new TitleHolder(titleView);
					((TitleHolder) holder).tvTitle.setTextSize(isHighDpi ? 13 : 15);
					break;
				case ITEM_TYPE_MENU:
					View menuView = View.inflate(context, R.layout.recycler_otherinfo_click, null);
					holder = new MenuHolder(menuView);
					((MenuHolder) holder).tvMenu.setTextSize(isHighDpi ? 13 : 15);
					((MenuHolder) holder).tvSubMenu.setTextSize(isHighDpi ? 13 : 15);
					break;
				case ITEM_TYPE_MENU_TAG:
					View tagView = View.inflate(context, R.layout.recycler_editinfo_tag, null);
					holder = new TagHolder(tagView);
					((TagHolder) holder).tvMenu.setTextSize(isHighDpi ? 13 : 15);
					break;
				case ITEM_TYPE_MENU_NATURE_MATCH:
					View natureView = View.inflate(context, R.layout.recycler_otherinfo_naturematch, null);
					holder = new NatureMatchHolder(natureView);
					((NatureMatchHolder) holder).tvTitle.setTextSize(isHighDpi ? 13 : 15);
					((NatureMatchHolder) holder).tvClick.setTextSize(isHighDpi ? 12f : 14f);
					float[] radii = new float[] { DisplayUtils.dpToPx(15) };
					int bgColor = ColorUtils.getProbeLineColor();
					int pressedColor = ColorUtils.withAlpha(bgColor, 0.5f);
					StateListDrawable existDwawable = ImageUtils.createRoundRectStateDrawable(bgColor, pressedColor, radii, android.R.attr.state_pressed);
					VersionCompat.setViewBackground(((NatureMatchHolder) holder).tvClick, existDwawable);
					GradientDrawable backgroundDrawable = ImageUtils.createCircleDrawable(bgColor);
					VersionCompat.setViewBackground(((NatureMatchHolder) holder).tvQuesSign, backgroundDrawable);
					break;
				case ITEM_TYPE_VID_INTRODUCE:
					// Inflating with the parent and attach set to false gives the row layout
					// params from the RecyclerView, which attaches the row itself.
					View videoView = OtherInfoActivity.this.getLayoutInflater().inflate(R.layout.recycler_otherinfo_vidintro, parent, false);
					holder = new VideoIntroHolder(videoView);
					break;
				case ITEM_TYPE_Q_AND_A:
					View qaView = OtherInfoActivity.this.getLayoutInflater().inflate(R.layout.recycler_otherinfo_q_and_a, parent, false);
					holder = new QaListHolder(qaView);
					// The viewer's own profile uses a different Q&A heading.
					if (myUserId == targetUserId) {
						((QaListHolder) holder).tvTitle.setText(R.string.otherinfo_menu_q_and_a_wo);
					} else {
						((QaListHolder) holder).tvTitle.setText(R.string.otherinfo_menu_q_and_a);
					}
					((QaListHolder) holder).tvTitle.setTextSize(isHighDpi ? 13 : 15);
					break;
			}
			return holder;
		}

		@Override
		public int getItemCount() {
			return menuTypes.size();
		}

		/**
		 * Five fixed slots; slot i matches the intro whose tag id is i + 1, through
		 * findIntroByTag.
		 */
		class VideoIntroGridAdapter extends BaseAdapter {
			final InfoAdapter outer = InfoAdapter.this, infoAdapter = outer;
			private ArrayList<String> titles = new ArrayList<>();
			ArrayList<IFVideoIntro> introList;
			int selectedIndex;

			public VideoIntroGridAdapter(ArrayList<IFVideoIntro> introList) {
				this.introList = introList;
				titles.add(getString(R.string.editinfo_vid_introduce_one));
				titles.add(getString(R.string.editinfo_vid_introduce_two));
				titles.add(getString(R.string.editinfo_vid_introduce_three));
				titles.add(getString(R.string.editinfo_vid_introduce_four));
				titles.add(getString(R.string.editinfo_vid_introduce_five));
			}

			/**
			 * Acts on selectedIndex. On the own profile, an existing intro has its file downloaded
			 * and a missing one prompts recording. On another profile with the viewer's intros
			 * unknown, SendMessageThread fetches them, using type 4 when the target has this intro
			 * and 3 otherwise. Once they are known: both have it, it downloads; only the target
			 * has it, the viewer is asked to record; only the viewer has it, a type 3 message goes
			 * through checkAndSendMessage; neither has it, a record hint is shown.
			 */
			public void refreshVideoIntros(){
				if(userInfo != null){
					ArrayList<IFVideoIntro> videoIntrosDat = userInfo.getUserVideoTagList();
					IFVideoIntro video = findIntroByTag(selectedIndex, videoIntrosDat);
					boolean datIntroExist = video != null && video.hasNetVid();
					if(targetUserId == myUserId) {
						if(datIntroExist){
							downloadVideoThumb(selectedIndex);
						}else{
							String warningText = getString(R.string.warning_no_vidinfo_hint, titles.get(selectedIndex));
							String red = getString(R.string.warning_go_recordvid);
							String blue = getString(R.string.warning_cancel);
							WarningDialog warningDialog = new WarningDialog(OtherInfoActivity.this, getString(R.string.warning_hint),
									warningText, red, blue, true, true, true,
									260, ColorUtils.getProbeLineColor(), true, true);
							warningDialog.setOkCallback(new EditInfoDialogListener(this));
							warningDialog.show();
						}
					}else{
						if(videoIntros == null){
							String messText = getString(R.string.otherinfo_vidintro_hint, titles.get(selectedIndex));
							SendMessageThread messageThread = new SendMessageThread(datIntroExist ? 4 : 3, messText);
							executor.execute(messageThread);
						}else{
							if(datIntroExist){
								video = findIntroByTag(selectedIndex, videoIntros);
								boolean dialogIntroExist = video != null && video.hasNetVid();
								if(dialogIntroExist){
									downloadVideoThumb(selectedIndex);
								}else{
									TwoLineHintDialog hintDialog = new TwoLineHintDialog(OtherInfoActivity.this, 0);
									hintDialog.setHints(getString(R.string.msg_not_play_hint1, titles.get(selectedIndex)), getString(R.string.msg_not_invite_hint2));
									hintDialog.setCallback(new EditInfoOpener(this));
									hintDialog.show();
								}
							}else{
								video = findIntroByTag(selectedIndex, videoIntros);
								boolean dialogIntroExist = video != null && video.hasNetVid();
								if(dialogIntroExist){
									String messText = getString(R.string.otherinfo_vidintro_hint, titles.get(selectedIndex));
									checkAndSendMessage(3, messText);
								}else{
									TwoLineHintDialog hintDialog = new TwoLineHintDialog(OtherInfoActivity.this, 0);
									hintDialog.setHints(getString(R.string.msg_not_invite_record_hint1, titles.get(selectedIndex)), getString(R.string.msg_not_invite_record_hint2));
									hintDialog.setCallback(new EditInfoTargetOpener(this));
									hintDialog.show();
								}
							}
						}
					}
				}
			}

			@Override
			public int getCount() {
				return titles.size();
			}

			@Override
			public Object getItem(int position) {
				return titles.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Views are inflated once per cell and cached in the tag. The hint text is set at
			 * inflation because it depends only on own-profile mode.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				IntroViewCache holder;
				if (convertView == null) {
					holder = new IntroViewCache();
					convertView = View.inflate(OtherInfoActivity.this, R.layout.gridview_otherinfo_vid_introduce, null);
					holder.thumb = (ImageView) convertView.findViewById(R.id.iv_vid);
					holder.title = (TextView) convertView.findViewById(R.id.tv_vid);
					holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
					holder.hintText = (TextView) convertView.findViewById(R.id.tv_hint);
					holder.edgeView = convertView.findViewById(R.id.view_edge);
					if(targetUserId == myUserId){
						holder.hintText.setText(R.string.otherinfo_to_complete);
					}else{
						holder.hintText.setText(R.string.otherinfo_invite_complete);
					}
					convertView.setTag(holder);

					GradientDrawable grayBgDrawable = ImageUtils.createStrokedRectDrawable(0xffffffff, DisplayUtils.dpToPx(5),
							DisplayUtils.dpToPx(5));
					VersionCompat.setViewBackground(holder.edgeView, grayBgDrawable);

					convertView.setTag(holder);

					StateListDrawable playIconDrawable = ImageUtils.createCircleStateDrawable(0xffffffff, 0x44ffffff, android.R.attr.state_pressed);
					VersionCompat.setViewBackground(holder.playIcon, playIconDrawable);
				} else {
					holder = (IntroViewCache) convertView.getTag();
				}

				holder.title.setText(titles.get(position));

				// A slot with an uploaded intro shows its 60x70dp thumbnail and the play icon. An
				// empty slot shows a rounded placeholder and the hint.
				IFVideoIntro intro = findIntroByTag(position, introList);

				if(intro != null){
					holder.playIcon.setVisibility(View.VISIBLE);
					holder.hintText.setVisibility(View.GONE);
					String introUrl = intro.getImageUrl();
					String thumbUrl = StringUtil.buildThumbnailUrl(DisplayUtils.dpToPx(60), DisplayUtils.dpToPx(70), introUrl);
					ImageDownloader.getInstance().display(avatarLoader, holder.thumb, thumbUrl, null);
				}else{
					holder.playIcon.setVisibility(View.GONE);
					holder.hintText.setVisibility(View.VISIBLE);
					GradientDrawable thumbBackgroundDrawable = ImageUtils.createRoundRectDrawable(-1580575, DisplayUtils.dpToPx(2));
					holder.thumb.setImageDrawable(thumbBackgroundDrawable);
				}
				convertView.setOnClickListener(new OtherInfoTabClickListener(this, position));

				return convertView;
			}

			/**
			 * Returns the first intro whose tag id equals tag + 1, but only if it has a network
			 * video. A match without one, no match or a null list all give null. For example, tag
			 * 2 looks for tag id 3.
			 */
			public IFVideoIntro findIntroByTag(int tag, ArrayList<IFVideoIntro> introList) {
				IFVideoIntro intro = null;
				if (introList != null) {
					for (int i = 0; i < introList.size(); i++) {
						intro = introList.get(i);
						if (intro.getTagId() == tag + 1) {
							if(!intro.hasNetVid()){
								intro = null;
							}
							return intro;
						}
					}
				}
				return null;
			}
			/**
			 * Callers reach here only after finding an intro for the slot. Its resolved image url
			 * is downloaded into a cache file derived from the url, and VideoDownloadCallback
			 * receives the slot.
			 */
			public void downloadVideoThumb(final int preDefined)  {
				IFVideoIntro introTemp = findIntroByTag(preDefined, introList);
				String url = introTemp.getImageUrl();
				url = StringUtil.resolveUrl(url, PrefManager.getInstance().getString("userResdomain"));
				final String fileName = FileUtil.getCacheFile("media", url, String.valueOf(0), true).getAbsolutePath();
				ImageDownloader.getInstance().download(fileName, url, true, false, new VideoDownloadCallback(this, preDefined));
			}

			private class IntroViewCache {
				private ImageView thumb;
				private TextView title;
				private ImageView playIcon;
				private TextView hintText;
				private View edgeView;
			}
		}

		private class TitleHolder extends RecyclerView.ViewHolder {
			private TextView tvTitle;

			public TitleHolder(View itemView) {
				super(itemView);
				tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
			}
		}

		private class MenuHolder extends RecyclerView.ViewHolder {
			private TextView tvMenu;
			private TextView tvSubMenu;
			private LinearLayout llSubMenu;
			private ImageView ivNext;

			public MenuHolder(View itemView) {
				super(itemView);
				tvMenu = (TextView) itemView.findViewById(R.id.tv_menu);
				tvSubMenu = (TextView) itemView.findViewById(R.id.tv_subMenu);
				llSubMenu = (LinearLayout) itemView.findViewById(R.id.ll_subMenu);
				ivNext = (ImageView) itemView.findViewById(R.id.iv_next);
			}
		}

		private class TagHolder extends RecyclerView.ViewHolder {
			private TextView tvMenu;
			private TagCloudLayout tagCloud;

			public TagHolder(View itemView) {
				super(itemView);
				tvMenu = (TextView) itemView.findViewById(R.id.tv_menu);
				tagCloud = (TagCloudLayout) itemView.findViewById(R.id.tag);
			}
		}

		private class NatureMatchHolder extends RecyclerView.ViewHolder {
			private TextView tvTitle;
			private TextView tvValue;
			private TextView tvQuesSign;
			private TextView tvClick;
			private TextView tvHint;

			public NatureMatchHolder(View itemView) {
				super(itemView);
				tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
				tvValue = (TextView) itemView.findViewById(R.id.tv_value);
				tvQuesSign = (TextView) itemView.findViewById(R.id.tv_quesSign);
				tvClick = (TextView) itemView.findViewById(R.id.tv_click);
				tvHint = (TextView) itemView.findViewById(R.id.tv_hint);
			}
		}

		private class VideoIntroHolder extends RecyclerView.ViewHolder {
			private GridView gvVidIntro;

			public VideoIntroHolder(View itemView) {
				super(itemView);
				gvVidIntro = (GridView) itemView.findViewById(R.id.gv_vidintro);
			}
		}

		private class QaListHolder extends RecyclerView.ViewHolder {
			private TextView tvTitle;
			private RecyclerView rcvQuestions;

			public QaListHolder(View itemView) {
				super(itemView);
				tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
				rcvQuestions = (RecyclerView) itemView.findViewById(R.id.rcv_ques);
			}
		}

		/**
		 * Lists the Q&A row's question-answer pairs in their stored order.
		 */
		private class QaAdapter extends RecyclerView.Adapter{
			private ArrayList<DatQA> qaList;

			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				return createQaHolder(parent, viewType);
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				bindQaHolder((QaHolder) holder, position);
			}

			private QaAdapter(ArrayList<DatQA> qaList){
				this.qaList = qaList;
			}

			public QaHolder createQaHolder(ViewGroup parent, int viewType) {
				View view = OtherInfoActivity.this.getLayoutInflater().inflate(R.layout.recycler_otherinfo_qalist, parent, false);
				QaHolder qaHolder = new QaHolder(view);
				boolean isHighDpi = DisplayUtils.isHighDpi();
				qaHolder.tvAnswer.setTextSize(isHighDpi ? 13 : 15);
				qaHolder.tvQuestion.setTextSize(isHighDpi ? 13 : 15);
				return qaHolder;
			}

			public void bindQaHolder(QaHolder holder, int position) {
				DatQA qa = qaList.get(position);
				// Numbered from 1; position 0 with key "Q" shows "1.Q".
				String askText = (position + 1) + "." + qa.getKey();
				holder.tvQuestion.setText(askText);
				String value = qa.getValue();
				holder.tvAnswer.setText(value);
			}

			@Override
			public int getItemCount() {
				return qaList.size();
			}

			private class QaHolder extends RecyclerView.ViewHolder{
				private TextView tvQuestion;
				private TextView tvAnswer;

				public QaHolder(View itemView) {
					super(itemView);
					tvQuestion = (TextView) itemView.findViewById(R.id.tv_ques);
					tvAnswer = (TextView) itemView.findViewById(R.id.tv_answer);
				}
			}
		}
	}

	/**
	 * Serves the prebuilt pages from bannerViews. Each page view is added on demand and removed
	 * again when destroyed. It also serves as the page key, which is why isViewFromObject compares
	 * identity.
	 */
	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = bannerViews.get(position);
			ViewPager viewPager = (ViewPager) container;
			viewPager.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager viewPager = (ViewPager) container;
			View view = bannerViews.get(position);
			viewPager.removeView(view);
		}

		@Override
		public int getCount() {
			return bannerViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/** 顶部图片、视频轮播的页面 */
	private ArrayList<View> bannerViews = new ArrayList<>();

	/**
	 * Page tag holding the video player and its play and mute buttons.
	 */
	class MediaHolder {
		private StandardGSYVideoPlayer player;
		RelativeLayout rlPlay;
		RelativeLayout rlMute;

		private MediaHolder() {}
	}

	/**
	 * On a match-success broadcast, it shows BothLikeDialog built from the "message_id" extra
	 * after stopping delivery to later receivers.
	 */
	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				String action = intent.getAction();
				if(!TextUtils.isEmpty(action) && action.equals(HeartBeatClient.ACTION_MATCH_SUCCESS)){
					abortBroadcast();//拦截，不再向下传递
					String json = intent.getStringExtra("message_id");
					BothLikeDialog dialog = new BothLikeDialog(OtherInfoActivity.this, json);
					dialog.show();
				}
			}
		}
	}

}
