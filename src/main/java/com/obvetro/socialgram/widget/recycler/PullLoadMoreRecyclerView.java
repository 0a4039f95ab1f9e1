/*
 * Wraps a vertical RecyclerView in a SwipeRefreshLayout built in code and turns two gestures into
 * listener calls. A pull down calls onRefresh, and a scroll toward the end that reaches the last
 * items calls onLoadMore. isRefresh and isLoadMore keep the two from overlapping, and pulling is
 * disabled while a load more runs. The owner must call setPullLoadMoreCompleted (or
 * completeLoading, finishLoadMore) when its work ends, or no further load more starts.
 */
package com.obvetro.socialgram.widget.recycler;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A RecyclerView inside a SwipeRefreshLayout: pulling down asks the listener to refresh, and
 * scrolling near the end asks it to load more. Only one of the two runs at a time; the owner
 * ends either with setPullLoadMoreCompleted (or finishLoadMore, completeLoading).
 */
public class PullLoadMoreRecyclerView extends LinearLayout {

	/** Load more starts when the last visible item is this close to the end. */
	private static final int LOAD_MORE_THRESHOLD = 2;

	public interface LoadMoreListener {
		void onRefresh();

		void onLoadMore();
	}

	private final SwipeRefreshLayout swipeRefreshLayout;
	private final RecyclerView recyclerView;
	private LoadMoreListener listener;
	private boolean isRefresh;
	private boolean isLoadMore;

	public PullLoadMoreRecyclerView(Context context) {
		this(context, null);
	}

	public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		swipeRefreshLayout = new SwipeRefreshLayout(context);
		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		swipeRefreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull that begins while a load more runs is cancelled at once, without calling
				// the listener.
				if (isLoadMore) {
					swipeRefreshLayout.setRefreshing(false);
					return;
				}
				isRefresh = true;
				if (listener != null) {
					listener.onRefresh();
				}
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				// dy > 0 means the list moved toward its end. isLoadMore is set before the call,
				// so the scroll events that follow do not start another load.
				if (dy > 0 && !isRefresh && !isLoadMore && listener != null && isNearEnd()) {
					isLoadMore = true;
					// Pulling stays off until setPullLoadMoreCompleted enables it again.
					swipeRefreshLayout.setEnabled(false);
					listener.onLoadMore();
				}
			}
		});
	}

	private boolean isNearEnd() {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager == null || layoutManager.getItemCount() == 0) {
			return false;
		}
		int last = -1;
		// A staggered grid reports one last position per span; the largest one counts.
		if (layoutManager instanceof StaggeredGridLayoutManager) {
			for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
				last = Math.max(last, position);
			}
		} else if (layoutManager instanceof LinearLayoutManager) {
			last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		}
		// With 20 items, load more starts once item 17 or later is visible. With another kind of
		// layout manager, last stays -1, which counts as near the end only when there are 2 items
		// or fewer.
		return last >= layoutManager.getItemCount() - 1 - LOAD_MORE_THRESHOLD;
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	/**
	 * Replaces the layout manager; isNearEnd and getFirstItemIndex check its type on each call.
	 */
	public void setStaggeredGridLayout(int spanCount) {
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		recyclerView.setAdapter(adapter);
	}

	public void addOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
		recyclerView.addOnScrollListener(scrollListener);
	}

	public void setOnPullLoadMoreListener(LoadMoreListener listener) {
		this.listener = listener;
	}

	/** Shows or hides the refresh spinner; it does not call the listener. */
	public void setRefreshing(boolean refreshing) {
		swipeRefreshLayout.setRefreshing(refreshing);
	}

	public boolean isRefreshing() {
		return swipeRefreshLayout.isRefreshing();
	}

	/**
	 * Sets the flag only; the spinner and the listener are left alone.
	 */
	public void setIsRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	public boolean isLoadMore() {
		return isLoadMore;
	}

	public boolean isLoadingMore() {
		return isLoadMore;
	}

	/** Ends a refresh or a load more: the spinner stops and pulling works again. */
	public void setPullLoadMoreCompleted() {
		isRefresh = false;
		isLoadMore = false;
		swipeRefreshLayout.setRefreshing(false);
		swipeRefreshLayout.setEnabled(true);
	}

	public void completeLoading() {
		setPullLoadMoreCompleted();
	}

	public void finishLoadMore() {
		setPullLoadMoreCompleted();
	}

	/**
	 * Unlike setPullLoadMoreCompleted, this leaves isLoadMore and a disabled pull as they are.
	 */
	public void stopRefreshing() {
		isRefresh = false;
		swipeRefreshLayout.setRefreshing(false);
	}

	/** The adapter position of the first visible item, 0 when there is none. */
	public int getFirstItemIndex() {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		int first = -1;
		if (layoutManager instanceof StaggeredGridLayoutManager) {
			for (int position : ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)) {
				// Spans with no visible item report a negative position, which is skipped; the
				// smallest of the rest counts.
				if (position >= 0 && (first < 0 || position < first)) {
					first = position;
				}
			}
		} else if (layoutManager instanceof LinearLayoutManager) {
			first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
		}
		return Math.max(first, 0);
	}
}
