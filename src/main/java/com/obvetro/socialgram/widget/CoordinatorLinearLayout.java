/*
 * Implements a header that slides between collapsed (scrollY 0) and expanded (scrollY
 * scrollRange). Its own touches, list drags forwarded through ScrollCallback and Scroller
 * animations all move it. Every offset is applied twice: scrollTo shifts the content and
 * adjustHeights resizes this layout and a remembered target view. A drag sets dragging, and on
 * release onRefresh compares the offset with the thresholds and animates to one end, with
 * computeScroll stepping each frame. setRanges must run before any drag, since every offset comes
 * from its values.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class CoordinatorLinearLayout extends LinearLayout implements ScrollCallback {
    private Scroller scroller;
    /**
     * Only 0 and 1 are ever assigned, at the moment an animation starts.
     */
    private int state = 0; //0:collapsed   1:expanded
    private int expandThreshold;
    private int collapseThreshold;
    private int scrollRange;
    public static int animationDuration = 500;
    private int maxHeight, minHeight, baseHeight;
    private Context context;
    private float lastTouchY;
    private boolean dragging;
    private View targetView;
    private OnExpandListener expandListener;

    public int getState() {
        return state;
    }

    public void setScrollChangeListener(OnExpandListener scrollChangeListener) {
        this.expandListener = scrollChangeListener;
    }

    public CoordinatorLinearLayout(Context context) {
        this(context, null);
    }

    public CoordinatorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initScroller();
    }

    private void initScroller() {
        scroller = new Scroller(context);
    }

    /**
     * Each end gets a snap margin of minHeight. With maxHeight 800 and minHeight 100, scrollRange
     * is 700, a collapsed header expands when released at scrollY 100 or more, and an expanded one
     * collapses at 600 or less.
     */
    public void setRanges(int maxHeight, int minHeight, int baseHeight) {
        this.baseHeight = baseHeight;
        this.maxHeight = maxHeight;
        this.minHeight = minHeight;
        scrollRange = this.maxHeight - this.minHeight;

        expandThreshold = this.minHeight;
        collapseThreshold = scrollRange - this.minHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) ev.getY();
                // While expanded, a press above minHeight is taken from the children so the drag
                // reaches onTouchEvent; otherwise control falls through to the default case.
                if (state == 1 && lastTouchY < minHeight) {
                    return true;
                }
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // diff is the travel since the press and is negative when the finger moves down:
                // from expanded with scrollRange 700, 150 px down gives scrollY 550.
                int diff = (int) (lastTouchY - (int) event.getRawY());
                if (state == 1 && diff < 0) {
                    dragging = true;
                    scrollTo(0, diff + scrollRange);
                    adjustHeights(diff + scrollRange, null);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging)
                    onRefresh();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Only the first non-null target is kept. With baseHeight 300, maxHeight 800 and scrollY 700,
     * the layout becomes 1000 tall and the target 200.
     */
    private void adjustHeights(int scrollY, View target) {
        if (targetView == null && target != null)
            targetView = target;

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = baseHeight + scrollY;
        setLayoutParams(layoutParams);

        if (targetView != null) {
            layoutParams = targetView.getLayoutParams();
            layoutParams.height = baseHeight - maxHeight + scrollY;
            targetView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean onItemDrag(View view, int pointerX, int pointerY, int diffX, int diffY, boolean sign) {
        // Pointers are raw screen positions. While collapsed, a pointer above maxHeight +
        // minHeight opens the header by its distance from that line: 800 and 100 with pointerY 600
        // give scrollY 300.
        if (pointerY < maxHeight + minHeight && state == 0 && (getScrollY() < getScrollRange())) {
            dragging = true;
            scrollTo(0, maxHeight + minHeight - pointerY);
            adjustHeights(maxHeight + minHeight - pointerY, view);
            return true;
        } else if (sign && state == 1 && (diffY < 0)) {
            dragging = true;
            scrollTo(0, scrollRange + diffY);
            adjustHeights(scrollRange + diffY, view);
            return true;
        }
        return false;
    }

    @Override
    public void onRefresh() {
        if (state == 0) {
            if (getScrollY() >= expandThreshold) {
                expand();
            } else {
                collapse();
            }
        } else if (state == 1) {
            if (getScrollY() <= collapseThreshold) {
                collapse();
            } else {
                expand();
            }
        }
    }

    @Override
    public boolean isDraggable() {
        return dragging;
    }

    public void collapse() {
        // Also runs mid-drag in the same state, so such a drag still snaps back; a running
        // animation is aborted first so the new one starts from the current offset.
        if (state != 0 || dragging) {
            if (!scroller.isFinished()) scroller.abortAnimation();
            scroller.startScroll(0, getScrollY(), 0, -getScrollY(), animationDuration);
            postInvalidate();
            state = 0;
            dragging = false;
        }
    }

    public void expand() {
        if (state != 1 || dragging) {
            if (!scroller.isFinished()) scroller.abortAnimation();
            // Fires only on a real transition from collapsed.
            if (expandListener != null && state != 1) {
                expandListener.onExpand();
            }
            scroller.startScroll(0, getScrollY(), 0, getScrollRange() - getScrollY(), animationDuration);
            postInvalidate();
            state = 1;
            dragging = false;
        }
    }

    @Override
    public void computeScroll() {
        // postInvalidate requests the next frame until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            int value = scroller.getCurrY();
            scrollTo(0, value);
            adjustHeights(value, null);
            postInvalidate();
        }
    }

    private int getScrollRange() {
        return scrollRange;
    }

    public interface OnExpandListener {
        public void onExpand();
    }
}
