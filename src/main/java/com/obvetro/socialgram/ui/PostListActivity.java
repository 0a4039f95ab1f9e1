/*
 * Shows one user's profile header above that user's posts in a zoomable RecyclerView that switches
 * between a three-column grid and a vertical list. onCreate reads the user from Intent extras,
 * builds the header, wraps PostListAdapter in a ZoomHeaderAdapter that puts the header at position
 * 0, and starts PostLoadThread. The thread fetches one page at offset loadedCount, parses and
 * filters it, and posts a LOAD or LOAD_FAIL message to PostListHandler, which fills the list,
 * extends it or replaces it with a message row on the main thread. PostListAdapter keeps one empty
 * or error message per mode and swaps picWall between grid, linear and empty layout managers to
 * match; PostSpaceDecoration reads the same mode and message to place its gaps. The
 * TimelineListener callbacks keep this list in step with changes made on a detail screen.
 */
package com.obvetro.socialgram.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.model.ShareContent;
import com.obvetro.socialgram.service.BaseService;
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
import com.obvetro.socialgram.widget.zoomrecycler.ZoomHeaderAdapter;
import com.obvetro.socialgram.widget.zoomrecycler.ZoomRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TimelineListener so a detail screen can push edits, removals and extra pages back
 * into this list; every callback passes indexes into the posts list, which the adapter shifts by
 * one for the header.
 */
public class PostListActivity extends BaseActivity implements View.OnClickListener, PostDetailActivity.TimelineListener {

	/**
	 * Span count for the grid manager. PostSpaceDecoration only sets insets for columns 0, 1 and
	 * 2, so it fits this value of 3. With GRID_RATIO at 1.0 a grid cell's height equals its width.
	 */
	private final static int GRID_COLUMN_COUNT = 3; // 网格列数
	private final static float GRID_RATIO = 1.0f; // 网格比例

	// message what值
	private final static int LOAD = 0;
	/**
	 * Message codes for PostListHandler: LOAD carries an ArrayList of parsed posts in obj, and
	 * LOAD_FAIL carries the text to show as the message row.
	 */
	private final static int LOAD_FAIL = 1;

	/**
	 * Set in onCreate only once the Intent holds a valid user id. It is cleared in onDestroy only
	 * by the instance that is still current, so an older instance finishing does not wipe a newer
	 * one.
	 */
	private static PostListActivity currentInstance;

	/**
	 * Returns null before onCreate gets past its checks and after onDestroy.
	 */
	public static PostListActivity getInstance() {
		return currentInstance;
	}

	private View headerView;

	private ImageView linearIcon, gridIcon;

	/**
	 * Three layout managers are built once and swapped on picWall: grid and linear for posts, and
	 * emptyLayoutManager, a plain vertical list, while a single message row stands in for the
	 * posts.
	 */
	private ZoomRecyclerView picWall;
	private PostGridLayoutManager gridLayoutManager;
	private PostLinearLayoutManager linearLayoutManager;
	private PostLinearLayoutManager emptyLayoutManager;
	PostListAdapter adapter;
	/**
	 * Wraps adapter and adds the header at position 0, which is why every position sent to it is
	 * the posts index plus one.
	 */
	private ZoomHeaderAdapter wrapperAdapter;

	private ImageView portraitView; // 头像


	/**
	 * Id of the profile being shown; -1 from the Intent closes the activity. It is also compared
	 * with the logged-in user id to pick first-person labels and to decide whether a loaded page
	 * is cached.
	 */
	public long userId;
	private String portraitUrl;
	private String nickName;
	private int likeTaCount;
	private int sex;

	/**
	 * Offset sent with each page request. It is advanced by the count each response reports and
	 * overwritten from the detail screen's result.
	 */
	public int loadedCount;
	/**
	 * Cleared when a response reports no added posts, and set from the detail screen's result.
	 */
	public boolean hasMore = true;

	/**
	 * Three loader setups: imageLoader draws the circular portrait, while the other two hold the
	 * placeholder drawables for grid and list thumbnails. All three are released in onDestroy.
	 */
	private com.imageloader.cache.DiskCache gridImageOptions, linearImageOptions, imageLoader;
	private RelativeLayout vipLayout;
	/**
	 * Portrait edge in pixels (65 dp), used both to request the portrait and to find its cached
	 * file when sharing.
	 */
	private int portraitSize;
	private int vipFlag;

	/**
	 * Inset sizes in pixels, set in onCreate. PostSpaceDecoration uses itemWidth and itemHeight
	 * only as horizontal insets, never as item sizes.
	 */
	private int edgeSpacing;
	private int spacing;
	private int itemWidth;
	private int itemHeight;

	ImageView topBackground;
	TextView titleBackground;
	TextView maskView;
	ProgressBar loadingBar;
	/**
	 * Title background alpha (0 to 255), kept so a background loaded later starts at it.
	 */
	int pageNumber;

	private PostListHandler handler;

	/**
	 * Holds the activity weakly so a pending message does not keep a finished activity alive. A
	 * message that arrives after the activity is collected is dropped.
	 */
	private static class PostListHandler extends Handler {
		private WeakReference<PostListActivity> activityRef;

		private PostListHandler(PostListActivity activity) {
			this.activityRef = new WeakReference<PostListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PostListActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case LOAD:
				activity.loadingBar.setVisibility(View.GONE);

				// This is read before stopRefresh(). When a further page was loading, its result
				// is appended even if it is empty. Running out of posts therefore never replaces a
				// filled list with the empty message; only a first load that finds no posts shows
				// it.
				boolean refreshing = activity.wrapperAdapter.isBottomRefreshing();
				activity.wrapperAdapter.stopRefresh();
				// PostLoadThread always builds this list as an ArrayList, so the cast holds.
				ArrayList<DatTimeLine> timelines = (ArrayList<DatTimeLine>) msg.obj;
				if (timelines.size() > 0 || refreshing) {
					if (refreshing) { // 追加
						activity.adapter.appendTimelines(timelines);
					} else {
						activity.adapter.setTimelines(timelines);
					}
				} else {
					// A first load with no posts shows the no-posts message, which
					// onBindViewHolder recognises by comparing it with this same string resource.
					activity.adapter.setEmptyMessage(activity.getString(R.string.include_empty_otherpublish1));
				}
				break;
			// A failed load of any page, first or later, puts the error row in place of the list,
			// because getItemCount returns 1 while a message is set.
			case LOAD_FAIL:
				activity.loadingBar.setVisibility(View.GONE);
				activity.wrapperAdapter.stopRefresh();
				String errorMsg = (String) msg.obj;
				activity.adapter.setEmptyMessage(errorMsg);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the profile from Intent extras, builds the header and title bar, sets up picWall
		// in grid mode and starts the first page load. The thread starts last because it reads the
		// adapter's list and posts to the handler, and both must exist by then.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postlist);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		// fid is the only required extra. sex defaults to 2, which the share text treats as the
		// female form, and isvip defaults to 1, which shows the VIP badge.
		userId = intent.getLongExtra("fid", -1);
		nickName = intent.getStringExtra("nick");
		portraitUrl = intent.getStringExtra("head");
		likeTaCount = intent.getIntExtra("liketa", 0);
		sex = intent.getIntExtra("sex", 2);
		vipFlag = intent.getIntExtra("isvip", 1); // 默认是vip
		int talikeCount = intent.getIntExtra("talike", 0);
		if (userId == -1) {
			finish();
			return;
		}
		currentInstance = this;

		// Worked example, if dpToPx gives 60 for 20 dp and 30 for 10 dp: itemWidth = (60 - 60) / 3
		// = 0 and itemHeight = (60 + 30) / 3 = 30. The three columns then get side insets of 60+0,
		// 30+30 and 0+60, so every column ends up the same width.
		edgeSpacing = DisplayUtils.dpToPx(20.0f);
		spacing = DisplayUtils.dpToPx(10.0f);
		itemWidth = (int) ((spacing * 2 - edgeSpacing) / 3f);
		itemHeight = (int) ((edgeSpacing + spacing) / 3f);

		// Created on the main thread here, so its messages are handled on the main thread.
		handler = new PostListHandler(this);
		imageLoader = AppUtil.createDiskCache();
		GradientDrawable defaultDrawable = ImageUtils.createCircleDrawable(0xFFF4F4F4);
		imageLoader.setFailedDrawable(defaultDrawable);
		imageLoader.setLoadingDrawable(defaultDrawable);
		imageLoader.setCircular(true);

		gridImageOptions = AppUtil.createDiskCache();
		GradientDrawable girdDrawable = ImageUtils.createRoundedColorDrawable(0xFFFFFFFF, null);
		gridImageOptions.setLoadingDrawable(girdDrawable);
		gridImageOptions.setFailedDrawable(girdDrawable);

		GradientDrawable linearDrawable = ImageUtils.createRoundedColorDrawable(0xFFF4F4F4, null);
		linearImageOptions = AppUtil.createDiskCache();
		linearImageOptions.setLoadingDrawable(linearDrawable);
		linearImageOptions.setFailedDrawable(linearDrawable);

		titleBackground = (TextView) findViewById(R.id.tv_titleBG);
		titleBackground.setVisibility(View.GONE);
		// The title bar background is the top strip of the profile wallpaper, cut to the title bar
		// height by cropBlurredBitmap. It starts hidden.
		Bitmap titleBackgroundBitmap = ImageUtils.decodeResourceScaled(R.drawable.personal_bg, 1);
		if (titleBackgroundBitmap != null) {
			int titlebarHeight = (int) getResources().getDimension(R.dimen.title_height);
			Bitmap titleBackgroundNewBitmap = ImageUtils.cropBlurredBitmap(titleBackgroundBitmap, 0, 0, titleBackgroundBitmap.getWidth(), titlebarHeight);
			VersionCompat.setViewBackground(titleBackground, new BitmapDrawable(getResources(), titleBackgroundNewBitmap));
		}

		maskView = (TextView) findViewById(R.id.tv_mask);
		maskView.setVisibility(View.GONE);
		maskView.setOnClickListener(this);

		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		// The loading drawable is replaced with the app's own only on API 23 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Drawable drawable = getResources().getDrawable(R.drawable.widget_pulltorefresh_loading);
			loadingBar.setIndeterminateDrawable(drawable);
		}
		loadingBar.setVisibility(View.GONE);

		ImageView backView = (ImageView) findViewById(R.id.iv_back);
		backView.setImageDrawable(ImageUtils.createImageStateDrawable(0xFFFFFFFF, 0xFFFFFF, R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed));
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);

		ImageView shareView = (ImageView) findViewById(R.id.iv_share);
		shareView.setImageDrawable(ImageUtils.createImageStateDrawable(0xFFFFFFFF, 0xFFFFFF, R.drawable.card_share, R.drawable.card_share, android.R.attr.state_pressed));
		RelativeLayout shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
		shareLayout.setOnClickListener(this);

		headerView = View.inflate(this, R.layout.recycler_postlist_head, null);
		topBackground = (ImageView) headerView.findViewById(R.id.iv_topBG);
		Bitmap wallPaper = ImageUtils.decodeResourceScaled(R.drawable.personal_bg, 1);
		topBackground.setImageBitmap(wallPaper);

		portraitView = (ImageView) headerView.findViewById(R.id.iv_portrait);
		portraitSize = DisplayUtils.dpToPx(65.0f);
		ImageDownloader.getInstance().display(imageLoader, portraitView, StringUtil.buildThumbnailUrl(portraitSize, portraitSize, portraitUrl), new WallpaperLoadCallback(this));
		RelativeLayout portraitLayout = (RelativeLayout) headerView.findViewById(R.id.rl_portrait);
		VersionCompat.setViewBackground(portraitLayout, ImageUtils.createCircleDrawable(0xFFFFFFFF));
		vipLayout = (RelativeLayout) headerView.findViewById(R.id.rl_vip);
		// Only a flag of exactly 1 shows the VIP badge.
		if (vipFlag == 1) {
			vipLayout.setVisibility(View.VISIBLE);
		} else {
			vipLayout.setVisibility(View.GONE);
		}

		TextView nickView = (TextView) headerView.findViewById(R.id.tv_nick);
		nickView.setText(nickName);

		TextView talikeTextView = (TextView) headerView.findViewById(R.id.tv_talike); // 他喜欢
		// The labels switch to first-person wording when the profile is the logged-in user's own.
		long loginUser = PrefManager.getInstance().getLong("userId");
		if (loginUser == userId) {
			talikeTextView.setText(R.string.postlist_wolike);
		} else {
			talikeTextView.setText(R.string.postlist_talike);
		}
		TextView talikeNumTextView = (TextView) headerView.findViewById(R.id.tv_talikeCount); // 他喜欢*个
		// Counts of 10000 or more are shown in whole ten-thousands with a w suffix. Integer
		// division drops the rest, so 25300 becomes 2w.
		talikeNumTextView.setText(talikeCount >= 10000 ? (talikeCount / 10000) + "w" : String.valueOf(talikeCount));

		TextView liketaTextView = (TextView) headerView.findViewById(R.id.tv_liketa); // 喜欢他
		if (loginUser == userId) {
			liketaTextView.setText(R.string.postlist_likewo);
		} else {
			liketaTextView.setText(R.string.postlist_liketa);
		}
		TextView liketaNumTextView = (TextView) headerView.findViewById(R.id.tv_liketaCount); // 喜欢*个
		liketaNumTextView.setText(likeTaCount >= 10000 ? (likeTaCount / 10000) + "w" : String.valueOf(likeTaCount));

		RelativeLayout linearLayout = (RelativeLayout) headerView.findViewById(R.id.rl_linear); // 列表
		linearLayout.setOnClickListener(this);
		linearIcon = (ImageView) headerView.findViewById(R.id.iv_linear);
		StateListDrawable linearStateDrawable = ImageUtils.createImageStateDrawable(0, ColorUtils.getProbeLineColor(), R.drawable.personal_linear, R.drawable.personal_linear,
				android.R.attr.state_selected);
		linearIcon.setImageDrawable(linearStateDrawable);
		RelativeLayout gridLayout = (RelativeLayout) headerView.findViewById(R.id.rl_grid); // 网格
		gridLayout.setOnClickListener(this);
		gridIcon = (ImageView) headerView.findViewById(R.id.iv_grid);
		StateListDrawable gridStateDrawable = ImageUtils.createImageStateDrawable(0, ColorUtils.getProbeLineColor(), R.drawable.personal_grid, R.drawable.personal_grid, android.R.attr.state_selected);
		gridIcon.setImageDrawable(gridStateDrawable);
		// Grid starts selected to match the adapter's default GRID_MODE and the grid manager set
		// below.
		gridIcon.setSelected(true);
		linearIcon.setSelected(false);

		picWall = (ZoomRecyclerView) findViewById(R.id.zrv_picWall);
		gridLayoutManager = new PostGridLayoutManager(this, GRID_COLUMN_COUNT);
		linearLayoutManager = new PostLinearLayoutManager(this);
		emptyLayoutManager = new PostLinearLayoutManager(this);
		picWall.setLayoutManager(gridLayoutManager);
		// The adapter keeps picWall so it can swap layout managers on it later.
		adapter = new PostListAdapter(picWall);

		wrapperAdapter = new ZoomHeaderAdapter(picWall, adapter, headerView);
		picWall.setAdapter(wrapperAdapter);
		picWall.setHasFixedSize(true);
		PostSpaceDecoration decoration = new PostSpaceDecoration();
		picWall.addItemDecoration(decoration);
		picWall.setAlphaListener(new ToolbarAlphaListener(this));
		picWall.setPageRange(new ZoomPositionListener(this), adapter.mode, 1);
		wrapperAdapter.setRefreshCallback(new PostListRefreshListener(this));

		// Loads the first page at offset loadedCount, which is still 0 here.
		new PostLoadThread().start();

		boolean isHighDpi = DisplayUtils.isHighDpi();
		nickView.setTextSize(isHighDpi ? 15.5f : 17.5f);
		talikeTextView.setTextSize(isHighDpi ? 12 : 14f);
		liketaTextView.setTextSize(isHighDpi ? 12 : 14f);
		talikeNumTextView.setTextSize(isHighDpi ? 18 : 20f);
		liketaNumTextView.setTextSize(isHighDpi ? 18 : 20f);
	}

	// 同步布局方式
	void syncLayoutMode(int modeWhenSwitch, int modePassIn) {
		// Switches to modeWhenSwitch only when the list is currently in modePassIn. With the list
		// in grid, syncLayoutMode(LINEAR_MODE, GRID_MODE) switches to the list, but
		// syncLayoutMode(LINEAR_MODE, LINEAR_MODE) changes nothing.
		int currentMode = adapter.getMode();
		if (currentMode != modeWhenSwitch && currentMode == modePassIn) {
			adapter.setMode(modeWhenSwitch);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.rl_share: // 分享

			// The share text and title come from templates under two keys of the map parsed from
			// shareMegContent. When a key is absent or fills to an empty string, string resources
			// are used instead.
			String shareMegContent = "";
			HashMap<String, String> hashMap = BaseService.parseParams(shareMegContent);
			ShareContent shareContent = new ShareContent();
			// The link is the shareMeUrl format filled with the profile user id. The same URL is
			// used as the original, site and title link.
			String url = String.format(ConnectUtil.shareMeUrl, String.valueOf(userId));
			shareContent.setOriginTitleUrl(url); // 原分享链接
			shareContent.setSiteUrl(url); // 网页链接
			shareContent.setTitleUrl(url);
			boolean isHeaderExsit = false;
			// The portrait is shared only if its thumbnail is already in the loader's disk cache,
			// looked up by a thumbnail URL built from portraitUrl. Otherwise the app logo is
			// written to a cache file and reused as long as that file exists and is not empty.
			if (!TextUtils.isEmpty(portraitUrl)) {
				String thumbnailUrl = StringUtil.buildThumbnailUrl(portraitSize, portraitSize, portraitUrl);
				File imageFile = imageLoader.getCachedFile(thumbnailUrl);
				if (imageFile != null) {
					String path = imageFile.getAbsolutePath();
					shareContent.setImagePath(path);
					isHeaderExsit = true;
				}
			}
			if (!isHeaderExsit) {
				Bitmap defaultHeader = ImageUtils.decodeResourceScaled(R.drawable.logo, 1);
				File defaultImage = FileUtil.getCacheFile("media", "share", "png", false);
				String path = defaultImage.getAbsolutePath();
				File shareFile = new File(path);
				if (shareFile == null || !shareFile.exists() || shareFile.length() <= 0) {
					FileUtil.saveBitmap(Bitmap.CompressFormat.PNG, defaultHeader, path);
				}
				shareContent.setImagePath(path);
			}
			String text = "";
			if (hashMap != null && hashMap.containsKey("SHARE_OTHER_HOME_PAEG_CONTENT")) {
				String content = hashMap.get("SHARE_OTHER_HOME_PAEG_CONTENT");
				// Fills the template with the gendered word (sex 2 gives the female form, any
				// other value the male), the nickname, the picture post type, an empty string and
				// the count of users who like this profile.
				String sexString = getString(sex == 2 ? R.string.sharepopup_share_female : R.string.sharepopup_share_male);
				String forkType = getString(R.string.sharepopup_posttitle_pic);
				text = StringUtil.fillPlaceholders(content, sexString, nickName, forkType, "", likeTaCount);
			}
			text = TextUtils.isEmpty(text) ? getString(R.string.sharepopup_when_other_homepage, nickName) : text;
			shareContent.setText(text);

			shareContent.setSite(getString(R.string.app_name));
			String title = "";
			if (hashMap != null && hashMap.containsKey("SHARE_COMMON_TITLE")) {
				String content = hashMap.get("SHARE_COMMON_TITLE");
				String sexString = getString(sex == 2 ? R.string.sharepopup_share_female : R.string.sharepopup_share_male);
				String forkType = getString(R.string.sharepopup_posttitle_pic);
				title = StringUtil.fillPlaceholders(content, sexString, nickName, forkType, "", likeTaCount);
			}
			title = TextUtils.isEmpty(title) ? getString(R.string.sharepopup_sharetitle, getString(R.string.app_name)) : title;
			shareContent.setTitle(title);

			SharePopup shareDialog = new SharePopup(this, 1, shareContent);
			shareDialog.setCallback(new PostListEventListener(this));
			shareDialog.show(view);
			break;
		case R.id.tv_mask:
			// Position 0 is the header, so this scrolls to the very top.
			picWall.smoothScrollToPosition(0);
			break;
		case R.id.rl_grid:
			// Both buttons go through setMode, which also updates the icons, the layout manager
			// and picWall's page.
			adapter.setMode(PostListAdapter.GRID_MODE);
			break;
		case R.id.rl_linear:
			adapter.setMode(PostListAdapter.LINEAR_MODE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the return from a detail screen. hasMore is taken from the result
		// whatever the interface type, but loadedCount and the scroll position change only when
		// the result came from the moment detail interface.
		switch (requestCode) {
		case 0: // 跳转
			if (data != null) {
				String intefaceType = data.getStringExtra("IntefaceType");
				int position = data.getIntExtra("position", 0);
				// The seenCount extra becomes loadedCount, the offset for the next page request.
				int fupCount = data.getIntExtra("seenCount", 0);
				hasMore = data.getBooleanExtra("hasMore", true);
				if (intefaceType.equals(ConnectUtil.momentDetailUrl)) {
					loadedCount = fupCount;
					// The +1 skips the header, so position is an index into the posts list.
					picWall.scrollToPosition(position + 1);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (currentInstance == this) {
			currentInstance = null;
		}
		// The null checks cover an activity that called finish in onCreate before the three
		// loaders were created; onDestroy still runs then.
		if (imageLoader != null) {
			imageLoader.release();
		}
		if (gridImageOptions != null) {
			gridImageOptions.release();
		}
		if (linearImageOptions != null) {
			linearImageOptions.release();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish so the closing transition uses these animations.
		overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
	}

	@Override
	public void onItemUpdated(DatTimeLine dtl, int position) { // 内容变更
		// All three callbacks act only in grid or list mode, the two modes the adapter has. They
		// pass indexes into the posts list, without the header.
		if (adapter != null) {
			switch (adapter.getMode()) {
			case PostListAdapter.GRID_MODE:
			case PostListAdapter.LINEAR_MODE:
				adapter.updateTimeline(dtl, position);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDataAppended(ArrayList<DatTimeLine> list) { // 追加多页数据
		if (adapter != null) {
			switch (adapter.getMode()) {
			case PostListAdapter.GRID_MODE:
			case PostListAdapter.LINEAR_MODE:
				adapter.appendTimelines(list);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemRemoved(int position) { // 删除
		if (adapter != null) {
			switch (adapter.getMode()) {
			case PostListAdapter.GRID_MODE:
			case PostListAdapter.LINEAR_MODE:
				adapter.removeTimeline(position);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Binds the posts in one of two modes, or a single message row when the current mode has an
	 * empty or error message. Its positions count posts only; the wrapper puts the header in
	 * front, so every notify call on wrapperAdapter adds one.
	 */
	public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		final PostListActivity activity = PostListActivity.this;
		private final static int GRID_MODE = 0;
		private final static int LINEAR_MODE = 1;
		/**
		 * Also the view type of every row; see getItemViewType.
		 */
		private int mode = GRID_MODE;
		/**
		 * Empty or error text keyed by mode. Writers always set or clear both modes together, and
		 * a non-empty value for the current mode turns the list into one message row.
		 */
		private SparseArray<String> emptyMessages = new SparseArray<String>();
		ArrayList<DatTimeLine> timelines = new ArrayList<DatTimeLine>();

		private RecyclerView recyclerView;
		private Context context;

		private int screenWidth;

		/**
		 * Grid thumbnail size in pixels. It is computed in onCreateViewHolder and reused in
		 * onBindViewHolder to request a thumbnail of the same size.
		 */
		private int imageWidth;
		private int imageHeight;

		public PostListAdapter(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
			context = recyclerView.getContext();
			screenWidth = DisplayUtils.getScreenWidth();
		}

		public String getEmptyMessage(int type) {
			return emptyMessages.get(type);
		}

		public void setEmptyMessage(String errorMsg) {
			// Sets the message for both modes and moves picWall to the empty manager. The posts
			// stay in timelines and come back once a later set or append clears the message.
			emptyMessages.put(GRID_MODE, errorMsg);
			emptyMessages.put(LINEAR_MODE, errorMsg);
			recyclerView.setLayoutManager(emptyLayoutManager);
		}

		public ArrayList<DatTimeLine> getTimelines() {
			return timelines;
		}

		public void setTimelines(ArrayList<DatTimeLine> timelines) {
			// Copies into the adapter's own list rather than keeping the caller's. Messages are
			// cleared only when posts are present. Then the manager is chosen: the empty one while
			// a message remains, otherwise the one for the mode, swapping only when it differs.
			this.timelines.clear();
			this.timelines.addAll(timelines);
			if (this.timelines.size() > 0) {
				emptyMessages.remove(LINEAR_MODE);
				emptyMessages.remove(GRID_MODE);
			}
			if (mode == LINEAR_MODE || mode == GRID_MODE) {
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (!TextUtils.isEmpty(getEmptyMessage(mode)) && layoutManager != emptyLayoutManager) {
					recyclerView.setLayoutManager(emptyLayoutManager);
				} else {
					if (mode == LINEAR_MODE && layoutManager != linearLayoutManager) {
						recyclerView.setLayoutManager(linearLayoutManager);
					} else if (mode == GRID_MODE && layoutManager != gridLayoutManager) {
						recyclerView.setLayoutManager(gridLayoutManager);
					}
				}
				wrapperAdapter.notifyDataSetChanged();
			}
		}

		public void updateTimeline(DatTimeLine dtl, int position) {
			// Positions outside the list are ignored. Otherwise the row at position + 1 in the
			// wrapper is rebound from the entry held in timelines.
			if (position < timelines.size() && position >= 0) {
				int rp = position + 1;
				wrapperAdapter.notifyItemChanged(rp);
			}
		}

		public void removeTimeline(int position) {
			// Positions outside the list are ignored. Otherwise the post is removed and the
			// removal is announced at position + 1 because of the header.
			if (position < timelines.size() && position >= 0) {
				timelines.remove(position);
				int rp = position + 1;
				wrapperAdapter.notifyItemRemoved(rp);
			}
		}

		public void appendTimelines(List<DatTimeLine> list) {
			// errorShown is read before the messages are cleared. If a message row was on screen,
			// the old posts were never laid out as rows, so the range insert is skipped and the
			// code below reapplies the mode and rebinds everything instead.
			int count1 = timelines.size();
			int count2 = list.size();
			boolean errorShown = !TextUtils.isEmpty(emptyMessages.get(mode));
			// Messages survive only when the list is still empty after this call, so even an empty
			// append to a filled list clears a message.
			if (timelines.size() > 0 || count2 > 0) {
				emptyMessages.remove(GRID_MODE);
				emptyMessages.remove(LINEAR_MODE);
			}
			if (count2 > 0) {
				timelines.addAll(list);
				if (!errorShown && (mode == GRID_MODE || mode == LINEAR_MODE)) {
					// Example: with 12 posts shown and 6 added, the insert starts at wrapper
					// position 13, just past the header and the old rows.
					wrapperAdapter.notifyItemRangeInserted(count1 + 1, count2);
				}
			}
			if (errorShown && TextUtils.isEmpty(emptyMessages.get(mode))) {
				setMode(mode);
				wrapperAdapter.notifyDataSetChanged();
			}
		}

		public void setMode(int mode) { // 设置布局类型
			// Stores the mode, marks the matching icon selected and puts on the manager for the
			// mode, or the empty manager when the mode has a message. Only the message case forces
			// a full rebind here.
			this.mode = mode;
			gridIcon.setSelected(mode == GRID_MODE);
			linearIcon.setSelected(mode == LINEAR_MODE);
			if (mode == LINEAR_MODE) {
				recyclerView.setLayoutManager(linearLayoutManager);
			} else if (mode == GRID_MODE) {
				recyclerView.setLayoutManager(gridLayoutManager);
			}

			if (!TextUtils.isEmpty(emptyMessages.get(mode))) {
				recyclerView.setLayoutManager(emptyLayoutManager);
				wrapperAdapter.notifyDataSetChanged();
			} else {
				switch (mode) {
				case GRID_MODE:
					recyclerView.setLayoutManager(gridLayoutManager);
					break;
				case LINEAR_MODE:
					recyclerView.setLayoutManager(linearLayoutManager);
					break;
				}
			}

			// Keeps picWall's page index in step with the mode, setting it only when it differs.
			if (picWall.getCurrentPage() != mode) {
				picWall.setCurrentPage(mode);
			}
		}

		public int getMode() { // 获取当前类型
			return mode;
		}

		@Override
		public int getItemViewType(int position) {
			// Every row has the mode as its view type, so message rows and post rows share a type.
			// onCreateViewHolder tells them apart by looking up the message, and onBindViewHolder
			// checks the holder class before casting.
			return mode;
		}

		@Override
		public int getItemCount() {
			// One row for the message, otherwise one per post. The header is counted by the
			// wrapper, not here.
			String emptyString = emptyMessages.get(mode);
			int itemCount = (!TextUtils.isEmpty(emptyString)) ? 1 : timelines.size();
			return itemCount;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context context = parent.getContext();
			RecyclerView.ViewHolder holder;
			// The holder kind follows whether a message is set at creation time, not the view type
			// alone.
			String errorMsg = emptyMessages.get(viewType);
			if (!TextUtils.isEmpty(errorMsg)) {
				View emptyRoot = View.inflate(context, R.layout.recycler_personal_empty, null);
				holder = new EmptyHolder(emptyRoot);

				boolean isHighDpi = DisplayUtils.isHighDpi();
				// These dimension values are already in pixels, hence COMPLEX_UNIT_PX below.
				float textSize1 = getResources().getDimension(R.dimen.empty1_small);
				float textSize2 = getResources().getDimension(R.dimen.empty1_large);
				float textSize3 = getResources().getDimension(R.dimen.empty2_small);
				float textSize4 = getResources().getDimension(R.dimen.empty2_large);
				((EmptyHolder) holder).titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHighDpi ? textSize1 : textSize2);
				((EmptyHolder) holder).subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHighDpi ? textSize3 : textSize4);

			} else {
				switch (viewType) {
				case LINEAR_MODE: // 列表视图
					View linearRoot = View.inflate(context, R.layout.recycler_personal_linear, null);
					holder = new LinearHolder(linearRoot);
					break;
				case GRID_MODE: // 网格视图
				default:
					View gridRoot = View.inflate(context, R.layout.recycler_personal_grid, null);
					holder = new GridHolder(gridRoot);

					// The cell is sized only while the grid manager is on picWall. Example with a
					// 1080 px screen and insets of 30 and 60 px: (1080 - (60 + 120)) / 3 = 300 px,
					// which matches the 60 px of side insets PostSpaceDecoration gives each
					// column.
					RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
					if (layoutManager instanceof PostGridLayoutManager) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((GridHolder) holder).image.getLayoutParams();
						int spacesCount = spacing * 2 + edgeSpacing * 2;
						imageWidth = (int) ((screenWidth * 1.0f - spacesCount) / ((PostGridLayoutManager) layoutManager).getSpanCount());
						// With GRID_RATIO at 1.0 this equals the width, so the cells are square.
						imageHeight = (int) (imageWidth / GRID_RATIO * GRID_RATIO);

						params.width = imageWidth;
						params.height = imageHeight;
						((GridHolder) holder).image.setLayoutParams(params);
					}

					boolean isHighDpi = DisplayUtils.isHighDpi();
					((GridHolder) holder).picNumText.setTextSize(isHighDpi ? 12 : 14);
					break;
				}
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			// Because the view type is the mode, errorMsg is the current mode's message.
			int viewType = getItemViewType(position);
			String errorMsg = emptyMessages.get(viewType);
			if (!TextUtils.isEmpty(errorMsg)) {
				if (holder instanceof EmptyHolder) {
					EmptyHolder emptyHolder = (EmptyHolder) holder;
					// Known messages are told apart by comparing them with the same string
					// resources the loader and handler put in. Any other text is shown as the
					// subtitle under a generic failure title.
					if (errorMsg.equals(getString(R.string.if_net_error))) { // 网络错误
						emptyHolder.icon.setImageResource(R.drawable.connectutil_net_error);
						emptyHolder.titleView.setText(R.string.include_empty_neterror1);
						emptyHolder.subtitleView.setText(R.string.include_empty_neterror2);

					} else if (errorMsg.equals(getString(R.string.include_empty_otherpublish1))) {
						emptyHolder.icon.setImageResource(R.drawable.personal_empty);
						emptyHolder.titleView.setText(R.string.include_empty_otherpublish1);
						emptyHolder.subtitleView.setText(R.string.include_empty_otherpublish2);
					} else { // 其他错误
						emptyHolder.icon.setImageResource(R.drawable.personal_empty);
						emptyHolder.titleView.setText(R.string.connectutil_data_achieve_fail);
						emptyHolder.subtitleView.setText(errorMsg);
					}
				}
			} else {
				// A new listener on each bind captures this row's index in the posts list.
				holder.itemView.setOnClickListener(new PostItemClickListener2(this, position));
				switch (viewType) {
				case GRID_MODE: // 网格
					if (holder instanceof GridHolder) {
						GridHolder gridHolder = (GridHolder) holder;
						// Each post must carry at least one media item, because only the first
						// item's image is shown.
						DatTimeLine timeLine = timelines.get(position);
						int mediaType = timeLine.getMediaType();
						List<IFMedia> mediaList = timeLine.getMedia_list();
						String imgUrl = mediaList.get(0).getImageUrl();
						// The thumbnail URL asks for the cell size computed in onCreateViewHolder.
						imgUrl = StringUtil.buildThumbnailUrl(imageWidth, imageHeight, imgUrl);
						ImageDownloader.getInstance().display(gridImageOptions, gridHolder.image, imgUrl, null);

						// Applies the shared cell size to every bound holder while the grid
						// manager is on.
						RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
						if (layoutManager instanceof PostGridLayoutManager) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridHolder.image.getLayoutParams();
							params.width = imageWidth;
							params.height = imageHeight;
							gridHolder.image.setLayoutParams(params);
						}

						// 多图图片标签
						int cornerRadius = DisplayUtils.dpToPx(10.0f);
						GradientDrawable picDrawable = ImageUtils.createRoundedColorDrawable(0x4c646464, new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, });
						VersionCompat.setViewBackground(gridHolder.picNumLayout, picDrawable);
						// Media type 1 shows a count badge, capped so that 100 or more reads 99+,
						// and with no media the badge stays visible but empty. Any other type
						// hides the badge.
						if (mediaType == 1) {
							int picCount = mediaList.size();
							if (picCount > 0) {
								String picNum = String.valueOf(picCount);
								if (picCount >= 100) {
									picNum = "99+";
								}
								gridHolder.picNumLayout.setVisibility(View.VISIBLE);
								gridHolder.picNumText.setText(picNum);
							} else {
								gridHolder.picNumLayout.setVisibility(View.VISIBLE);
								gridHolder.picNumText.setText("");
							}
						} else { // 默认是视频
							gridHolder.picNumLayout.setVisibility(View.GONE);
						}

						// A price above zero marks a paid post with an icon on a translucent dark
						// circle.
						if (timeLine.getPrice() <= 0) {
							gridHolder.payIcon.setVisibility(View.GONE);
						} else {
							gridHolder.payIcon.setVisibility(View.VISIBLE);
							GradientDrawable payDrawable = ImageUtils.createCircleDrawable(0x66000000);
							VersionCompat.setViewBackground(gridHolder.payIcon, payDrawable);
						}

						boolean isHighDpi = DisplayUtils.isHighDpi();
						gridHolder.picNumText.setTextSize(isHighDpi ? 14 : 16);
					}
					break;
				case LINEAR_MODE:
					// Skips a message holder that came back under the same view type.
					if (!(holder instanceof LinearHolder)) {
						break;
					}
					LinearHolder linearHolder = (LinearHolder) holder;
					DatTimeLine timeLine = timelines.get(position);
					List<IFMedia> mediaList = timeLine.getMedia_list();
					String imgUrl = mediaList.get(0).getImageUrl();
					// The list uses the slim URL form of the first image instead of a sized
					// thumbnail.
					String thumbnailImgUrl = StringUtil.buildSlimUrl(imgUrl);
					int mediaType = timeLine.getMediaType();
					ImageDownloader.getInstance().display(linearImageOptions, linearHolder.image, thumbnailImgUrl, null);

					// 多图图片标签
					int cornerRadius = DisplayUtils.dpToPx(10.0f);
					GradientDrawable picDrawable = ImageUtils.createRoundedColorDrawable(0x4c646464, new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, });
					VersionCompat.setViewBackground(linearHolder.picNumLayout, picDrawable);
					if (mediaType == 1) {
						int picCount = mediaList.size();
						if (picCount > 0) {
							String picNum = String.valueOf(picCount);
							if (picCount >= 100) {
								picNum = "99+";
							}
							linearHolder.picNumLayout.setVisibility(View.VISIBLE);
							linearHolder.picNumText.setText(picNum);
						} else {
							linearHolder.picNumLayout.setVisibility(View.VISIBLE);
							linearHolder.picNumText.setText("");
						}
					} else { // 默认是视频
						linearHolder.picNumLayout.setVisibility(View.GONE);
					}

					if (timeLine.getPrice() <= 0) {
						linearHolder.payIcon.setVisibility(View.GONE);
					} else {
						linearHolder.payIcon.setVisibility(View.VISIBLE);
						GradientDrawable payDrawable = ImageUtils.createCircleDrawable(0x66000000);
						VersionCompat.setViewBackground(linearHolder.payIcon, payDrawable);
					}

					String textContent = timeLine.getTextContent();
					if (TextUtils.isEmpty(textContent)) {
						linearHolder.contentText.setVisibility(View.GONE);
					} else {
						linearHolder.contentText.setVisibility(View.VISIBLE);
						linearHolder.contentText.setText(textContent);
					}

					// The creation time is shown relative to now.
					String timeLagString = DateUtils.formatTimeAgo(timeLine.getCreateTime());
					linearHolder.timeText.setText(timeLagString);

					int seenCount = timeLine.getSeenCount();
					linearHolder.eyeText.setText(String.valueOf(seenCount));

					int likeCount = timeLine.getLikedCount();
					linearHolder.zanText.setText(String.valueOf(likeCount));

					int commentCount = timeLine.getCommentsCount();
					linearHolder.commentText.setText(String.valueOf(commentCount));

					int giftCount = timeLine.getGiftsCount();
					linearHolder.giftText.setText(String.valueOf(giftCount));

					boolean isHighDpi = DisplayUtils.isHighDpi();
					linearHolder.picNumText.setTextSize(isHighDpi ? 13 : 15);
					linearHolder.contentText.setTextSize(isHighDpi ? 13.2f : 15.2f);
					linearHolder.timeText.setTextSize(isHighDpi ? 12 : 14);
					linearHolder.eyeText.setTextSize(isHighDpi ? 11 : 13);
					linearHolder.zanText.setTextSize(isHighDpi ? 11 : 13);
					linearHolder.commentText.setTextSize(isHighDpi ? 11 : 13);
					linearHolder.giftText.setTextSize(isHighDpi ? 11 : 13);
					break;
				default:
					break;
				}
			}
		}

		private class LinearHolder extends RecyclerView.ViewHolder {
			private ImageView image;
			private TextView contentText;
			private TextView timeText;
			private TextView eyeText;
			private TextView zanText;
			private TextView commentText;
			private TextView giftText;
			private LinearLayout picNumLayout;
			private TextView picNumText;
			private ImageView payIcon;
			private TextView uploadProgress; // 上传进度

			/**
			 * Looks up the list row's views once; the upload progress label is always hidden on
			 * this screen.
			 */
			LinearHolder(View root) {
				super(root);
				image = (ImageView) root.findViewById(R.id.iv_img);
				contentText = (TextView) root.findViewById(R.id.tv_postContent);
				timeText = (TextView) root.findViewById(R.id.tv_time);
				eyeText = (TextView) root.findViewById(R.id.tv_eye);
				zanText = (TextView) root.findViewById(R.id.tv_zan);
				commentText = (TextView) root.findViewById(R.id.tv_comment);
				giftText = (TextView) root.findViewById(R.id.tv_gift);
				picNumLayout = (LinearLayout) root.findViewById(R.id.ll_picNum);
				picNumText = (TextView) root.findViewById(R.id.tv_picNum);
				payIcon = (ImageView) root.findViewById(R.id.iv_pay);
				uploadProgress = (TextView) root.findViewById(R.id.tv_uploadPro);
				uploadProgress.setVisibility(View.GONE);
			}
		}

		private class GridHolder extends RecyclerView.ViewHolder {
			private ImageView image;
			private LinearLayout picNumLayout;
			private TextView picNumText;
			private ImageView payIcon;
			private TextView uploadProgress; // 上传进度

			/**
			 * Looks up the grid cell's views once; the upload progress label is always hidden on
			 * this screen.
			 */
			GridHolder(View root) {
				super(root);
				image = (ImageView) root.findViewById(R.id.iv_img);
				picNumLayout = (LinearLayout) root.findViewById(R.id.ll_picNum);
				picNumText = (TextView) root.findViewById(R.id.tv_picNum);
				payIcon = (ImageView) root.findViewById(R.id.iv_pay);
				uploadProgress = (TextView) root.findViewById(R.id.tv_uploadPro);
				uploadProgress.setVisibility(View.GONE);
			}
		}

		private class EmptyHolder extends RecyclerView.ViewHolder {

			private ImageView icon;
			private TextView titleView;
			private TextView subtitleView;

			EmptyHolder(View itemView) {
				super(itemView);
				// Widens the message block to the full screen width, because the row view is
				// inflated without a parent.
				LinearLayout emptyLayout = (LinearLayout) itemView.findViewById(R.id.include_empty);
				ViewGroup.LayoutParams params = emptyLayout.getLayoutParams();
				params.width = DisplayUtils.getScreenWidth();
				emptyLayout.setLayoutParams(params);
				icon = (ImageView) emptyLayout.findViewById(R.id.iv_empty);
				titleView = (TextView) emptyLayout.findViewById(R.id.tv_empty1);
				subtitleView = (TextView) emptyLayout.findViewById(R.id.tv_empty2);
			}
		}
	}

	public class PostGridLayoutManager extends GridLayoutManager {
		// 适合头部的网格布局
		public PostGridLayoutManager(Context context, int spanCount) {
			super(context, spanCount);
			setOrientation(VERTICAL);
			setSpanSizeLookup(new HeaderSpanSizeLookup(this, spanCount));
		}
	}

	public class PostLinearLayoutManager extends LinearLayoutManager {
		// 适合头部的纵向布局
		public PostLinearLayoutManager(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}

	/**
	 * Adds gaps around post rows based on the adapter's current mode, and none while a message row
	 * is shown. Positions here are wrapper positions with the header included.
	 */
	public class PostSpaceDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
			// In grid mode without a message, setMode and setTimelines always leave the grid
			// manager on picWall, so the cast below holds. The message case skips the cast.
			int mode = adapter.getMode();
			if (mode == PostListAdapter.GRID_MODE) {
				String emptyMessage = adapter.getEmptyMessage(mode);
				if (TextUtils.isEmpty(emptyMessage)) {
					int spanCount = ((PostGridLayoutManager) layoutManager).getSpanCount();
					// Example with 7 posts in 3 columns: 7 is not a multiple of 3, so positions
					// from 6 on form the last row. With 6 posts, the test 6 - position <= 3 picks
					// positions 3, 4 and 5.
					int itemPosition = (parent.getChildAdapterPosition(view) - 1); // 头部占1
					int itemCount = (parent.getAdapter().getItemCount() - 1);
					boolean isHorizontalLast = false;
					boolean isVerticalTop = false;
					if (itemCount % spanCount == 0 && itemCount - itemPosition <= spanCount) {
						isHorizontalLast = true;
					} else if ((itemCount % spanCount != 0) && itemPosition >= (itemCount / spanCount) * spanCount) {
						isHorizontalLast = true;
					} else {
						isHorizontalLast = false;
					}
					// Rows after the first get spacing above them, and the last row gets spacing
					// below it. The side insets by column keep every column the same width (see
					// onCreate).
					if (itemPosition < spanCount) { // 第一行
						isVerticalTop = true;
					} else {
						isVerticalTop = false;
					}

					// The header is at wrapper position 0, which becomes -1 here.
					if (itemPosition == -1) { // 头部不设间距
						outRect.set(0, 0, 0, 0);
					} else {
						if (itemPosition % spanCount == 0) { // 其中第1列与第3列间隔都相等
							outRect.set(edgeSpacing, isVerticalTop ? 0 : spacing, itemWidth, isHorizontalLast ? spacing : 0);
						} else if (itemPosition % spanCount == 1) {
							outRect.set(itemHeight, isVerticalTop ? 0 : spacing, itemHeight, isHorizontalLast ? spacing : 0);
						} else if (itemPosition % spanCount == 2) {
							outRect.set(itemWidth, isVerticalTop ? 0 : spacing, edgeSpacing, isHorizontalLast ? spacing : 0);
						}
					}
				}
			} else if (mode == PostListAdapter.LINEAR_MODE) {
				String emptyMessage = adapter.getEmptyMessage(mode);
				if (TextUtils.isEmpty(emptyMessage)) {
					// These positions include the header. The header (0) and the last post get no
					// gap, and every other post gets 13 dp below it; this local spacing hides the
					// field.
					int itemPosition = parent.getChildAdapterPosition(view);
					int itemCount = parent.getAdapter().getItemCount();
					int spacing = DisplayUtils.dpToPx(13.0f);
					if (itemPosition == 0) { // 第1个
						outRect.set(0, 0, 0, 0);
					} else if (itemPosition == itemCount - 1) { // 最后一个
						outRect.set(0, 0, 0, 0);
					} else {
						outRect.set(0, 0, 0, spacing);
					}
				}
			}
		}
	}

	/**
	 * Fetches one page at the current loadedCount and parses it. An empty response, a success, an
	 * error code and a JSON parse failure each end in one message to the handler.
	 */
	class PostLoadThread extends Thread {
		@Override
		public void run() {
			// Holding this shared lock makes the request, the parsing and the loadedCount update
			// run one at a time with any other thread that locks the same object.
			synchronized (StringUtil.THREAD_LOAD_PUBLIC_KEY) {
				Message msg = handler.obtainMessage();
				try {
					ConnectUtil connectUtil = ConnectUtil.getInstance();
					String jsonString = connectUtil.getMoment(loadedCount, userId);
					// An empty response is reported as the network error string, which
					// onBindViewHolder maps to the network error artwork.
					if (TextUtils.isEmpty(jsonString)) {
						msg.what = LOAD_FAIL;
						msg.obj = getString(R.string.if_net_error);
					} else {
						JSONObject jsonObject = new JSONObject(jsonString);
						String code = jsonObject.optString("code");
						String message = jsonObject.optString("msg");
						// Code 0 means success. Any other code is turned into text by
						// ConnectUtil.getErrorMessage.
						if (code.equals("0")) {
							msg.what = LOAD;
							List<DatTimeLine> resultList = new ArrayList<DatTimeLine>();
							JSONObject dataJsonObject = jsonObject.optJSONObject("data");
							if (dataJsonObject != null) {
								JSONArray timesArray = dataJsonObject.optJSONArray("timelines");
								if (timesArray != null) {
									for (int i = 0; i < timesArray.length(); i++) {
										JSONObject dtlObject = timesArray.optJSONObject(i);
										if (dtlObject != null) {
											DatTimeLine dtl = new DatTimeLine(dtlObject.toString());
											int mediaType = dtl.getMediaType();
											// Only media types 1 and 2 are kept. A post already in
											// the adapter's list, as found by
											// AppUtil.indexOfTimeLine, is skipped so a repeated
											// page adds no duplicates.
											if (mediaType == 1 || mediaType == 2) {
												ArrayList<DatTimeLine> timelines = adapter.getTimelines();
												boolean isExsit = false;
												if (timelines != null) {
													int index = AppUtil.indexOfTimeLine(dtl, timelines);
													if (index >= 0) {
														isExsit = true;
													}
												}
												if (!isExsit) {
													resultList.add(dtl);
												}
											}

										}
									}
									// The offset grows by the server's count, or by the raw array
									// length when count is absent, including posts filtered out
									// above. Example: 20 entries of types 1 and 2 with 3
									// duplicates and no count add 20 to loadedCount but deliver 17
									// posts. A count of 0 or less clears hasMore.
									int addCount = dataJsonObject.optInt("count", timesArray.length());
									loadedCount = loadedCount + addCount;
									if (addCount <= 0) {
										hasMore = false;
									}
								}
							}
							msg.obj = resultList;
							PrefManager prefManager = PrefManager.getInstance();
							// This local hides the field, hence PostListActivity.this.userId for
							// the profile id. The raw response is saved only for the logged-in
							// user's own profile, and only when it gives new posts.
							long userId = prefManager.getLong("userId");
							if (resultList.size() > 0 && userId == PostListActivity.this.userId) { // 缓存当前登录用户的动态
								FileUtil.saveString(jsonString, "public");
							}
						} else {
							msg.what = LOAD_FAIL;
							msg.obj = ConnectUtil.getErrorMessage(code, message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = LOAD_FAIL;
					// A parse failure becomes a message that includes the exception's text.
					msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
				}
				// Sent while the lock is still held; the handler runs it later on the main thread.
				handler.sendMessage(msg);
			}
		}

	}
}
