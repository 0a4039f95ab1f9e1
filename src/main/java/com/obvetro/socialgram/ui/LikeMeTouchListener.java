/*
 * Queues a LoadThread on the activity's executor when the finger drags up, the last visible item
 * is within five of the end, more data remains and no load is running. Only the start Y of the
 * gesture is kept here; the adapter, flags and list are read from LikeMeActivity on each event.
 */
package com.obvetro.socialgram.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;

import com.obvetro.socialgram.utils.AppUtil;

class LikeMeTouchListener implements View.OnTouchListener {
	/**
	 * Set on down and cleared to -1 on up; a move seen while it is -1 takes its own Y as the
	 * start.
	 */
	private float touchStartY;
	final LikeMeActivity activity;
	
	LikeMeTouchListener(LikeMeActivity activity) {
		this.activity = activity;
		touchStartY = -1;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		float distY = -1;
		int itemCount;
		int last;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchStartY == -1) {
				touchStartY = event.getY();
			}
			// With a null adapter the check is skipped, so nothing is queued before the list has
			// one.
			if (activity.adapter != null) {
				distY = event.getY() - touchStartY;
				itemCount = activity.adapter.getItemCount();
				last = findLastVisiblePosition();
				// Example: with 20 items and last visible 15, 15 >= 15 passes; with 3 items, 3 - 5
				// = -2, so any position passes.
				if (distY < 0 && activity.hasMore && last >= itemCount - 5
						&& !activity.loading) {
					activity.executor.execute(activity.new LoadThread());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (activity.adapter != null) {
				distY = event.getY() - touchStartY;
				itemCount = activity.adapter.getItemCount();
				last = findLastVisiblePosition();
				if (distY < 0 && activity.hasMore
						&& last >= itemCount - 5 && !activity.loading) {
					activity.executor.execute(activity.new LoadThread());
				}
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
	 * Gives the last fully visible item, falling back to the last partly visible one; a staggered
	 * grid gives the largest per-span position; any other layout manager gives 0.
	 */
	private int findLastVisiblePosition() {
		int position = 0;
		RecyclerView.LayoutManager layoutMgr = activity.recyclerView.getLayoutManager();
		if (layoutMgr instanceof GridLayoutManager) {
			GridLayoutManager mgr = (GridLayoutManager) layoutMgr;
			position = mgr.findLastCompletelyVisibleItemPosition();
			if(position == -1){
				position = mgr.findLastVisibleItemPosition();
			}
		} else if (layoutMgr instanceof LinearLayoutManager) {
			LinearLayoutManager mgr = (LinearLayoutManager) layoutMgr;
			position = mgr.findLastCompletelyVisibleItemPosition();
			if(position == -1){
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
