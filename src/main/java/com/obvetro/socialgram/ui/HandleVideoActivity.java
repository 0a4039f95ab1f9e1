/*
 * Runs a three-tab video editing screen (filter, cover, cut) over a looping GL video preview.
 * onCreate reads a VideoHandle from the "vid" extra and finishes early if its path is empty, the
 * file is missing or empty, or the native duration is not positive. After those checks it builds
 * the bitmap cache, the executors and the widgets. PlaybackHandler polls the MediaPlayer every 200
 * ms to keep playback between startRatio and endRatio and to feed the cut widget. The filter and
 * cover strip adapters read thumbnails from thumbCache under "filter"+position and "cut"+position
 * keys, and queue an extraction task on a miss. onPause stops polling, onResume restarts it when
 * handler is set, and onDestroy releases the caches, executors and native handle.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.TabInfo;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.NativeUtil;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.widget.CoverProgress;
import com.obvetro.socialgram.widget.CustomTabWidget;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.VidCutWidget;
import com.obvetro.socialgram.widget.WarningDialog;
import com.obvetro.socialgram.widget.media.VideoPlayerGLSurfaceView;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HandleVideoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Integer downscale factor, rounded from ImageUtils.computeScaleFactor(540, 960, width,
	 * height); it divides the input size to give coverBitmap's dimensions.
	 */
	int previewScale;
	/**
	 * One worker and a queue of three; when the queue is full, DiscardOldestPolicy drops the
	 * oldest pending task to make room for the new one.
	 */
	ThreadPoolExecutor threadPool;
	/**
	 * Holds strip thumbnails keyed "filter"+position and "cut"+position; it is nulled in
	 * onDestroy, so tasks finishing late must not assume it exists.
	 */
	LruCache<String, Bitmap> thumbCache;
	/**
	 * Single thread, so ExtractCoverTask, thumbnail tasks and CoverSaveTask run one at a time in
	 * the order they were submitted.
	 */
	ExecutorService executor;
	NativeUtil nativeUtil;

	com.obvetro.socialgram.widget.SpinningDialog titleBar;
	RecyclerView filterList;
	RecyclerView coverList;

	ImageView ivPlay;
	ImageView ivPause;

	VideoPlayerGLSurfaceView videoPlayer;
	ImageView ivHandleFilter;
	ImageView ivHandleCover;
	ImageView ivHandleCut;
	ImageView ivHandleClose;
	ImageView ivHandleNext;

	ImageView coverImage;
	RelativeLayout coverContainer;
	CoverProgress coverProgress;
	VidCutWidget cutWidget;
	VideoHandle videoHandle;
	private String[] filterNames;
	Bitmap frameBitmap;
	Bitmap coverBitmap;
	/**
	 * Native handle from createCover(); every nativeUtil call takes it, and onDestroy passes it to
	 * cleanup.
	 */
	long coverHandle;
	PlaybackHandler handler;

	/**
	 * When non-empty, onResume posts a FilterRefreshTask one second after resuming.
	 */
	String pendingPath = "";
	int tabIndex = 0;
	/** Start of the trimmed range, as a fraction of the duration */
	float startRatio = 0;
	/** End of the trimmed range, as a fraction of the duration */
	float endRatio = 1;
	/** Selected tab: 0 filter, 1 cover, 2 cut */
	protected int editMode = 0;

	/**
	 * Set by onActivityResult when a result comes back on the cut tab (or on the filter tab,
	 * together with cutHandled).
	 */
	boolean resultHandled = false;
	boolean cutHandled = false;

	class HorizontalLayoutManager extends LinearLayoutManager {

		public HorizontalLayoutManager(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
		}

	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished activity alive;
	 * messages arriving after it is collected are ignored.
	 */
	static class PlaybackHandler extends Handler {
		private WeakReference<HandleVideoActivity> activityRef;
		/**
		 * Time of the last seek issued by this handler, used to throttle repeated seeks.
		 */
		private long lastSeekTime;

		PlaybackHandler(HandleVideoActivity activity) {
			super();
			activityRef = new WeakReference<HandleVideoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HandleVideoActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			long now;
			switch (msg.what) {
			// ratio is the playback position as a fraction of the duration. With duration 10000
			// ms, startRatio 0.2 and endRatio 0.8, a position of 8000 ms gives ratio 0.8 and seeks
			// back to 2000 ms. The throttle gap is min(5000, 10000 * 0.6) = 5000 ms. If the
			// duration is 0, ratio is NaN or infinite and the comparisons below do not seek on
			// NaN.
			case 0: {
				boolean isPlaying = false;
				float ratio = 0;
				MediaPlayer mediaPlayer = activity.videoPlayer.getPlayer();
				if (mediaPlayer != null) {
					float progress = mediaPlayer.getCurrentPosition();
					isPlaying = mediaPlayer.isPlaying();
					float duration = mediaPlayer.getDuration();
					ratio = progress / duration;
					if (ratio >= activity.endRatio) {
						if (mediaPlayer.isPlaying()) {
							now = System.currentTimeMillis();
							// seekTo is asynchronous, so a poll 200 ms later can still read the
							// old position; a gap of 5000 ms, or the range length if shorter,
							// stops a second seek being issued in that window.
							if (now - lastSeekTime > Math.min(5000, duration * (activity.endRatio - activity.startRatio))) { // 防止重复提交
								mediaPlayer.seekTo((int) (duration * activity.startRatio));
								lastSeekTime = now;
							}
						}
					} else if (ratio <= activity.startRatio) { // 播放没开始，就应跳
						if (mediaPlayer.isPlaying()) {
							now = System.currentTimeMillis();
							if (now - lastSeekTime > 5000) { // 防止重复提交
								mediaPlayer.seekTo((int) (duration * activity.startRatio));
								lastSeekTime = now;
							}
						}
					}
				}
				// The poll re-posts itself only while cutWidget exists, so a single
				// sendEmptyMessage(0) keeps a 200 ms loop running until the messages are removed.
				if (activity.cutWidget != null) {
					activity.cutWidget.getVidHandle().setScaling(isPlaying, ratio);
					activity.handler.sendEmptyMessageDelayed(0, 200);
				}
				break;
			}
			}
		}
	}

	/**
	 * Cover strip with one cell per cellSpan seconds of video, followed by blank padding cells.
	 * frameCount is the native duration divided by 1e6 and rounded. cellSpan comes from
	 * VidCutWidget.getMaxTickCount. cellCount = ceilDivide(frameCount, cellSpan).
	 */
	class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.CoverHolder> {

		HandleVideoActivity activity;
		int frameCount;
		/** 单个格子的宽度 */
		private int cellWidth;
		int cellSpan;
		private int cellCount;

		CoverAdapter(HandleVideoActivity activity) {
			super();
			this.activity = activity;
			frameCount = Math.round(nativeUtil.getDuration(coverHandle) / 1e6f); // 秒

			int startMargin = ((RelativeLayout.LayoutParams) HandleVideoActivity.this.cutWidget.getLayoutParams()).leftMargin;
			int handleWidth = HandleVideoActivity.this.cutWidget.getVidHandle().getHandleWidth();
			// 截取区端点的左边到封面截取区的端点的右边
			cellWidth = (int) ((DisplayUtils.getScreenWidth() - handleWidth * 2 - startMargin * 2) / 10F);
			cellSpan = VidCutWidget.getMaxTickCount(frameCount);
			cellCount = VidCutWidget.ceilDivide(frameCount, cellSpan);
		}

		/**
		 * Total items are the real cells plus enough blank cells to cover a padding width. That
		 * width is the margin plus one handle, or the screen width minus margin and handle when
		 * there are under 10 cells or the length limit is narrower than the strip.
		 */
		@Override
		public int getItemCount() {
			int startMargin = ((RelativeLayout.LayoutParams) cutWidget.getLayoutParams()).leftMargin;
			int handleWidth = cutWidget.getVidHandle().getHandleWidth();
			int remaining = startMargin + handleWidth;

			DatAccount datAccount = ConnectUtil.getInstance().loadAccount();
			int isVip = 0;
			if (null != datAccount) {
				isVip = datAccount.getIsVip();
			}
			// Converts the seconds limit to pixels: "maxSecond" for VIP accounts,
			// "postContentLimitNormal" otherwise, divided by cellSpan and multiplied by cellWidth.
			// For example, 60 s with cellSpan 2 and 96 px cells gives 2880 px.
			int limitWidth = 1 == isVip ? (int) (PrefManager.getInstance().getInt("maxSecond") * 1.0f / cellSpan * cellWidth) : (int) (PrefManager.getInstance().getInt(
					"postContentLimitNormal") * 1.0f / cellSpan * cellWidth);
			if (cellCount < 10 || limitWidth < cellCount * cellWidth) {
				remaining = DisplayUtils.getScreenWidth() - startMargin - handleWidth;
			}
			int numberRemaining;
			// This is a ceiling division with a minimum of one cell. For example, remaining 1000
			// and cellWidth 96: 1000 / 96 = 10, and 960 ≠ 1000, so 11 padding cells.
			if (cellWidth < remaining) {
				int div = remaining / cellWidth;
				int exp = div * cellWidth;
				if (exp != remaining) {
					div += 1;
				}
				numberRemaining = div;
			} else {
				numberRemaining = 1;
			}

			return cellCount + numberRemaining;
		}

		@Override
		public CoverHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View root = View.inflate(activity, R.layout.recycler_covers, null);
			CoverHolder covertHolder = new CoverHolder(root);
			return covertHolder;
		}

		/**
		 * Padding positions (at or past cellCount) stay blank. Real cells show the cached
		 * thumbnail, or clear the view and queue ExtractFilterCoverTask on a miss. Every cell is
		 * sized to the list height and cellWidth so cells line up with the cut handles.
		 */
		@Override
		public void onBindViewHolder(CoverHolder holder, final int position) {
			Bitmap thumb = thumbCache.get("cut" + position);
			if (position >= cellCount) {
				holder.thumb.setImageBitmap(null);
			} else if (thumb != null && position < cellCount) {
				holder.thumb.setImageBitmap(thumb);
			} else if (thumb == null && position < cellCount) {
				holder.thumb.setImageBitmap(null);
				executor.execute(new ExtractFilterCoverTask(this, position));
			} else {
				holder.thumb.setImageBitmap(null);
			}
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.thumb.getLayoutParams();
			layoutParams.height = coverList.getHeight();
			layoutParams.width = cellWidth;
			holder.thumb.setLayoutParams(layoutParams);
		}

		class CoverHolder extends RecyclerView.ViewHolder {
			ImageView thumb;

			public CoverHolder(View itemView) {
				super(itemView);
				thumb = (ImageView) itemView.findViewById(R.id.iv_cover);
			}

		}

	}

	/**
	 * One item per entry in the filter_name string array. Tapping a thumbnail is handled by a
	 * FilterItemClickListener that carries the item's position.
	 */
	class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

		HandleVideoActivity activity;

		FilterAdapter(HandleVideoActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public int getItemCount() {
			return filterNames.length;
		}

		@Override
		public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View root = View.inflate(activity, R.layout.recycler_filters, null);
			FilterHolder filterHolder = new FilterHolder(root);
			return filterHolder;
		}

		@Override
		public void onBindViewHolder(FilterHolder holder, final int position) {
			// On a cache miss the view first shows no image. The queued ExtractFilterThumbTask
			// receives the holder, so the thumbnail can be set once it has been extracted.
			Bitmap bitmap = thumbCache.get("filter" + position);
			holder.thumb.setImageBitmap(bitmap);
			if (bitmap == null) {
				executor.execute(new ExtractFilterThumbTask(this, position, holder));
			}
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.thumb.getLayoutParams();
			// Keeps a 3:4 thumbnail from the layout height; for example, a height of 120 px gives
			// a width of 90 px.
			layoutParams.width = (int) (layoutParams.height / 4f * 3f);
			holder.thumb.setLayoutParams(layoutParams);

			String name = filterNames[position];

			holder.nameView.setText(name);

			holder.thumb.setOnClickListener(new FilterItemClickListener(this, position));

			boolean hdpi = DisplayUtils.isHighDpi();
			holder.nameView.setTextSize(hdpi ? 13 : 15);
		}

		class FilterHolder extends RecyclerView.ViewHolder {
			ImageView thumb;
			private TextView nameView;

			public FilterHolder(View itemView) {
				super(itemView);
				thumb = (ImageView) itemView.findViewById(R.id.iv_filter);
				nameView = (TextView) itemView.findViewById(R.id.tv_filterName);
			}

		}

	}

	/**
	 * Adds 15 dp on both sides of each item. It draws 2 px inset rounded outlines only when the
	 * list uses a GridLayoutManager; the filter list's HorizontalLayoutManager is not one.
	 */
	private class FilterItemDecoration extends RecyclerView.ItemDecoration {
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int px = DisplayUtils.dpToPx(15.0F);
			outRect.set(px, 0, px, 0);
		}

		@Override
		public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(canvas, parent, state);

			if (parent.getLayoutManager() instanceof GridLayoutManager) {
				int childCount = parent.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View child = parent.getChildAt(i);
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setColor(Color.parseColor("#11000000"));
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(2);
					int left = child.getLeft() + 2;
					int top = child.getTop() + 2;
					int right = child.getRight() - 2;
					int bottom = child.getBottom() - 2;
					RectF rect = new RectF(left, top, right, bottom);
					canvas.drawRoundRect(rect, 10, 10, paint);
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handlevideo);
		titleBar = new com.obvetro.socialgram.widget.SpinningDialog(this, ColorUtils.getProbeLineColor(), true, true);
		Intent intent = getIntent();
		videoHandle = (VideoHandle) intent.getSerializableExtra("vid");
		String inputPath = videoHandle.getInputPath();
		// Finish before creating executors or the native handle, so onDestroy's null checks skip
		// what was never built.
		if (TextUtils.isEmpty(inputPath)) {
			ToastUtils.showWarning(getString(R.string.warning_vid_select));
			finish();
			return;
		}

		File file = new File(inputPath);
		if (file == null || !file.exists() || file.length() <= 0) {
			ToastUtils.showWarning(getString(R.string.warning_vid_not_found));
			finish();
			return;
		}
		executor = Executors.newSingleThreadExecutor();
		ArrayBlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<Runnable>(3);
		threadPool = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, blockingQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
		nativeUtil = new NativeUtil();
		// init must run before getDuration, because the duration check below reads from this
		// handle.
		coverHandle = nativeUtil.createCover();
		nativeUtil.init(coverHandle, inputPath);
		// 获取视频总时长
		if (nativeUtil.getDuration(coverHandle) <= 0) {
			ToastUtils.showWarning(getString(R.string.warning_vid_broken));
			finish();
			return;
		}
		// The cache gets one eighth of the maximum heap, in kilobytes; for example, a 256 MB heap
		// gives 262144 / 8 = 32768.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 8;
		thumbCache = new BitmapLruCache2(this, cacheSize);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		TextView tvNext = (TextView) findViewById(R.id.tv_next);
		tvNext.setTextColor(ImageUtils
				.createColorStateList(getResources().getColor(R.color.probe_line_color), getResources().getColor(R.color.title_color_selected), android.R.attr.state_pressed));
		tvNext.setOnClickListener(this);
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		rlBack.setOnClickListener(this);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		Drawable rightDrawable = ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xffffff, R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed);
		ivBack.setImageDrawable(rightDrawable);

		videoPlayer = (VideoPlayerGLSurfaceView) findViewById(R.id.videoGSV);
		videoPlayer.setZOrderOnTop(false);
		videoPlayer.setZOrderMediaOverlay(true);
		videoPlayer.setPlayerInitializeCallback(new BufferingPreparedListener(this));
		int screenHeight = DisplayUtils.getScreenHeight();
		DisplayUtils.getStatusBarHeight(this);
		int titleHeight = (int) getResources().getDimension(R.dimen.title_height);
		int tabHeight = (int) getResources().getDimension(R.dimen.handleimg_tabheight);
		int virtualKeyHeight = (int) getResources().getDimension(R.dimen.handleimg_rcvheight);
		// The preview area gets the screen height minus the title bar, the tab bar and the bottom
		// editing panel; the panel height is also applied to rl_handle below.
		int height = screenHeight - titleHeight - tabHeight - virtualKeyHeight;
		Uri videoUri = Uri.fromFile(new File(inputPath));
		videoPlayer.setVideoSource(videoUri, new VideoPreparedListener(this), playerCallback);
		videoPlayer.setOnTouchListener(new FilterTouchListener(this));
		RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.rl_top);
		rlTop.getLayoutParams().height = height;

		coverImage = (ImageView) findViewById(R.id.iv_cover);

		CustomTabWidget customTabWidget = (CustomTabWidget) findViewById(R.id.ctw);
		List<TabInfo> tabInfos = new ArrayList<TabInfo>();
		String[] tabStrings = new String[] { getString(R.string.handlevid_filter), getString(R.string.handlevid_cover), getString(R.string.handlevid_cut) };
		for (int i = 0; i < tabStrings.length; i++) {
			String text = tabStrings[i];
			TabInfo tabInfo = new TabInfo();
			tabInfo.setTitle(text);
			tabInfos.add(tabInfo);
		}
		// Tabs are added in the order filter, cover, cut, matching editMode values 0, 1 and 2, and
		// the screen opens on editMode.
		customTabWidget.setTabs(editMode, tabInfos);
		customTabWidget.setOnTabChangeListener(new TabChangeListener(this, virtualKeyHeight));
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.rl_handle)).getLayoutParams();
		layoutParams.height = virtualKeyHeight;

		filterList = (RecyclerView) findViewById(R.id.rcv_filters);
		filterList.setHasFixedSize(true);
		RecyclerView.LayoutManager layoutManager = new HorizontalLayoutManager(this);
		filterList.setLayoutManager(layoutManager);
		FilterItemDecoration itemDecoration = new FilterItemDecoration();
		filterList.addItemDecoration(itemDecoration);
		filterNames = getResources().getStringArray(R.array.filter_name);
		// Submitted before any adapter task, so on the single-thread executor it runs ahead of any
		// thumbnail work queued later.
		executor.execute(new ExtractCoverTask(this, virtualKeyHeight));

		coverContainer = (RelativeLayout) findViewById(R.id.rl_cover);
		ViewGroup.LayoutParams params = coverContainer.getLayoutParams();
		int screenWidth = DisplayUtils.getScreenWidth();
		params.width = screenWidth - DisplayUtils.dpToPx(30.0F);
		// The container is the screen width less 30 dp, with a 21:4 aspect ratio; for example, 990
		// px wide gives 188 px high.
		params.height = (int) ((params.width / 21F) * 4);

		coverProgress = (CoverProgress) findViewById(R.id.coverProgress);

		int inputWidth = nativeUtil.getWidth(coverHandle);
		int inputHeight = nativeUtil.getHeight(coverHandle);
		int frameCount = nativeUtil.getTotalFrames(coverHandle); // 总帧数
		previewScale = (int) (Math.round(ImageUtils.computeScaleFactor(540, 960, inputWidth, inputHeight)));
		// For example, 1080×1920 input with a factor of 2 gives a 540×960 ARGB bitmap.
		coverBitmap = Bitmap.createBitmap((int) (inputWidth / (float) previewScale), (int) (inputHeight / (float) previewScale), Bitmap.Config.ARGB_8888);
		coverProgress.setOnProgressListener(new CoverProgressListener(this, frameCount));

		cutWidget = (VidCutWidget) findViewById(R.id.vidCutWidget);
		// The initial visibility matches editMode 0: only the filter list is shown.
		coverContainer.setVisibility(View.GONE);
		coverImage.setVisibility(View.GONE);
		cutWidget.setVisibility(View.GONE);
		filterList.setVisibility(View.VISIBLE);

		boolean hdpi = DisplayUtils.isHighDpi();
		float size_title_small = getResources().getDimension(R.dimen.title_small);
		float size_title_large = getResources().getDimension(R.dimen.title_large);
		float size_subtitle_small = getResources().getDimension(R.dimen.sub_title_small);
		float size_subtitle_large = getResources().getDimension(R.dimen.sub_title_large);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, hdpi ? size_title_small : size_title_large);
		tvNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, hdpi ? size_subtitle_small : size_subtitle_large);
	}

	@Override
	public void onBackPressed() {
		String content = getString(R.string.warning_save_hint);
		String btnText1 = getString(R.string.warning_to_draft);
		String btnText2 = getString(R.string.warning_notsave);
		WarningDialog dialog = new WarningDialog(this, getString(R.string.warning_hint), content, btnText1, btnText2);
		dialog.show();
		// OK (the draft button) goes to ConfirmTrimClickListener and cancel (not save) to
		// ExitConfirmListener; both are attached after show().
		dialog.setOkCallback(new ConfirmTrimClickListener(this));
		dialog.setCancelCallback(new ExitConfirmListener(this));
	}

	/**
	 * overridePendingTransition is called right after finish so the exit uses filter_bottom_in.
	 */
	final void exitWithAnimation() {
		finish();
		overridePendingTransition(R.anim.filter_bottom_in, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back: {
			onBackPressed();
			break;
		}
		case R.id.tv_next: {
			titleBar.show();
			// Shows the dialog first, then queues the save behind any pending thumbnail tasks on
			// the same executor.
			executor.execute(new CoverSaveTask(this));
			break;
		}
		}
	}

	/**
	 * hide=true pauses a playing player. Otherwise it starts the player if stopped and, when seek
	 * is true, jumps to startRatio of the duration. It does nothing if there is no view or player.
	 */
	final void controlPlayback(boolean hide, boolean seek) {
		if (videoPlayer == null) {
			return;
		}

		MediaPlayer player = videoPlayer.getPlayer();
		if (player != null) {
			if (hide) {
				if (player.isPlaying()) {
					player.pause();
				}
			} else {
				if (!player.isPlaying()) {
					player.start();
				}
				if (seek) {
					player.seekTo((int) (startRatio * player.getDuration()));
				}
			}
		}
	}

	/**
	 * Only request 0 is handled. RESULT_OK passes the data on as this activity's result and exits.
	 * RESULT_CANCELED and result 1 restore the tab state in the same way, except that result 1
	 * first replaces videoHandle with the returned "vid" extra if present. On the cut tab,
	 * scheduleCoverScroll runs; on the cover tab, scheduleCutScroll runs only when progress > 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0: {
			switch (resultCode) {
			case Activity.RESULT_OK: {
				setResult(Activity.RESULT_OK, data);
				exitWithAnimation();
				break;
			}
			case Activity.RESULT_CANCELED: {
				if (editMode == 2) {
					scheduleCoverScroll();
					resultHandled = true;
				} else if (editMode == 1) {
					if (videoHandle.getProgress() > 0) {
						scheduleCutScroll();
					}
					cutHandled = true;
				} else {
					resultHandled = true;
					cutHandled = true;
				}
				break;
			}
			case 1: {
				if (data != null) {
					Serializable serializableExtra = data.getSerializableExtra("vid");
					if (serializableExtra != null) {
						videoHandle = (VideoHandle) serializableExtra;
					}
				}
				if (editMode == 2) {
					scheduleCoverScroll();
					resultHandled = true;
				} else if (editMode == 1) {
					if (videoHandle.getProgress() > 0) {
						scheduleCutScroll();
					}
					cutHandled = true;
				} else {
					resultHandled = true;
					cutHandled = true;
				}
				break;
			}
			}
			break;
		}
		}
	}

	/**
	 * Defers the work to VideoLayoutListener until coverList's next global layout, when its size
	 * is known.
	 */
	final void scheduleCoverScroll() {
		coverList.getViewTreeObserver().addOnGlobalLayoutListener(new VideoLayoutListener(this));
	}

	/**
	 * Defers the work to ProgressLayoutListener until coverProgress's next global layout.
	 */
	final void scheduleCutScroll() {
		coverProgress.getViewTreeObserver().addOnGlobalLayoutListener(new ProgressLayoutListener(this));
	}

	/**
	 * Field initializers run during construction, so this listener already exists when onCreate
	 * passes it to setVideoSource.
	 */
	private VideoPlayerGLSurfaceView.PlayerEventListener playerCallback = new VideoPlayerListener(this);

	/**
	 * Pauses playback, passes onPause to the GL view, and cancels the 200 ms poll so it does not
	 * run while hidden.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (videoPlayer != null) {
			videoPlayer.pausePlayback();
			videoPlayer.onPause();
		}
		if (handler != null && handler.hasMessages(0)) {
			handler.removeMessages(0);
		}
	}

	/**
	 * Every field is null-checked because onCreate may have finished before creating it. Executors
	 * are shut down without waiting, so running tasks may finish after thumbCache is nulled.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (thumbCache != null) {
			thumbCache.evictAll();
			thumbCache = null;
		}
		if (threadPool != null) {
			threadPool.shutdown();
			threadPool = null;
		}
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
		if (handler != null) {
			handler.removeMessages(0);
			handler = null;
		}
		if (nativeUtil != null) {
			nativeUtil.cleanup(coverHandle);
			nativeUtil = null;
		}
	}

	/**
	 * Restarts polling only on the filter and cut tabs; removing pending messages first keeps a
	 * single 200 ms chain running.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (videoPlayer != null) {
			videoPlayer.onResume();
			if (!TextUtils.isEmpty(pendingPath)) {
				videoPlayer.postDelayed(new FilterRefreshTask(this), 1000);
			}
		}

		if (handler != null && (editMode == 2 || editMode == 0)) {
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
		}
	}

}
