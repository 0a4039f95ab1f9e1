/*
 * Watches touches on the record list and queues a LoadRecordsThread on the activity's executor
 * when the finger moves up and the last visible row is within five of the end. It reads the
 * activity's adapter, hasMore and loading flags on every check. Only the start Y of the current
 * gesture is kept between events.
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
 * 上滑到列表底部时加载更多数据
 */
class InOutLoadMoreTouchListener implements View.OnTouchListener {
	/**
	 * Y where the current gesture began; -1 means none is tracked, so a move that arrives without
	 * a down takes its own Y as the start.
	 */
	private float touchStartY;
	final InOutActivity activity;

	InOutLoadMoreTouchListener(InOutActivity activity) {
		this.activity = activity;
		touchStartY = -1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		float distY = -1;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchStartY == -1) {
				touchStartY = event.getY();
			}
			// A negative distance means the finger moved up, pushing the list toward its end.
			distY = event.getY() - touchStartY;
			int itemCount = activity.adapter.getItemCount();
			int last = findLastVisiblePosition();
			// Example: with 30 items and last visible 26, 26 >= 25 passes and a load is queued;
			// lists of five items or fewer pass whatever the position.
			if (distY < 0 && activity.hasMore
					&& (last >= itemCount - 5 || itemCount <= 5)
					&& !activity.loading) {
				activity.executor.execute(activity.new LoadRecordsThread());
			}
			break;
		case MotionEvent.ACTION_UP:
			distY = event.getY() - touchStartY;
			itemCount = activity.adapter.getItemCount();
			last = findLastVisiblePosition();
			if (distY < 0 && activity.hasMore
					&& (last >= itemCount - 5 || itemCount <= 5)
					&& !activity.loading) {
				activity.executor.execute(activity.new LoadRecordsThread());
			}
			// Cleared so the next gesture starts from its own down event.
			touchStartY = -1;
			break;
		default:
			break;
		}
		// Returning false lets the list keep its normal scrolling.
		return false;
	}

	/**
	 * Gives the last fully visible item, falling back to the last partly visible one when none is
	 * fully shown; a staggered grid gives the largest of its per-span positions; any other layout
	 * manager gives 0.
	 */
	private int findLastVisiblePosition() {
		int position = 0;
		RecyclerView.LayoutManager layoutMgr = activity.recyclerView.getLayoutManager();
		if (layoutMgr instanceof GridLayoutManager) {
			GridLayoutManager mgr = (GridLayoutManager) layoutMgr;
			position = mgr.findLastCompletelyVisibleItemPosition();
			if (position == -1) {
				position = mgr.findLastVisibleItemPosition();
			}
		} else if (layoutMgr instanceof LinearLayoutManager) {
			LinearLayoutManager mgr = (LinearLayoutManager) layoutMgr;
			position = mgr.findLastCompletelyVisibleItemPosition();
			if (position == -1) {
				position = mgr.findLastVisibleItemPosition();
			}
		} else if (layoutMgr instanceof StaggeredGridLayoutManager) {
			StaggeredGridLayoutManager mgr = (StaggeredGridLayoutManager) layoutMgr;
			int[] positions = new int[((StaggeredGridLayoutManager) layoutMgr)
					.getSpanCount()];
			mgr.findLastCompletelyVisibleItemPositions(positions);
			position = AppUtil.maxOf(positions);
		}
		return position;
	}

}
