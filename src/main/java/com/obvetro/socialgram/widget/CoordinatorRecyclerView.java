/*
 * Turns vertical moves on a grid list into calls to a ScrollCallback so a surrounding header can
 * be dragged, and lets the callback snap that header on release. Each move passes the raw pointer
 * position, the travel since the press and whether the list sits at its top. When the callback
 * consumes a move, the list itself does not scroll.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CoordinatorRecyclerView extends RecyclerView {
    private boolean pulling;
    private float lastRawY;
    private ScrollCallback coordinatorListener;
    private int pullOffset;

    public CoordinatorRecyclerView(Context context) {
        super(context);
    }

    public CoordinatorRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatorRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A press during a fling stops it, so the touch starts from a still list.
            if (getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                stopScroll();
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (coordinatorListener == null) return super.onTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // -1 is the marker set on release; a move arriving without a fresh press restarts
                // the travel from here.
                if (lastRawY == -1.0f) lastRawY = ev.getRawY();
                int rawY = (int) ev.getRawY();

                // lastRawY is not updated on moves, so diff is the total travel since the press,
                // positive when the finger moves up.
                int diff = (int) (lastRawY - rawY);
                int pointerX = (int) ev.getRawX();

                if (isAtTop(ev)) {
                    // At the top, the offset recorded when the top was first reached is added:
                    // pullOffset 20 and diff -150 give diffY -130.
                    if (coordinatorListener.onItemDrag(this, pointerX, rawY, 0, Math.abs(pullOffset) + diff, true))
                        return true;
                } else {
                    if (coordinatorListener.onItemDrag(this, pointerX, rawY, 0, diff, false))
                        return true;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastRawY = -1;
                pulling = false;
                // While a drag is in progress the callback snaps the header, and the release is
                // consumed so the list does not also act on it.
                if (coordinatorListener.isDraggable()) {
                    coordinatorListener.onRefresh();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Only a GridLayoutManager can report the top; any other manager yields false. The top counts
     * when item 0 is visible and its top edge sits exactly at its top decoration.
     */
    private boolean isAtTop(MotionEvent ev) {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager mLayoutManager = (GridLayoutManager) layoutManager;
            if (mLayoutManager.findFirstVisibleItemPosition() == 0) {
                if (mLayoutManager.findViewByPosition(0).getTop() == mLayoutManager.getTopDecorationHeight(mLayoutManager.findViewByPosition(0))) {
                    if (!pulling) {
                        pullOffset = (int) (lastRawY - ev.getRawY());
                        pulling = true;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public void setCoordinatorListener(ScrollCallback coordinatorListener) {
        this.coordinatorListener = coordinatorListener;
    }
}
