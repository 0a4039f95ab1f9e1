/*
 * Shows a keyword search over timeline posts as a two-column staggered grid. A search click resets
 * paging and clears the list. It then queues a SearchThread on a single-thread executor. The
 * thread calls ConnectUtil.queryMoments, parses the JSON into DatTimeLine items and drops any
 * already shown. It posts the result or an error text to SearchHandler, which runs on the main
 * thread, fills the adapter or the empty view, and clears the isNewSearch and isLoadingMore flags.
 * A post detail screen keeps the list in step through the TimelineListener callbacks and the
 * result of request code 0.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imageloader.cache.DiskCache;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as PostDetailActivity.TimelineListener, so edits made on a detail screen are written
 * straight into the adapter's list.
 */
public class SearchInterestActivity extends BaseActivity implements View.OnClickListener,
		PostDetailActivity.TimelineListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null once the screen is
	 * gone.
	 */
	private static SearchInterestActivity instance;
	EditText searchInput;
	RelativeLayout clearContainer;
	ImageView searchButton;
	RecyclerView recyclerView;
	private TextView emptyView;
    /**
     * Holds only a weak reference to this activity and drops messages once it is destroyed, so a
     * slow search cannot keep a finished screen alive.
     */
    private SearchHandler searchHandler;
    /**
     * Cover image cache, used with default settings; headRequest is set up for circular avatars
     * with a grey placeholder.
     */
    private DiskCache portraitRequest;
    private DiskCache headRequest;
	/**
	 * One worker thread, so searches run one at a time in click order.
	 */
	ExecutorService executor;
	private SpinningDialog loadingDialog;
    TimeLineAdapter adapter;
	/**
	 * Paging state: page is the next page to request and advances in SearchThread.run only when
	 * the response has a data array. isNewSearch and isLoadingMore are reset to false by both
	 * handler cases.
	 */
	protected boolean hasMore = true;
	boolean isNewSearch = false;
	boolean isLoadingMore = false;
	int page = 1;

    public static SearchInterestActivity getInstance() {
        return instance;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchinterest);
		instance = this;
		// The grey circle serves as both the loading and the failed drawable, so an avatar never
		// shows an empty square.
		headRequest = AppUtil.createDiskCache();
		headRequest.setCircular(true);
		GradientDrawable placeHolderHead = ImageUtils.createCircleDrawable(0xfff4f4f4);
		headRequest.setLoadingDrawable(placeHolderHead);
		headRequest.setFailedDrawable(placeHolderHead);
		portraitRequest = AppUtil.createDiskCache();
		searchHandler = new SearchHandler(this);
        executor = Executors.newSingleThreadExecutor();
		// The dialog is shown by the SearchThread constructor and dismissed by either handler
		// case.
		loadingDialog = new SpinningDialog(this,ColorUtils.getProbeLineColor(), true, true);
		// 加载头部搜索栏
        ((LinearLayout)findViewById(R.id.ll_search)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_back))
				.setOnClickListener(this);
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		StateListDrawable backDrawable = ImageUtils.createImageStateDrawable(0xff5d5d5d, 0xffffff,
                R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed);
		backButton.setImageDrawable(backDrawable);
		searchInput = (EditText) findViewById(R.id.et_input);
		searchInput.addTextChangedListener(new  SearchInterestTextWatcher(this));
		searchInput.setOnEditorActionListener(new SearchInterestEditorListener(this));
		clearContainer = (RelativeLayout) findViewById(R.id.rl_delete);
		// Starts hidden; the text watcher decides when the clear button shows.
		clearContainer.setVisibility(View.GONE);
		ImageView clearButton = (ImageView) findViewById(R.id.iv_delete);
        StateListDrawable clearDrawable = ImageUtils.createImageStateDrawable(0xff5d5d5d, 0xffffff,
                R.drawable.searchpos_delete, R.drawable.searchpos_delete,
                android.R.attr.state_pressed);
		clearButton.setImageDrawable(clearDrawable);
		clearContainer.setOnClickListener(this);
		searchButton = (ImageView) findViewById(R.id.iv_search);
		searchButton.setOnClickListener(this);
        StateListDrawable searchDrawable = ImageUtils.createImageStateDrawable(0xff5d5d5d, 0xffffff,
                R.drawable.position_search, R.drawable.position_search,
                android.R.attr.state_pressed);
		searchButton.setImageDrawable(searchDrawable);

		emptyView = (TextView) findViewById(R.id.tv_empty);
		emptyView.setVisibility(View.GONE);
		// 以下是处理列表的

		recyclerView = (RecyclerView) findViewById(R.id.rcv);
		recyclerView.setHasFixedSize(true);
		GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration();
		recyclerView.addItemDecoration(gridSpacingDecoration);
		StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(staggeredGridLayoutManager);
		// The touch listener gets this activity, so it can act on its views while the list is
		// dragged.
		recyclerView.setOnTouchListener(new SearchInterestTouchListener(this));
		// High-density screens get 14sp text instead of 16sp, for both the input and the empty
		// message.
		boolean isHighDpi = DisplayUtils.isHighDpi();
		searchInput.setTextSize(isHighDpi?14:16);
		emptyView.setTextSize(isHighDpi?14:16);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the search bar scrolls the results back to the top.
		case R.id.ll_search:
            if (recyclerView != null) {
                 recyclerView.scrollToPosition(0);
            }
        break;
		case R.id.rl_back:
			onBackPressed();
			break;		
		case R.id.rl_delete:
			// Empties the input only; the current results stay until the next search.
			searchInput.setText("");
			break;
		case R.id.iv_search:
			final String keyword = searchInput.getText().toString();
			// An empty keyword shows a warning and sends no request.
			if (TextUtils.isEmpty(keyword)) {
				ToastUtils.showWarning(getString(R.string.searchsb_pls_input));
				return;
			}
			// Ignores the click while a request is in flight, because both flags stay true until
			// SearchHandler clears them.
			if (isLoadingMore || isNewSearch){return;}
			AppUtil.toggleKeyboard();
			hasMore = true;
			isNewSearch = true;
			isLoadingMore = false;
			// A new search starts again at page 1, and the old items are cleared at once so stale
			// results are not shown during the request.
			page = 1;
			if (adapter != null) {
                List<DatTimeLine> list = adapter.getItems();
				if (list != null) {
					list.clear();
					adapter.notifyDataSetChanged();
				}
			}
			// Building SearchThread shows the dialog and disables the search button on this
			// thread, before the work is queued.
			executor.execute(new SearchThread(keyword));
			break;
		default:
			break;
		}
	}

    @Override
    public void onBackPressed() {
        finish();
        this.overridePendingTransition(R.anim.filter_bottom_in
                ,R.anim.filter_bottom_out);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// Request code 0 returns from the detail screen. When the extra "IntefaceType" equals
		// ConnectUtil.queryMomentsUrl, paging resumes from the page and hasMore reached there, and
		// the list scrolls to the last post viewed.
		case 0:
			if (intent == null) {
				return;
			}
			if (adapter == null) {
				return;
			}
			String interfaceType = intent.getStringExtra("IntefaceType");
			// Missing extras give position 0, page 0 and hasMore true.
			int position = intent.getIntExtra("position", 0);
			int _page = intent.getIntExtra("seenCount", 0);
			boolean _hasMore = intent.getBooleanExtra("hasMore", true);
			if (interfaceType.equals(ConnectUtil.queryMomentsUrl)) {
				page = _page;
				hasMore = _hasMore;
				recyclerView.scrollToPosition(position);					
			}
			break;
		default:
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		if (headRequest != null) {
			// Both caches are released and set to null; the executor is shut down so it takes no
			// new work, though a task already queued may still finish.
			headRequest.release();
			headRequest = null;
		}

		if (portraitRequest != null) {
			portraitRequest.release();
			portraitRequest = null;
		}
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}

	@Override
	public void onDataAppended(ArrayList<DatTimeLine> appends) {
        if (adapter != null) {
            List<DatTimeLine> list = adapter.getItems();
            int itemCount = list.size();
            list.addAll(appends);
            adapter.notifyItemRangeInserted(itemCount, appends.size());
        }
	}

	@Override
	public void onItemUpdated(DatTimeLine message, int position) {
        if (adapter != null) {
            List<DatTimeLine> list = adapter.getItems();
            // Positions outside the list are ignored, so a stale index from the detail screen
            // cannot throw.
            if (position >= 0 && position < list.size()) {
                // Remove then add at the same index replaces the item in place, so only that one
                // cell is rebound.
                list.remove(position);
                list.add(position, message);
                adapter.notifyItemChanged(position);
            }
        }
	}

	@Override
	public void onItemRemoved(int position) {
        if (adapter != null) {
            List<DatTimeLine> list = adapter.getItems();
            if (position >= 0 && position < list.size()) {
                list.remove(position);
                adapter.notifyItemRemoved(position);
            }
        }
	}

    private static class SearchHandler extends Handler {
        private WeakReference<SearchInterestActivity> activityRef;

        private SearchHandler(SearchInterestActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SearchInterestActivity activity = activityRef.get();
            // Messages that arrive after the activity is destroyed are dropped, so no dead views
            // are touched.
            if (VersionCompat.isActivityDestroyed(activity)) {
                return;
            }
            switch (msg.what) {
                // Search succeeded. The list is shown when there are results, or when loading more
                // even if that page was empty. Otherwise the empty message is shown.
                case 0: {// 搜索完成
                    activity.loadingDialog.dismiss();
                    activity.searchButton.setEnabled(true);
                    ArrayList<DatTimeLine> tempList = (ArrayList<DatTimeLine>) msg.obj;
                    ArrayList<DatTimeLine> oldList = null;
                    if (activity.adapter != null) {
                        oldList = activity.adapter.getItems();
                    }
                    if(tempList != null && tempList.size() > 0 || activity.isLoadingMore) {
                        activity.recyclerView.setVisibility(View.VISIBLE);
                        activity.emptyView.setVisibility(View.GONE);
                        // A load-more result is added after the old items. A new search either
                        // creates the adapter on first use or replaces its contents, so the same
                        // adapter object is kept across searches.
                        if (activity.isLoadingMore && tempList.size() > 0) {
                            int oldSize = oldList.size();
                            oldList.addAll(tempList);
                            activity.adapter.notifyItemRangeInserted(oldSize, tempList.size());
                        }else if (activity.isNewSearch) {
                            if (activity.adapter == null) {
                                activity.adapter = activity.new TimeLineAdapter(activity,
                                        activity.recyclerView, tempList);
                                activity.recyclerView.setAdapter(activity.adapter);
                            }else{
                                activity.adapter.getItems().clear();
                                activity.adapter.getItems().addAll(tempList);
                                activity.adapter.notifyDataSetChanged();
                            }

                        }
                    }else{
                        activity.recyclerView.setVisibility(View.GONE);
                        activity.emptyView.setVisibility(View.VISIBLE);
                        activity.emptyView.setText(R.string.searchsb_empty);
                    }
                    // Both flags are cleared at the end so the next search click is accepted.
                    activity.isNewSearch = false;
                    activity.isLoadingMore = false;

                }
                    break;
                // Failure case: msg.obj holds a ready text from the network, server or parse error
                // path, and it replaces the grid.
                case 1: {
                    activity.loadingDialog.dismiss();
                    activity.searchButton.setEnabled(true);
                    activity.isNewSearch = false;
                    activity.isLoadingMore = false;
                    String msgStr = (String) msg.obj;
                    activity.emptyView.setText(msgStr);
                    activity.emptyView.setVisibility(View.VISIBLE);
                    activity.recyclerView.setVisibility(View.GONE);
                }
                break;
                default:
                    break;
            }
        }
    }

	//内部类
	/**
	 * 用于每个item间隔
	 */
	public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
		/**
		 * The outer edge gets 11dp and the gutter 4dp on each side, so both gaps look even. Items
		 * with position below spanCount (the first two) get 12dp top space, the rest 8dp, and none
		 * get bottom space.
		 */
		@Override
		public void getItemOffsets(Rect outRect, View view,
								   RecyclerView parent, RecyclerView.State state) {
			RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
			if (layoutManager instanceof StaggeredGridLayoutManager) {
				int position = parent.getChildLayoutPosition(view);
				int spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
				StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
				int spanIndex = layoutParams.getSpanIndex();
				boolean isTopRow = position  < spanCount;
				// spanIndex 0 is the left column; any other span is treated as the right one.
				if (spanIndex == 0) {
					outRect.set(DisplayUtils.dpToPx(11),
							DisplayUtils.dpToPx(isTopRow?12:8),
							DisplayUtils.dpToPx(4f),
							DisplayUtils.dpToPx(0));
				}else{
					outRect.set(DisplayUtils.dpToPx(4f),
							DisplayUtils.dpToPx(isTopRow?12:8),
							DisplayUtils.dpToPx(11),
							DisplayUtils.dpToPx(0));
				}
			}
		}
	}

    /**
     * Run through the executor, so run() executes on the worker thread, while the constructor runs
     * on the caller's thread.
     */
    class SearchThread extends Thread {
		private String keyword;

		public SearchThread(String keyword) {
			loadingDialog.show();
			searchButton.setEnabled(false);
			this.keyword = keyword;
		}

		@Override
		public void run() {
			// Sends the current page. A null or empty response is treated as a network error.
			String interfaceType = ConnectUtil.getInstance().queryMoments(keyword, page);
			final Message msg = searchHandler.obtainMessage();
			try {
				if (TextUtils.isEmpty(interfaceType)){
					msg.what = 1;
					msg.obj = getString(R.string.if_net_error);
				}else{
					JSONObject js = new JSONObject(interfaceType);
					String code = JsonUtils.getStringOrEmpty(js, "code");
					// Code "0" means success. Any other code is turned into a user message by
					// ConnectUtil.getErrorMessage, using the server's "msg" field.
					if (code.equals("0")) {
						ArrayList<DatTimeLine> tempList = new ArrayList<>();
						JSONArray array = js.optJSONArray("data");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject temp = array.optJSONObject(i);
								if (temp != null) {
									DatTimeLine timeline = new DatTimeLine(temp.toString());
                                    // Posts already in the adapter are skipped, so a page that
                                    // overlaps what is shown adds nothing twice.
                                    if (adapter != null) {
                                        ArrayList<DatTimeLine> oldList = adapter.getItems();
                                        if (oldList != null &&
                                                AppUtil.indexOfTimeLine(timeline, oldList) >= 0) {
                                            continue;
                                        }
                                    }
									tempList.add(timeline);
								}
							}
							// page advances and hasMore is set from the raw array length, before
							// duplicates are removed. So a page of only duplicates still sets
							// hasMore to true, and only an empty or missing array stops paging.
							page += 1;
							hasMore = array.length() > 0;
						}else{
							hasMore = false;
						}
						msg.what = 0;
						msg.obj = tempList;
					}else{
						String errorMsg = JsonUtils.getStringOrEmpty(js,"msg");
						msg.what = 1;
						msg.obj = ConnectUtil.getErrorMessage(code,errorMsg);
					}
				}
			} catch(JSONException  e){
				e.printStackTrace();
				msg.what = 1;
				msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
			}
			// The message is always sent, so the loading dialog is always closed.
			searchHandler.sendMessage(msg);
		}

	}
	/**
	 * Binds a DatTimeLine to one card. Its list is the very list that onDataAppended,
	 * onItemUpdated and SearchHandler change in place before calling notify.
	 */
	class TimeLineAdapter extends RecyclerView.Adapter {
		SearchInterestActivity activity;
		ArrayList<DatTimeLine> items;
		RecyclerView recyclerView;
        /**
         * Width of a reference string, measured once on first bind and used as the limit for the
         * two count labels.
         */
        private float baseTextWidth;
        private int avatarSize;
        private int screenWidth;

		/**
		 * avatarSize is 55dp in pixels and is used to ask for an avatar thumbnail of that size.
		 */
		private TimeLineAdapter(SearchInterestActivity activity,RecyclerView recyclerView,ArrayList<DatTimeLine> items) {
			this.activity = activity;
			this.recyclerView = recyclerView;
			this.items = items;
            avatarSize = DisplayUtils.dpToPx(55);
            screenWidth = DisplayUtils.getScreenWidth();
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			return createHolder(viewGroup, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((ItemViewHolder) holder, position);
		}

		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			releaseHolder((ItemViewHolder) holder);
		}

        public ArrayList<DatTimeLine> getItems(){
			return  items;
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {
			public ImageView portraitView;
			public ImageView headView;
			public TextView  nickView;
			public ImageView vipView;
			public TextView  contentView;
			public  LinearLayout picNumLayout;
			public  ImageView payIconView;
			public TextView  picNumView;
			public TextView  eyeCountView;
			public ImageView eyeIconView;
			public TextView  heartCountView;
			public ImageView heartIconView;

			public ItemViewHolder(View itemView) {
				super(itemView);
				portraitView = (ImageView) itemView.findViewById(R.id.iv_portrait);
				headView = (ImageView) itemView.findViewById(R.id.iv_head);
				nickView = (TextView) itemView.findViewById(R.id.tv_nick);
				vipView =  (ImageView) itemView.findViewById(R.id.iv_vip);
				contentView = (TextView) itemView.findViewById(R.id.tv_content);
				eyeCountView = (TextView) itemView.findViewById(R.id.tv_eye);
				heartCountView = (TextView) itemView.findViewById(R.id.tv_heart);
				eyeIconView = (ImageView) itemView.findViewById(R.id.iv_eye);
				heartIconView = (ImageView) itemView.findViewById(R.id.iv_heart);
				picNumLayout = (LinearLayout) itemView.findViewById(R.id.ll_picNum);
				payIconView = (ImageView) itemView.findViewById(R.id.iv_pay);
				picNumView  =  (TextView) itemView.findViewById(R.id.tv_picNum);
			}
		}

		/**
		 * Clears the portrait and avatar images when a holder is released.
		 */
		public void releaseHolder(ItemViewHolder holder) {
			super.onViewRecycled((holder));	
			holder.portraitView.setImageDrawable(null);
			holder.headView.setImageDrawable(null);
		}

		/**
		 * There is a single card layout, so viewType is not used.
		 */
		public ItemViewHolder createHolder(ViewGroup viewGroup, int viewType) {
			View view = View.inflate(activity,R.layout.recycler_searchinterest ,null);
			ItemViewHolder holder = new ItemViewHolder(view);
			return holder;
		}

		public void bindHolder(ItemViewHolder holder, int position) {
			DatTimeLine timeLine = items.get(position);

			int seenCount = timeLine.getSeenCount();
			int likedCount = timeLine.getLikedCount();
            String avatarUrl = timeLine.getUserImageUrl();
			List<IFMedia> mediaList = timeLine.getMedia_list();
			// The first media item is the cover; its size decides the card's height.
			IFMedia media = mediaList.get(0);
            String picUrl = StringUtil.buildSlimUrl(media.getImageUrl());
            float imgWidth = media.getWidth();
            float imgHeight = media.getHeight();
            float widthDivideHeight = imgWidth/imgHeight;
            float realHeight = imgHeight;
            // Portrait images taller than 2:3 are shown at 2:3, and landscape images are shown
            // square. Between those, the image keeps its own height. For example, 600x1200 has a
            // ratio of 0.5, so realHeight becomes 900.
            if (widthDivideHeight < 2f / 3) {
                realHeight = (imgWidth /2) * 3;
            }else if (widthDivideHeight > 1) {
                realHeight = imgWidth;
            }

			// 1： 图片显示
			ImageDownloader.getInstance().display(portraitRequest, holder.portraitView, picUrl, null);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.portraitView.getLayoutParams();
            // The card is half the screen width less 15dp. The height keeps the adjusted ratio: on
            // a 1080px screen with 15dp at 45px, realW is 495, and the 600x900 case gives 900 ×
            // 495/600 = 742px.
            int realW = (int) (screenWidth/2.0f - DisplayUtils.dpToPx(15));
            params.width = realW;
            params.height = (int) (realHeight * (params.width / imgWidth));
			holder.portraitView.setLayoutParams(params);
			// 2： 头像显示
			String avatarFirstFrame = StringUtil.buildThumbnailUrl(avatarSize,avatarSize,avatarUrl);
		    // Clears the old avatar before loading, since the view may hold a recycled image.
		    holder.headView.setImageBitmap(null);
			ImageDownloader.getInstance().display(headRequest,holder.headView,avatarFirstFrame,null);
			GradientDrawable head = ImageUtils.createCircleDrawable(0xffffffff);// 白边
			VersionCompat.setViewBackground(holder.headView, head);

			// 3： 昵称
			int isVip = timeLine.getIsVip();
			// The VIP badge shows only when getIsVip returns 1.
			if (isVip ==1) {
				holder.vipView.setVisibility(View.VISIBLE);
			}else{
				holder.vipView.setVisibility(View.GONE);
			}
			String nick =  timeLine.getUsername();
			holder.nickView.setText(nick);
			// 4 :内容
			String textContent = timeLine.getTextContent();
			if (TextUtils.isEmpty(textContent)){
				textContent = "";
			}
			holder.contentView.setText(textContent);

			// 5: 右下角的人数
			holder.eyeCountView.setText(formatCount(seenCount));
			holder.heartCountView.setText(formatCount(likedCount));
			// 6:多图
			if (timeLine.getMediaType() == 1){ //  1 多图
				holder.picNumLayout.setVisibility(View.VISIBLE);
				GradientDrawable picNumDrawable = ImageUtils.createRoundRectDrawable(0x4c646464, (float) DisplayUtils.dpToPx(10));
				VersionCompat.setViewBackground(holder.picNumLayout,picNumDrawable);
				int picNum = mediaList.size();
				holder.picNumView.setText(String.valueOf(picNum));
			}else{
				holder.picNumLayout.setVisibility(View.GONE);
			}
			// 7： 付费进入
			if (timeLine.getPrice() <= 0) {
				holder.payIconView.setVisibility(View.GONE);
			}else{
				holder.payIconView.setVisibility(View.VISIBLE);
				GradientDrawable price = ImageUtils.createCircleDrawable(0x66000000);
				VersionCompat.setViewBackground(holder.payIconView,price);
			}
			// 8： 给点击事件
			holder.itemView.setOnClickListener(new SearchInterestItemClickListener(this));
			holder.nickView.setTextSize(10);
			holder.contentView.setTextSize(10);
			holder.picNumView.setTextSize(10);
            // 9: 动态调整右下角的人数
            float bottomTextSize = 10;
            holder.eyeCountView.setTextSize(bottomTextSize);
            holder.heartCountView.setTextSize(bottomTextSize);
            TextPaint mPaint = holder.eyeCountView.getPaint();
            // baseTextWidth is measured once per adapter, at the starting 10sp size, from the
            // reference string.
            if (baseTextWidth == 0) {
                baseTextWidth = mPaint.measureText("8.1w3214");
            }
            // Measures both labels joined together. While they are wider than the reference, both
            // shrink by 0.5sp and are measured again. Each new size is measured through the eye
            // label's own paint, so the two labels stay the same size.
            float calculator = mPaint.measureText(formatCount(seenCount) + formatCount(likedCount));
            while (baseTextWidth < calculator) {
                bottomTextSize -= 0.5;
                holder.eyeCountView.setTextSize(bottomTextSize);
                holder.heartCountView.setTextSize(bottomTextSize);
                calculator = mPaint.measureText(formatCount(seenCount) + formatCount(likedCount));
            }
		}

		private String  formatCount(float count) {
			String countrString = "";
			// Counts below 10000 are shown as whole numbers. Counts up to 9990000 are shown in
			// units of 10000, with one decimal and the suffix "w". Larger counts show ">999w".
			if (count < 10000) {
				countrString = String.valueOf((int)count);
			}else if (count >= 10000  && count <=9990000){
				// Locale.US is used so the decimal point is always a dot, whatever the device
				// locale.
				DecimalFormat mDecimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
				countrString  = mDecimalFormat .format(count/10000);
				// A trailing ".0" is removed: 20000 gives "2.0" then "2w", while 12345 gives
				// "1.2w". At the top of the range, 9990000 gives "999w".
				if (countrString.endsWith(".0")) {
					countrString = countrString.replace(".0","");
				}
				countrString += "w";
			}else{
				countrString = ">999w";
			}
			return countrString;
		}
	}
}
