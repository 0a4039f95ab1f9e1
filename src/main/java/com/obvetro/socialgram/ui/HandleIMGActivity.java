/*
 * Shows the first picture from the PicHandle extra in a GL view, with a horizontal strip of filter
 * thumbnails below it. When "next" is tapped, an empty selectedFilter copies every original path
 * to a cache file, saves the post and opens ShareActivity. Any other filter asks the GL view for
 * the rendered bitmap and hands it to BitmapSaveCallback. Thumbnails are built on a single-thread
 * executor and kept in an LRU cache keyed by list position, and both are torn down in onDestroy.
 * Back press opens a warning dialog whose two buttons each get a callback holding this activity.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.PicHandle;
import com.obvetro.socialgram.model.TabInfo;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.widget.CustomTabWidget;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.WarningDialog;
import com.obvetro.socialgram.widget.media.ImageGLSurfaceView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HandleIMGActivity extends BaseActivity implements View.OnClickListener {

	/** 显示的图片的bitmap */
	Bitmap originBitmap;
	/** 用于显示滤镜选项的缩略图bitmap */
	Bitmap thumbBitmap;

	/**
	 * Labels loaded from R.array.filter_name; their count is the adapter's item count and also
	 * bounds the thumbnail keys removed in onDestroy.
	 */
	private String[] filterNames;

	/**
	 * Filter read when "next" is tapped; an empty value means the originals are copied unfiltered.
	 * It starts as picHandle's filter, or the first FILTER_COMMANDS entry when that is empty.
	 */
	String selectedFilter;

	ImageGLSurfaceView glView;

	/** 滤镜选择的缩略图缓存 */
	LruCache<Integer, Bitmap> thumbCache;

	/**
	 * Single thread, so thumbnail tasks run one at a time in the order they are queued.
	 */
	private ExecutorService executor;

	/**
	 * Read from the "PicHandle" extra and replaced when ShareActivity returns result code 1 with a
	 * PicHandle in "data".
	 */
	PicHandle picHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handleimg);
		executor = Executors.newSingleThreadExecutor();
		// maxMemory is in bytes, so /1024 gives KB and /8 takes an eighth of it; a 256 MB limit
		// gives 262144 / 8 = 32768, the value passed to BitmapLruCache.
		final int memClass = ((int) (Runtime.getRuntime().maxMemory() / 1024)) / 8;
		thumbCache = new BitmapLruCache(this, memClass);
		picHandle = (PicHandle) getIntent().getSerializableExtra("PicHandle");
		List<String> originPaths = picHandle.getOriginPaths();
		// Only the first path is checked; a null list or an empty first entry ends the screen with
		// a warning.
		if (originPaths == null || originPaths != null && TextUtils.isEmpty(originPaths.get(0))) {
			ToastUtils.showWarning(getString(R.string.warning_pic_select));
			finish();
			return;
		}
		String initPath = originPaths.get(0);
		File file = new File(initPath);
		// A missing or zero-length file is rejected before any decoding is attempted.
		if (file == null || !file.exists() || file.length() <= 0) {
			ToastUtils.showWarning(getString(R.string.warning_pic_not_found));
			finish();
			return;
		}

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		TextView tvNext = (TextView) findViewById(R.id.tv_next);
		ColorStateList csl = ImageUtils.createColorStateList(getResources().getColor(R.color.probe_line_color),
				getResources().getColor(R.color.title_color_selected), android.R.attr.state_pressed);
		tvNext.setTextColor(csl);
		tvNext.setOnClickListener(this);

		findViewById(R.id.rl_back).setOnClickListener(this);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		int resIDForCircle = R.drawable.share_back;
		Drawable backSd = ImageUtils.createImageStateDrawable(0, 0xffffff, resIDForCircle, resIDForCircle,
				android.R.attr.state_pressed);
		ivBack.setImageDrawable(backSd);

		String defaultFilter = picHandle.getFilter();
		if (!TextUtils.isEmpty(defaultFilter)) {
			selectedFilter = defaultFilter;
		} else {
			selectedFilter = SurfaceFragment.FILTER_COMMANDS[0];
		}
		// The full picture is decoded at scale 1.0, and a 60 by 80 dp copy is kept as the smaller
		// thumbnail bitmap.
		originBitmap = ImageUtils.decodeScaledFile(initPath, 1.0F);
		thumbBitmap = ImageUtils.scaleBitmapToSize(originBitmap, DisplayUtils.dpToPx(60.0F), DisplayUtils.dpToPx(80.0F));

		if (originBitmap == null) {
			ToastUtils.showWarning(getString(R.string.warning_pic_broken));
			finish();
			return;
		}

		glView = (ImageGLSurfaceView) findViewById(R.id.imgGSV);
		// 设置高度（屏幕高度 - 标题 - tab - 列表）
		int height = DisplayUtils.getScreenHeight() - (int) getResources().getDimension(R.dimen.title_height)
				- (int) getResources().getDimension(R.dimen.handleimg_tabheight)
				- (int) getResources().getDimension(R.dimen.handleimg_rcvheight);
		// The GL view gets whatever height the title bar, tab bar and filter strip leave; for
		// example, 1920 - 144 - 120 - 300 = 1356 px.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) glView.getLayoutParams();
		lp.height = height;
		glView.setSurfaceCreatedCallback(new ImageViewFilterCallback(this));
		glView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
		glView.setOnTouchListener(new FilterPressTouchListener(this));

		CustomTabWidget ctw = (CustomTabWidget) findViewById(R.id.ctw);
		List<TabInfo> tabInfos = new ArrayList<TabInfo>();
		TabInfo tab = new TabInfo();
		tab.setTitle(getString(R.string.handleimg_filter));
		tabInfos.add(tab);
		ctw.setTabs(0, tabInfos);

		RelativeLayout rlHandle = (RelativeLayout) findViewById(R.id.rl_handle);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rlHandle.getLayoutParams();
		// Uses the same dimension subtracted above, so the GL view and this strip together fill
		// the screen below the tabs.
		param.height = (int) getResources().getDimension(R.dimen.handleimg_rcvheight);

		RecyclerView rcvFilter = (RecyclerView) findViewById(R.id.rcv_filters);
		rcvFilter.setHasFixedSize(true);
		rcvFilter.setLayoutManager(new HorizontalLayoutManager(this));
		rcvFilter.addItemDecoration(new FilterItemDecoration());
		filterNames = getResources().getStringArray(R.array.filter_name);
		rcvFilter.setAdapter(new FilterAdapter(this));

		final boolean isLarge = DisplayUtils.isHighDpi();
		float fltTitleSmall = this.getResources().getDimension(R.dimen.title_small);
		float fltTitleLarge = this.getResources().getDimension(R.dimen.title_large);
		float fltSubTitleSmall = this.getResources().getDimension(R.dimen.sub_title_small);
		float fltSubTitleLarge = this.getResources().getDimension(R.dimen.sub_title_large);
		// High-dpi screens get the smaller title and subtitle sizes, and other screens get the
		// larger ones.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLarge ? fltTitleSmall : fltTitleLarge);
		tvNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLarge ? fltSubTitleSmall : fltSubTitleLarge);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.tv_next:
			// Disabled so repeated taps cannot start a second save or copy. Each early return
			// re-enables it, and in the filter branch the button is passed to BitmapSaveCallback.
			v.setEnabled(false);
			if (TextUtils.isEmpty(selectedFilter)) {
				// 不加滤镜，直接拷贝原图
				List<String> originPaths = picHandle.getOriginPaths();
				List<String> paths = new ArrayList<String>();
				// Each copy is named from the current time and the loop index, so copies made
				// within the same millisecond still get distinct names.
				for (int i = 0; i < originPaths.size(); i++) {
					String respath = originPaths.get(i);
					// Each copy is named from the current time in milliseconds and the loop index.
					File cacheFile = FileUtil.getCacheFile("media", System.currentTimeMillis() + "_" + i, "",
							false);
					FileUtil.copyFile(respath, cacheFile.getAbsolutePath());
					paths.add(cacheFile.getPath());
				}
				picHandle.setPaths(paths);
				DBAdapter adapter = new DBAdapter(this);
				// The post is stored with the copied paths before sharing starts.
				adapter.savePicPost(picHandle);

				Intent intent = new Intent(this, ShareActivity.class);
				intent.putExtra("picHandle", picHandle);
				// Request code 0 is the case handled in onActivityResult.
				startActivityForResult(intent, 0);
				overridePendingTransition(0, 0);
				v.setEnabled(true);
			} else {
				// The filtered output is named from the current time. If that name matches the
				// input path, it is built again with an "_out" suffix.
				File outputFile = FileUtil.getExternalFile("pic", System.currentTimeMillis() + "", "jpg",
						false);
				String inputPath = picHandle.getOriginPaths().get(0);
				if (outputFile == null) {
					ToastUtils.showWarning(getString(R.string.customtoast_sd_unmoun));
					v.setEnabled(true);
					return;
				} else if (outputFile.getAbsolutePath().equals(inputPath)) {
					outputFile = FileUtil.getExternalFile("pic", System.currentTimeMillis() + "_out", "jpg",
							false);
				}
				// Either lookup may return null, which is shown as an unmounted-storage warning.
				if (outputFile == null) {
					ToastUtils.showWarning(getString(R.string.customtoast_sd_unmoun));
					v.setEnabled(true);
					return;
				}

				// The GL view produces the filtered result for BitmapSaveCallback, which receives
				// the output file and the disabled button.
				glView.requestResultBitmap(new BitmapSaveCallback(this, outputFile, v));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// RESULT_OK passes ShareActivity's data up and closes this screen. RESULT_CANCELED
			// keeps the user here unchanged, and code 1 swaps in the returned PicHandle.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finishWithTransition();
				return;
			} else if (resultCode == RESULT_CANCELED) {

			} else if (resultCode == 1) {
				Serializable serializable = data.getSerializableExtra("data");
				if (serializable != null && serializable instanceof PicHandle) {
					picHandle = (PicHandle) serializable;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The transition is overridden right after finish so it applies to this screen's exit.
	 */
	final void finishWithTransition() {
		finish();
		overridePendingTransition(R.anim.filter_bottom_in, 0);
	}

	@Override
	public void onBackPressed() {
		String title = getString(R.string.warning_hint);
		String message = getString(R.string.warning_save_hint);
		String ok = getString(R.string.warning_to_draft);
		String cancel = getString(R.string.warning_notsave);
		// The ok button is labeled with the draft string and cancel with the not-save string, and
		// each has its own callback.
		WarningDialog wd = new WarningDialog(this, title, message, ok, cancel);
		wd.show();
		wd.setOkCallback(new DeleteConfirmListener(this));
		wd.setCancelCallback(new DiscardConfirmCallback(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Shutting down lets queued thumbnail tasks finish but accepts no new ones; the field is
		// nulled afterwards.
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
		if (thumbCache != null) {
			if (filterNames != null) {
				// Thumbnails are removed by every position from 0 to filterNames.length - 1 and
				// recycled, unless they are already recycled. Anything still cached is then
				// evicted.
				for (int i = 0; i < filterNames.length; i++) {
					Bitmap remove = thumbCache.remove(i);
					if (remove != null && !remove.isRecycled()) {
						remove.recycle();
					}
				}
			}
			if (thumbCache.size() > 0) {
				thumbCache.evictAll();
			}
			thumbCache = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops the GLSurfaceView's rendering thread while the Activity is paused.
		if (glView != null) {
			// release runs before onPause, so the view frees its resources before the render
			// thread is paused.
			glView.release();
			glView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restarts the GLSurfaceView's rendering thread when the Activity resumes.
		if (glView != null) {
			glView.onResume();
		}
	}

	/**
	 * filter recyclerview适配器
	 */
	class FilterAdapter extends RecyclerView.Adapter {

		/**
		 * Used as the Context for inflating item views and passed to thumbnail tasks and click
		 * listeners.
		 */
		HandleIMGActivity activity;

		private FilterAdapter(HandleIMGActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getItemCount() {
			return filterNames.length;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createFilterHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindFilterHolder((FilterViewHolder) holder, position);
		}

		public FilterViewHolder createFilterHolder(ViewGroup parent, int viewType) {
			View itemView = View.inflate(activity, R.layout.recycler_filters, null);
			FilterViewHolder holder = new FilterViewHolder(itemView);
			return holder;
		}

		public void bindFilterHolder(FilterViewHolder holder, final int position) {
			// A cache hit is shown at once. On a miss the image is cleared, so a recycled holder
			// never shows an old thumbnail, and a task is queued to build it.
			Bitmap bmp = thumbCache.get(position);
			holder.filterImage.setImageBitmap(bmp);
			if (bmp == null) {
				executor.execute(new FilterThumbnailTask(this, position, holder));
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.filterImage.getLayoutParams();
			// Width is three quarters of the layout height, giving a 3:4 tile; for example, a
			// height of 80 px gives 80 / 4 * 3 = 60 px.
			lp.width = (int) (lp.height / 4F * 3);
			holder.filterImage.setLayoutParams(lp);
			final String filterName = filterNames[position];
			holder.filterName.setText(filterName);
			holder.filterImage.setOnClickListener(new FilterClickListener(this, position));
			final boolean isLarge = DisplayUtils.isHighDpi();
			// setTextSize(float) uses sp, so names are 13 sp on high-dpi screens and 15 sp on
			// others.
			int filterSize = isLarge ? 13 : 15;
			holder.filterName.setTextSize(filterSize);
		}

		class FilterViewHolder extends RecyclerView.ViewHolder {

			ImageView filterImage;

			private TextView filterName;

			public FilterViewHolder(View itemView) {
				super(itemView);
				filterImage = (ImageView) itemView.findViewById(R.id.iv_filter);
				filterName = (TextView) itemView.findViewById(R.id.tv_filterName);
			}
		}
	}

	/** 横向列表管理器 */
	private class HorizontalLayoutManager extends LinearLayoutManager {

		public HorizontalLayoutManager(Context context) {
			super(context);
			// 0 is LinearLayoutManager.HORIZONTAL, so filters scroll sideways.
			setOrientation(0);
		}

	}

	/** 列表项修饰器 */
	private class FilterItemDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(c, parent, state);
			// Outlines are drawn only when the list uses a GridLayoutManager; with any other
			// manager nothing is painted.
			if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
				return;
			}
			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.parseColor("#11000000"));
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2);
				int dx = 2;
				int dy = 2;
				// Each outline is inset 2 px from the child's edges and drawn as a faint 2 px
				// stroke with 10 px corner radii.
				int left = child.getLeft() + dx;
				int top = child.getTop() + dy;
				int right = child.getRight() - dx;
				int bottom = child.getBottom() - dy;
				float rx = 10;
				float ry = rx;
				RectF rect = new RectF(left, top, right, bottom);
				c.drawRoundRect(rect, rx, ry, paint);
			}
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Every item gets 15 dp on both left and right, so two neighbours sit 30 dp apart.
			int offset = DisplayUtils.dpToPx(15.0F);
			outRect.set(offset, 0, offset, 0);
		}
	}
}
