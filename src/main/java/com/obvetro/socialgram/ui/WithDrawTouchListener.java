/*
 * Watches touch gestures on the withdraw records list and starts fetching more records on an
 * upward drag near the end. The drag start is kept in startY, and -1 means no gesture is in
 * progress. Each qualifying move or release queues one FetchRecordsThread on the activity's
 * executor, but only while activity.loading is false. It returns false, so the list still receives
 * every event and scrolls normally.
 */
package com.obvetro.socialgram.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;

import com.obvetro.socialgram.utils.AppUtil;

/**
 * 上拉加载更多的监听
 */
class WithDrawTouchListener implements View.OnTouchListener {

	final WithDrawActivity	activity;
	/**
	 * Holds the Y of the gesture start, or -1 between gestures.
	 */
	private float			startY;

	WithDrawTouchListener(WithDrawActivity activity) {
		this.activity = activity;
		startY = -1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				startY = event.getY();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (startY == -1) {
					// If a move arrives without a recorded down, that move becomes the start, and
					// its delta is 0, so it cannot trigger a fetch.
					startY = event.getY();
				}
				float deltaY = event.getY() - startY;
				int totalCount = activity.adapter.getItemCount();
				int lastPos = findLastVisiblePosition();
				// Loads more when the finger moves up, hasMore is set, and the last visible
				// position is within five of getItemCount(), or the count is five or less. For
				// example, with 20 items, position 15 triggers.
				if (deltaY < 0 && activity.hasMore && (lastPos >= totalCount - 5 || totalCount <= 5)) {
					if (!activity.loading) {
						// The check runs on every move event, so the loading flag is the only
						// guard against queuing a second fetch.
						activity.executor.execute(activity.new FetchRecordsThread());
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				float deltaY = event.getY() - startY;
				int totalCount = activity.adapter.getItemCount();
				int lastPos = findLastVisiblePosition();
				// On release the same test runs once more. startY is then reset so the next
				// gesture starts clean.
				if (deltaY < 0 && activity.hasMore && (lastPos >= totalCount - 5 || totalCount <= 5)) {
					if (!activity.loading) {
						activity.executor.execute(activity.new FetchRecordsThread());
					}
				}
				startY = -1;
				break;
			}
		}
		return false;
	}

	/**
	 * 找出最后一个可见的item的位置
	 */
	private int findLastVisiblePosition() {
		// A layout manager of any other type leaves 0. With more than five items, that never
		// reaches the threshold.
		int lastPosition = 0;
		RecyclerView.LayoutManager layoutManager = activity.recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
			//通过LayoutManager找到当前显示的最后的item的position
			lastPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
			// When no item is fully visible, for example a single item taller than the list, the
			// last partly visible position is used instead.
			if (lastPosition == RecyclerView.NO_POSITION) {
				lastPosition = gridLayoutManager.findLastVisibleItemPosition();
			}
		} else if (layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager linearManager = (LinearLayoutManager)layoutManager;
			//通过LayoutManager找到当前显示的最后的item的position
			lastPosition = linearManager.findLastCompletelyVisibleItemPosition();
			if (lastPosition == RecyclerView.NO_POSITION) {
				lastPosition = linearManager.findLastVisibleItemPosition();
			}
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)layoutManager;
			//因为StaggeredGridLayoutManager的特殊性可能导致最后显示的item存在多行，因此传入这个数组进去可以得到对应的所有行
			int[] lastPositions = new int[((StaggeredGridLayoutManager)layoutManager).getSpanCount()];
			staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(lastPositions);
			// Each span reports its own last fully visible position, and the largest of them is
			// taken as the list's last position.
			lastPosition = AppUtil.maxOf(lastPositions);
		}
		return lastPosition;
	}
}
