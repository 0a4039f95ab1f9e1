/*
 * Shows a two-column staggered feed of recommended posts with an ad banner strip. Pages load on
 * one background worker, and their results are applied on the main thread through a Handler. A
 * load task fetches a page, either the default feed or one filtered by saved sex and age
 * preferences. parseResponses turns the JSON into a filtered post list plus ads and sends one
 * Message, and RecommendHandler builds banner views and then creates the adapter or appends to or
 * replaces its data. The fields page, hasMore, useAltSource and loadedTimeLines carry state
 * between these steps, and loadData must snapshot the current items before queuing a task so the
 * worker can drop duplicates.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.imageloader.cache.DiskCache;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAd;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.MainThreadRunner;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.recycler.PullLoadMoreRecyclerView;
import com.obvetro.socialgram.widget.recycler.RecommendAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends BaseFragment implements
		PostDetailActivity.TimelineListener {

	/**
	 * Publishes this fragment through the static getInstance and keeps the host used for
	 * inflating, strings and receiver registration; the cast requires the context to be an
	 * Activity.
	 */
	@Override public void onAttach(Context context) {
		super.onAttach(context);
		instance = this;
		activity = (Activity) context;
	}

	Activity activity;
	private PullLoadMoreRecyclerView recyclerView;
	private RecommendAdapter adapter;
	/**
	 * Next page to request; parseResponses increments it after each network response, so after the
	 * first load it is 2.
	 */
	private int page = 1;
	private boolean hasMore = true;

	public boolean hasMore() {
		return hasMore;
	}

	public static RecommendFragment getInstance() {
		return instance;
	}

	private static RecommendFragment instance;

	private View rootView;
	/**
	 * Raw ad-list JSON from the latest default load; filtered loads pass this same string again,
	 * so their banners come from that earlier response.
	 */
	private String extraParams = "";

	/**
	 * Runs on the executor; every default load fetches the ad list with the arguments "3" and 0
	 * and passes saveFile true, so page, hasMore and the cache file are updated.
	 */
	private class DefaultLoadThread extends Thread {
		@Override
		public void run() {
			if(adapter != null) {// 判断是否为初始请求
				interfaceType = ConnectUtil.recommendMomentUrl;
				adapter.setInterfaceType(interfaceType);
			}
			String post = ConnectUtil.getInstance().getRecommendMoments(page);

			extraParams = ConnectUtil.getInstance().getAdList("3", 0);

			parseResponses(post, extraParams, true);
		}
	}

	private class FilterLoadThread extends Thread {
		@Override
		public void run() {
			if(adapter != null) {// 判断是否为初始请求
				interfaceType = ConnectUtil.queryRecommendUrl;
				adapter.setInterfaceType(interfaceType);
			}
			// Filter values are read from preferences when the task runs, so each filtered page
			// uses the latest saved filter.
			int filterSex, filterMinAge, filterMaxAge;
			filterSex = PrefManager.getInstance().getInt("filterPostSex");
			filterMinAge = PrefManager.getInstance().getInt("filterPostMinAge");
			filterMaxAge = PrefManager.getInstance().getInt("filterPostMaxAge");
			String post = ConnectUtil.getInstance().queryRecommend(page, filterSex, filterMaxAge, filterMinAge);
			parseResponses(post,extraParams, true);
		}
	}

	private ExecutorService executor;
	private RecommendHandler handler;
	private FilterReceiver receiver;
	public static final String filterPostAction = RecommendFragment.class.getName() + ".ACTION_FILTER_POST";
	public static final String cancelFilterAction = RecommendFragment.class.getName() + ".ACTION_CANCEL_FILTER";

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		receiver = new FilterReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(filterPostAction);
		intentFilter.addAction(cancelFilterAction);
		// Registered on the application context and unregistered in onDestroy, which also nulls
		// the field.
		activity.getApplicationContext().registerReceiver(receiver, intentFilter);

		// A single thread keeps loads from overlapping, so page and hasMore change in the order
		// requests were queued.
		executor = Executors.newSingleThreadExecutor();
		handler = new RecommendHandler(this);

		// Inflated here rather than in onCreateView so the first load can start at once;
		// onCreateView hands back this same view.
		rootView = View.inflate(activity, R.layout.fragment_recommend, null);
		recyclerView = (PullLoadMoreRecyclerView) rootView.findViewById(R.id.pullLoadMoreRecyclerView);
		recyclerView.setRefreshing(true);
		recyclerView.setStaggeredGridLayout(2);
		recyclerView.setOnPullLoadMoreListener(new PullLoadMoreListener());

		executor.execute(new DefaultLoadThread());
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return rootView;
	}

	class PullLoadMoreListener implements PullLoadMoreRecyclerView.LoadMoreListener {

		@Override public void onRefresh() {
			resetForLoadMore();
			loadData();
		}

		@Override public void onLoadMore() {

			// When the last response reported no more data, the footer is closed without a
			// request.
			if(hasMore) {
				loadData();
			} else {
				recyclerView.setPullLoadMoreCompleted();
			}


		}
	}

	/**
	 * Copy of the adapter's items taken on the main thread before each queued load; volatile so
	 * the worker sees it, and parseResponses skips any post already in it. Null until the adapter
	 * exists.
	 */
	private volatile List<DatTimeLine> loadedTimeLines;

	private void loadData() {
		List<DatTimeLine> timeLines = adapter != null ? adapter.getTimeLines() : null;
		loadedTimeLines = timeLines != null ? new ArrayList<DatTimeLine>(timeLines) : null;
		if(useAltSource) {
			executor.execute(new FilterLoadThread());
		} else {
			executor.execute(new DefaultLoadThread());
		}
	}

	/**
	 * Full restart: page 1, list emptied with its images recycled, refresh indicator shown, then a
	 * load from the current source.
	 */
	private void reload() {
		page = 1;
		hasMore = true;
		if(adapter != null) {
			adapter.recycleImages(recyclerView.getRecyclerView());

			List<DatTimeLine> data = adapter.getTimeLines();
			if(data != null) {
				data.clear();
				adapter.notifyDataSetChanged();
			}
		}
		recyclerView.setIsRefresh(true);
		recyclerView.setRefreshing(true);
		loadData();
	}

	/**
	 * Unlike reload and resetList, page returns to 1 only when hasMore was false; otherwise the
	 * pull-to-refresh asks for the page after the last loaded one, e.g. page 3 after two loads.
	 */
	private void resetForLoadMore() {
		if (!hasMore) {
			page = 1;
		}
		hasMore = true;
		if(adapter != null) {
			adapter.recycleImages(recyclerView.getRecyclerView());

			List<DatTimeLine> data = adapter.getTimeLines();
			if(data != null) {
				data.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void resetList() {
		page = 1;
		hasMore = true;
		if(adapter != null) {
			adapter.recycleImages(recyclerView.getRecyclerView());

			List<DatTimeLine> data = adapter.getTimeLines();
			if(data != null) {
				data.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void completeLoading() {
		if(recyclerView != null)
			recyclerView.completeLoading();
	}

	public int getFirstVisibleIndex() {
		return recyclerView != null ? recyclerView.getFirstItemIndex() : 0;
	}

	/**
	 * Holds the fragment weakly so queued messages do not keep it alive; messages arriving after
	 * it is detached are dropped.
	 */
	static class RecommendHandler extends Handler {
		private WeakReference<RecommendFragment> fragmentRef;
		private RecommendHandler(RecommendFragment fragment) {
			fragmentRef = new WeakReference<RecommendFragment>(fragment);
		}
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RecommendFragment fragment = fragmentRef.get();
			if(fragment == null || !fragment.isAdded())
				return;
			switch(msg.what) {
			case 0:
				// Both flags are read before setPullLoadMoreCompleted; with an existing adapter
				// and neither flag set, the data is left untouched.
				boolean isLoadMore = fragment.recyclerView.isLoadMore();
				boolean isRefresh = fragment.recyclerView.isRefresh();
				fragment.recyclerView.setPullLoadMoreCompleted();

				// obj carries the ad list only when parseResponses parsed an ad response;
				// otherwise it is null and no banners are built.
				List<DatAd> data = (List<DatAd>) msg.obj;
				List<View> banners = new ArrayList<>();
				DiskCache diskCache = AppUtil.createDiskCache();
				if(data != null) {
					for(int i = 0; i < data.size(); i ++) {
						final DatAd datAd = data.get(i);
						View view = View.inflate(fragment.activity, R.layout.viewpager_banner, null);
						ImageView img = (ImageView) view.findViewById(R.id.iv_banner);

						String resDomain = PrefManager.getInstance().getString("usResdomain");
						String url = StringUtil.resolveUrl(datAd.getAdImgUrl(), resDomain);
						ImageDownloader.getInstance().display(diskCache, img, url, null);

						img.setOnClickListener(new AdClickListener(this, fragment, datAd));

						banners.add(view);
					}
				}

				ArrayList<DatTimeLine> results = msg.getData().getParcelableArrayList("datTimeline");
				if(results == null)
					results = new ArrayList<>();

				if(fragment.adapter == null) {
					fragment.adapter = new RecommendAdapter(fragment.recyclerView, fragment, results,  banners, fragment.interfaceType);
					fragment.recyclerView.setAdapter(fragment.adapter);
					fragment.recyclerView.addOnScrollListener(fragment.adapter.new ScrollListener());
				} else {
					List<DatTimeLine> datas = fragment.adapter.getTimeLines();
					int currentSize = datas.size();
					if(isLoadMore) {
						datas.addAll(results);
						// When adapter position 0 reports view type 0 it is treated as an extra
						// leading row, so list index i sits at adapter position i+1; the same
						// shift is used in every callback below.
						if(fragment.adapter.getItemViewType(0) == 0) {
							fragment.adapter.notifyItemRangeInserted(currentSize + 1, results.size());
						} else {
							fragment.adapter.notifyItemRangeInserted(currentSize, results.size());
						}
					} else if(isRefresh) {
						datas.clear();
						datas.addAll(results);
						List<View> banners2 = fragment.adapter.getBanners();
						if(banners2 != null) {
							banners2.clear();
							banners2.addAll(banners);
						} else {
							fragment.adapter.setBanners(banners);
						}
						fragment.adapter.notifyDataSetChanged();
					}
				}
				break;
			case 1:
				fragment.recyclerView.setPullLoadMoreCompleted();
				ToastUtils.showWarning((String) msg.obj);
				// With no adapter yet, the last saved response is parsed here on the main thread
				// with saveFile false, leaving page and hasMore unchanged; that parse sends a
				// further message.
				if(fragment.adapter == null) { // read file
					String cached = FileUtil.readString("recommend");
					if(!TextUtils.isEmpty(cached)) {
						fragment.parseResponses(cached, "", false);
					}
				}
				break;
			// Applying or cancelling a filter empties the list and restarts from page 1 with
			// useAltSource switched before loadData picks the task.
			case 2: // apply filter
				fragment.recyclerView.setIsRefresh(true);
				fragment.recyclerView.setRefreshing(true);
				fragment.resetList();
				fragment.useAltSource = true;
				fragment.loadData();
				break;
			case 3: // cancel filter
				fragment.recyclerView.setIsRefresh(true);
				fragment.recyclerView.setRefreshing(true);
				fragment.resetList();
				fragment.useAltSource = false;
				fragment.loadData();
				break;
			}
		}
	}

	private boolean useAltSource = false;
	private String interfaceType = ConnectUtil.recommendMomentUrl; // default
	/**
	 * Runs on the worker for network loads and on the main thread for the cached fallback; every
	 * call ends by sending exactly one message, what 0 for success and what 1 with an error
	 * string.
	 */
	private void parseResponses(String data, String adList, boolean saveFile) {
		Message message = handler.obtainMessage();
		try {
			if (TextUtils.isEmpty(data)) {
				message.what = 1;
				message.obj = activity.getString(R.string.if_net_error);
			} else {
				JSONObject jsonObject = new JSONObject(data);
				String code = jsonObject.optString("code");
				String msg = jsonObject.optString("msg");
				if (code.equals("0")) {
					message.what = 0;
					ArrayList<DatTimeLine> list = new ArrayList<>();
					JSONObject jsonObject1 = jsonObject.optJSONObject("data");
					JSONArray jsonArray = null;
					// The filtered response puts its array directly under "data", while the
					// default one nests it at data.timelines; a default response without a "data"
					// object yields an empty success.
					if(jsonObject1 != null || useAltSource) {
						if(useAltSource) {
							jsonArray = jsonObject.optJSONArray("data");
						} else {
							jsonArray = jsonObject1.optJSONArray("timelines");
						}
						if(jsonArray != null) {
							// Only network responses advance paging; a filtered page counts as
							// having more whenever it returned any items, while the default feed
							// uses its hasMore flag equal to 1.
							if(saveFile) {
								if(useAltSource) {
									hasMore = jsonArray.length() > 0;
								} else {
									hasMore = jsonObject1.optInt("hasMore", 0) == 1;
								}
								// Items are tagged after the increment, e.g. requesting page 1
								// sets page to 2 and tags each kept post with 2.
								page++;
							}
							for(int i = 0; i < jsonArray.length(); i ++) {
								JSONObject object = jsonArray.optJSONObject(i);
								if(object != null) {
									DatTimeLine datTimeLine = new DatTimeLine(object.toString());

									// A post is kept only if its media type is 1 or 2, its public
									// flag is non-zero, it is not in the loadedTimeLines snapshot,
									// and its media list is non-empty.
									int type = datTimeLine.getMediaType();
									if(type != 1
											&& type != 2)
										continue;

									if(datTimeLine.getIsPublic() == 0)
										continue;

									List<DatTimeLine> seen = loadedTimeLines;
									if(seen != null) {
										if(AppUtil.indexOfTimeLine(datTimeLine, seen) >= 0)
											continue;
									}

									List<IFMedia> ifMedias = datTimeLine.getMedia_list();

									// Entries without media are not added.
									if(ifMedias != null) {
										if(ifMedias != null && ifMedias.size() > 0) {
											datTimeLine.setPage(page);
											list.add(datTimeLine);
										}
									}
								}
							}
						}
					}

					Bundle data1 = new Bundle();
					data1.putParcelableArrayList("datTimeline", list);
					message.setData(data1);
					// The raw response is cached only when it produced at least one post, so the
					// error fallback never reloads an empty page.
					if(list.size() > 0 && saveFile) {
						FileUtil.saveString(data, "recommend");
					}
				} else {
					message.what = 1;
					message.obj = ConnectUtil.getErrorMessage(code, msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			message.what = 1;
			message.obj = activity.getString(R.string.connectutil_resolve_fail, e.getMessage());
		}

		// parse ad result
		try {
			// Without an ad response, a successful message is left as it is and a separate task is
			// posted to the main thread.
			if(TextUtils.isEmpty(adList)) {
				if(message.what == 0) {
					MainThreadRunner.getInstance().runOnMainThread(new RecommendNetErrorTask(this));
				}
			} else {
				JSONObject object = new JSONObject(adList);
				String code = object.optString("code");
				String msg = object.optString("msg");
				if (code.equals("0")) {
					List<DatAd> ads = new ArrayList<>();
					JSONArray array = object.optJSONArray("data");
					if(array != null) {
						for(int i = 0; i < array.length(); i ++) {
							JSONObject object1 = array.optJSONObject(i);
							if(object1 != null) {
								DatAd datAd = new DatAd(object1.toString());
								ads.add(datAd);
							}
						}
					}
					// If the posts failed but the ads parsed, the error is shown by a separate
					// task and the message is turned into a success carrying only ads; having no
					// bundle, it reaches the handler as an empty post list.
					if(message.what == 1) {
						String errorMessage = (String) message.obj;
						MainThreadRunner.getInstance().runOnMainThread(new RecommendToastTask(this, errorMessage));
					}
					message.what = 0;
					message.obj = ads;

				} else { // code isn't "0"
					// An ad error is reported on its own task; the post result in message is left
					// unchanged.
					String ad_message = ConnectUtil.getErrorMessage(code, msg);
					MainThreadRunner.getInstance().runOnMainThread(new RecommendMessageTask(this, ad_message));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			String info = activity.getString(R.string.connectutil_resolve_fail, e.getMessage());
			MainThreadRunner.getInstance().runOnMainThread(new RecommendNoticeTask(this, info));
		}

		handler.sendMessage(message);
	}

	private long lastPauseTime = 0;

	/**
	 * Restarts banner scrolling and reloads when the fragment was paused for over ten minutes,
	 * e.g. 720000 ms gives 12.0 minutes, which is more than 10, so it reloads.
	 */
	public void refreshIfStale() {
		if(adapter != null)
			adapter.startAutoScroll();
		// Zero means markPaused has never run, so the first resume never reloads.
		if(lastPauseTime > 0) {
			long time = System.currentTimeMillis() - lastPauseTime;
			float ff = (time / 1000f) / 60f; 	//转化minute
			if(ff > 10) {
				reload();
			}
		}
	}

	public void markPaused() {
		if(adapter != null)
			adapter.stopAutoScroll();
		lastPauseTime = System.currentTimeMillis();
	}

	@Override public void onResume() {
		super.onResume();
		// Staleness tracking runs only while ProbeFragment reports tab 0 as current.
		if(ProbeFragment.getInstance().getCurrentTab() == 0)
			refreshIfStale();
	}

	@Override public void onPause() {
		super.onPause();
		if(ProbeFragment.getInstance().getCurrentTab() == 0)
			markPaused();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		if(receiver != null) {
			activity.getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
		if(executor != null) {
			// shutdown still runs tasks already queued; their messages are dropped by the handler
			// once the fragment is no longer added.
			executor.shutdown();
			executor = null;
		}
		instance = null;
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (data != null && adapter != null) {
				String type = data.getStringExtra("IntefaceType");
				int position = data.getIntExtra("position", 0);
				int seenCount = data.getIntExtra("seenCount", 0);
				boolean hasMore = data.getBooleanExtra("hasMore", true);
				// The detail screen may have paged further, so when it used the same source its
				// page count and hasMore replace ours, and the list scrolls to the post it ended
				// on.
				if (type.equals(interfaceType)) { // 需要进行更新操作
					RecommendFragment.this.page = seenCount;
					RecommendFragment.this.hasMore = hasMore;
					try{
						if(adapter.getItemViewType(0) == 0) {
							recyclerView.getRecyclerView().scrollToPosition(position+1);
						} else {
							recyclerView.getRecyclerView().scrollToPosition(position);
						}
					}catch(Exception ex){
						ex.printStackTrace();
						recyclerView.getRecyclerView().scrollToPosition(0);
					}
				}
			}
			break;
		}
	}

	@Override public void onItemUpdated(DatTimeLine timeline, int index) {
		if(adapter != null) {
			List<DatTimeLine> datas = adapter.getTimeLines();
			// index is a position in the post list; adapter positions shift by one when the
			// leading row is present, and the result is capped at size - 1 when it runs past
			// getItemCount.
			if(index >= 0 && index < datas.size()) {
				datas.remove(index);
				datas.add(index, timeline);
				int _index = index;
				if(adapter.getItemViewType(0) == 0) {
					_index = index + 1;
				}
				int size = adapter.getItemCount();
				if(_index < 0) _index = 0;
				try {
					if(_index > size) _index = size - 1;
					adapter.notifyItemChanged(_index);
				} catch (IndexOutOfBoundsException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override public void onDataAppended(ArrayList<DatTimeLine> list) {
		if(adapter != null) {
			List<DatTimeLine> datas = adapter.getTimeLines();
			int currentSize = datas.size();
			datas.addAll(list);
			// New posts go after the existing ones, so the insert starts at the old size, plus one
			// when the leading row is present.
			if(adapter.getItemViewType(0) == 0) {
				try {
					int size = currentSize + 1;
					int end = adapter.getItemCount();
					if(size < 0) size = 0;
					if(size > end) size = end - 1;
					adapter.notifyItemRangeInserted(size, list.size());
				} catch (IndexOutOfBoundsException ex) {
					ex.printStackTrace();
				}
			} else {
				try {
					int end = adapter.getItemCount();
					int size = currentSize;
					if(size < 0) size = 0;
					if(size > end) size = end - 1;
					adapter.notifyItemRangeInserted(size, list.size());
				} catch (IndexOutOfBoundsException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override public void onItemRemoved(int index) {
		if(adapter != null) {
			List<DatTimeLine> datas = adapter.getTimeLines();
			// Out-of-range indexes are ignored; otherwise the item is removed and the adapter is
			// told at the shifted position.
			if(index >= 0 && index < datas.size()) {
				datas.remove(index);
				int _index = index;
				if(adapter.getItemViewType(0) == 0) {
					_index = index + 1;
				}
				int size = adapter.getItemCount();
				try {
					if(_index < 0) _index = 0;
					if(_index > size) _index = size - 1;
					adapter.notifyItemRemoved(_index);
				} catch (IndexOutOfBoundsException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Turns the filter and cancel broadcasts into handler messages 2 and 3, so the reset and
	 * reload run in the handler's message order.
	 */
	private class FilterReceiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {
			if(intent != null) {
				String action = intent.getAction();
				if(!TextUtils.isEmpty(action)) {
					if(action.equals(filterPostAction)) {
						handler.sendEmptyMessage(2);
					} else if(action.equals(cancelFilterAction)) {
						handler.sendEmptyMessage(3);
					}
				}
			}
		}
	}

}
