/*
 * Vertical RecyclerView that pages one full-height item at a time. When scrolling goes idle,
 * getTotalScrollY estimates the offset, snapPosition picks the page and smoothScrollToPosition
 * finishes the move. Once the list is aligned, checkEdge reports the page and, near either end,
 * fires onEdgeReached once until resetNotify. onTouchEvent feeds every event to a GestureDetector
 * and records the drag direction in dragDelta, which checkEdge reads. A LinearLayoutManager is
 * assumed, because getTotalScrollY casts to it.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class PageRecyclerView extends RecyclerView {

	private PageListener listener;
	private GestureDetector gestureDetector;
	/**
	 * Cleared on each ACTION_DOWN; while it is true, an idle state skips snapping and only runs
	 * checkEdge.
	 */
	boolean scrollLocked = false;
	private float lastTouchY;
	/**
	 * Change in y between the last two move events: positive means the finger moved down.
	 */
	private float dragDelta;
	/**
	 * Cleared when an edge is reported so that it fires only once; resetNotify sets it again.
	 */
	private boolean notifyEnabled = true;

	public PageRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
		gestureDetector = new GestureDetector(context, new PageFlingListener(this));
	}

	public void resetNotify() {
		notifyEnabled = true;
	}

	public void setCustomListener(PageListener listener) {
		this.listener = listener;
	}

	/**
	 * Page height 1000 at rest: scrollY 2300 gives ratio 2.3 and page 2, and 2600 gives page 3.
	 * Below half a page, only an upward fling of at least 1500 advances; from half a page on, the
	 * view advances unless the fling is downward at 1500 or more.
	 */
	int snapPosition(int scrollY, float velocityY) {
		float ratio = scrollRatio(scrollY);
		float dy = ratio - (int) ratio;
		int position = (int) ratio;
		if (dy < 0.5f) {
			if (velocityY < 0 && Math.abs(velocityY) >= 1500) {
				++position;
			}
		} else if (dy == 1.0f) {
			if (velocityY < 0) {
				if (Math.abs(velocityY) >= 1500) {
					++position;
				}
			} else {
				if (Math.abs(velocityY) >= 1500) {
					--position;
				}
			}
		} else {
			if (velocityY < 0) {
				++position;
			} else {
				if (!(Math.abs(velocityY) >= 1500)) {
					++position;
				}
			}
		}
		return position;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			scrollLocked = false;
		}
		// A touch that lands mid-drag stops the current scroll before the event is handled.
		if (e.getAction() == MotionEvent.ACTION_DOWN && getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
			stopScroll();
		}
		return super.onInterceptTouchEvent(e);
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		// When scrolling turns idle, a view left between pages passes its snapped position to smoothScrollToPosition.
		// An aligned view goes straight to the edge check.
		if (state == RecyclerView.SCROLL_STATE_IDLE) {
			if (!scrollLocked) {
				int totalScrollY = getTotalScrollY();
				int position = snapPosition(totalScrollY, 0);
				// With height 1000, page 3 against an offset of 2600 is not aligned, so it
				// scrolls; an offset of exactly 3000 goes to checkEdge.
				if (getHeight() * position != totalScrollY) {
					smoothScrollToPosition(position);
				} else {
					checkEdge();
				}
			} else {
				checkEdge();
			}
		}
	}

	final void checkEdge() {
		LayoutManager layoutManager = getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
			int totalCount = layoutManager.getItemCount();
			int position = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
			// Falls back to the first partly visible item when none is fully visible.
			if (position == RecyclerView.NO_POSITION) {
				position = linearLayoutManager.findFirstVisibleItemPosition();
			}
			if (listener != null) {
				// Called on every check; it may receive NO_POSITION when no item is visible.
				listener.onPageSelected(position);
			}
			if (listener != null && notifyEnabled) {
				// With 30 items, positions 20 and up count as the end when the last drag moved up;
				// positions 0 to 2 count as the start when it moved down.
				if (position >= totalCount - 10 && dragDelta < 0) {
					notifyEnabled = false;
					listener.onEdgeReached(true);
				} else if (position <= 2 && dragDelta > 0) {
					notifyEnabled = false;
					listener.onEdgeReached(false);
				}
			}
		}
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scrollLocked = false;
				// A value of -1 means no previous y; ACTION_UP resets it to that.
				if (lastTouchY == -1) {
					lastTouchY = event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (lastTouchY == -1) {
					lastTouchY = event.getY();
				}
				float curTouchY = event.getY();
				dragDelta = curTouchY - lastTouchY;
				lastTouchY = curTouchY;
				break;
			case MotionEvent.ACTION_UP:
				lastTouchY = -1;
				break;
		}
		return super.onTouchEvent(event);
	}

	final int getTotalScrollY() {
		LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
		int position = linearLayoutManager.findFirstVisibleItemPosition();
		int scrollY = 0;
		View view = linearLayoutManager.findViewByPosition(position);
		if (view != null) {
			// Treats every item as tall as the first visible one. Position 2, height 1000 and top -300 give
			// 2300.
			scrollY = position * view.getHeight() - view.getTop();
		}
		return scrollY;
	}

	private float scrollRatio(int scrollY) {
		// Offset in page heights; the whole part is the page index and the fraction is how far
		// into the next page the view is.
		return (scrollY * 1f / getHeight());
	}

	public interface PageListener {

		void onPageSelected(int position);

		void onEdgeReached(boolean topDirection);
	}
}
