/*
 * A horizontally paged container that lays each child out one view width to the right of the
 * previous one and switches pages by scrolling its own content. onInterceptTouchEvent claims
 * horizontal drags that no scrollable child under the finger can take. onTouchEvent scrolls with
 * the finger and calls snapToPage on release. computeScroll steps the Scroller animation, updating
 * currentPage and calling the listener when the scroll rests exactly on a page boundary.
 */
package com.obvetro.socialgram.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.obvetro.socialgram.utils.DisplayUtils;

import java.lang.ref.WeakReference;

public class SwitcherView extends RelativeLayout {

	private PageHandler handler;
	int currentPage;

	public OnPageChangeListener pageChangeListener;

	Scroller scroller;

	private float startX;

	private float swipeDistance;

	boolean skipSnap = false;

	/**
	 * Being static, this flag is shared by every SwitcherView instance, and it is reset on each
	 * down event.
	 */
	private static boolean isIntercepting = false;

	private float lastX;

	private float downX;
	private float downY;

	private float deltaX;
	private float deltaY;

	private GestureDetector gestureDetector;
	private int touchSlop;

	private final String flingTag = "SYN_FLING";

	private static class PageHandler extends Handler {
		private WeakReference<SwitcherView> viewRef;

		private PageHandler(SwitcherView switcherView) {
			viewRef = new WeakReference<SwitcherView>(switcherView);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The weak reference lets the view be collected while delayed messages are pending, in
			// which case the message does nothing.
			SwitcherView switcherView = viewRef.get();
			switch (msg.what) {
			case 1:
				if (switcherView != null) {
					switcherView.invalidate();
				}
				break;
			default:
				break;
			}
		}

	}

	public int getCurrentId() {
		return currentPage;
	}

	public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	public interface OnPageChangeListener {

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int from, int to, View contentView);
	}

	private Context context;

	public SwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		initGestureDetector();
	}

	public void initGestureDetector() {
		gestureDetector = new GestureDetector(context, new SwitcherGestureListener(this));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down event goes to the gesture detector here because onTouchEvent never sees it
			// when a child handles it.
			gestureDetector.onTouchEvent(event);
			downX = x;
			downY = y;
			startX = x;
			lastX = x;
			isIntercepting = false;
			break;

		case MotionEvent.ACTION_MOVE:
			deltaX = x - downX;
			deltaY = y - downY;
			boolean childIntercepting = canViewScroll(this, false, deltaX, downX, downY);
			// The pager intercepts only when the drag is more horizontal than vertical, beyond the
			// touch slop, not scrollable by any child under the down point, and scrollable by the
			// pager itself. Negating deltaX turns a rightward finger move into a request to scroll
			// back.
			if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > touchSlop && !childIntercepting && canScrollHorizontally((int) -deltaX)) {
				isIntercepting = true;
			} else {
				isIntercepting = false;
			}
			break;
		}
		return isIntercepting;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			lastX = event.getX();
			break;

		case MotionEvent.ACTION_UP:
			swipeDistance = event.getX() - startX;
			int toPage = currentPage;
			if (!skipSnap) {
				// A release more than half the width past its start turns the page, and shorter
				// swipes snap back. With a width of 1000 on page 2, a 600 px swipe to the right
				// targets page 1.
				if (swipeDistance > getWidth() / 2 && currentPage > 0) {
					toPage -= 1;
				}
				if (swipeDistance < 0 && swipeDistance < -getWidth() / 2 && currentPage < getChildCount() - 1) {
					toPage += 1;
				}
				snapToPage(toPage);
			}
			// skipSnap suppresses the snap for one release only, since it is cleared here every
			// time.
			skipSnap = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = lastX - event.getX();
			int cview = getChildCount();
			int scroll = getScrollX();
			// Movement past the first or last page is dropped, so scrollX stays between 0 and
			// (childCount - 1) * width.
			if (scroll >= (cview - 1) * getWidth() && dx > 0) {
				dx = 0;
			}
			if (scroll <= 0 && dx < 0) {
				dx = 0;
			}
			// A lastX of 0 is treated as no previous position, so that move only records x.
			if (lastX != 0) {
				scrollBy((int) dx, 0);
				if (pageChangeListener != null) {
					// The offset is relative to the current page: width 1000, page 1 and scrollX
					// 1250 give 250 px and 0.25.
					int f = getScrollX() - currentPage * getWidth();
					float px = f * 1f / getWidth();
					pageChangeListener.onPageScrolled(currentPage, px, f);
				}
			}
			lastX = event.getX();
			break;
		}
		return true;
	}

	public void snapToPage(int toPage) {
		// A new snap is ignored while another is still animating, and computeScroll clears
		// scroller when it finishes. invalidate leads to computeScroll, which steps the 300 ms
		// scroll.
		if (scroller == null) {
			scroller = new Scroller(context);
			scroller.startScroll(getScrollX(), 0, toPage * getWidth() - getScrollX(), 0, 300);
			invalidate();
		}
	}

	public void setCurrentPage(int page) {
		int width = getWidth();
		// Before layout the width is 0, so the screen width is used instead. This jumps without
		// animation and calls no listener.
		if (width == 0) {
			width = DisplayUtils.getScreenWidth();
		}
		scrollTo(width * page, 0);
		currentPage = page;
	}

	/**
	 * Tests whether any child under the given point can scroll horizontally in the direction of dx.
	 */
	protected boolean canViewScroll(View v, boolean checkV, float dx, float fx, float fy) {
		if (v instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) v;
			final int scrollX = v.getScrollX();
			final int scrollY = v.getScrollY();
			final int count = group.getChildCount();
			// Children are checked from last to first, so the topmost drawn child comes first. The
			// point is shifted by this group's scroll and the child's offset before recursing.
			for (int i = count - 1; i >= 0; i--) {
				final View child = group.getChildAt(i);
				if (fx + scrollX >= child.getLeft() && fx + scrollX < child.getRight() && fy + scrollY >= child.getTop() && fy + scrollY < child.getBottom()
						&& canViewScroll(child, true, dx, fx + scrollX - child.getLeft(), fy + scrollY - child.getTop())) {
					return true;
				}
			}
		}

		// The outermost call passes checkV false, so only descendants count and not the pager
		// itself.
		return checkV && ViewCompat.canScrollHorizontally(v, (int) -dx);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (direction < 0) {
			return getScrollX() > 0;
		} else if (direction > 0) {
			// With three children of width 1000, scrolling right is possible until scrollX reaches
			// 2000.
			return getScrollX() < (getChildCount() - 1) * getWidth();
		} else {
			return false;
		}
	}

	@Override
	public void computeScroll() {
		if (handler == null) {
			handler = new PageHandler(this);
		}
		if (scroller != null) {
			if (scroller.computeScrollOffset()) {
				int px = getScrollX();
				// Truncation makes a position between pages count as the lower page, and the page
				// changes only when scrollX is exactly a multiple of the width.
				int enablePage = (int) (getScrollX() * 1f / getWidth());
				if (enablePage > currentPage) {
					if (getScrollX() * 1f == getWidth() * enablePage) {
						if (pageChangeListener != null) {
							pageChangeListener.onPageSelected(currentPage, enablePage, this);
						}
						currentPage = enablePage;
					}
				}
				if (enablePage < currentPage) {
					if (getScrollX() * 1f == getWidth() * enablePage) {
						if (pageChangeListener != null) {
							pageChangeListener.onPageSelected(currentPage, enablePage, this);
						}
						currentPage = enablePage;
					}
				}
				scrollTo(scroller.getCurrX(), 0);
				if (pageChangeListener != null) {
					int f = px - currentPage * getWidth();
					float pp = f * 1f / getWidth();
					pageChangeListener.onPageScrolled(currentPage, pp, f);
				}
				// Along with scrollTo's own invalidate, a delayed redraw keeps computeScroll
				// running until the Scroller finishes.
				handler.sendEmptyMessageDelayed(1, 50);
			} else {
				// When the animation ends, the view jumps to the final position, reports a page
				// change if it lands on a boundary, and releases the scroller so new snaps can
				// start.
				int px = scroller.getFinalX();
				scrollTo(px, 0);
				int page = (int) (px * 1f / getWidth());
				if (px * 1f == getWidth() * page) {
					if (currentPage != page) {
						if (pageChangeListener != null) {
							pageChangeListener.onPageSelected(currentPage, page, this);
						}
						currentPage = page;
					}
				}
				scroller = null;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int cview = getChildCount();
		for (int i = 0; i < cview; i++) {
			View child = getChildAt(i);
			// This replaces RelativeLayout's child placement: child i spans i * width to (i + 1) *
			// width at full height, so page i shows at scrollX i * width.
			child.layout(0 + getWidth() * i, 0, getWidth() + getWidth() * i, getHeight());
		}
	}
}
