/*
 * Triggers paging on the blacklist screen from raw touch events. A ListFetchThread is submitted to
 * the activity's executor when all of these hold: the finger has moved up, the last visible row is
 * within five of the end, more data exists, and no load is running. The check runs on every MOVE
 * and again on UP. The listener returns false so the list still scrolls normally.
 */
package com.obvetro.socialgram.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;

import com.obvetro.socialgram.utils.AppUtil;

class LoadMoreTouchListener implements View.OnTouchListener {
    final BlackListActivity activity;
    /**
     * touchStartY is -1 between gestures; a MOVE without a DOWN uses its own y as the start.
     */
    private float touchStartY;

    LoadMoreTouchListener(BlackListActivity activity) {
        this.activity = activity;
        touchStartY = -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchStartY == -1) touchStartY = event.getY();
                float dy = event.getY() - touchStartY;
                int itemCount = activity.adapter.getItemCount();
                int lastVisible = lastVisiblePosition();
                // dy < 0 means the finger moved up. With 20 items, a last visible position of 15
                // or more qualifies. With an empty list the threshold is -5, so even NO_POSITION
                // (-1) passes. Each qualifying MOVE submits a fetch unless activity.loading is
                // already true.
                if (dy < 0 && activity.hasMore && lastVisible >= itemCount - 5 && !activity.loading) {
                    activity.executor.execute(activity.new ListFetchThread());
                }
                break;
            case MotionEvent.ACTION_UP:
                dy = event.getY() - touchStartY;
                itemCount = activity.adapter.getItemCount();
                lastVisible = lastVisiblePosition();
                if (dy < 0 && activity.hasMore && lastVisible >= itemCount - 5 && !activity.loading) {
                    activity.executor.execute(activity.new ListFetchThread());
                }
                // Resetting to -1 marks that no gesture is active for the next touch.
                touchStartY = -1;
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Returns 0 if no layout manager is set or its type is not listed. Falls back to the last visible
     * position when the last completely visible one is NO_POSITION. For a staggered grid the array
     * is sized by the span count, and its largest entry is
     * used.
     */
    private int lastVisiblePosition() {
        int lastVisible = 0;
        RecyclerView.LayoutManager layoutManager = activity.listView.getLayoutManager();
        // GridLayoutManager is tested before LinearLayoutManager because it is a subclass; both
        // branches read positions the same way.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gm = (GridLayoutManager) layoutManager;
            lastVisible = gm.findLastCompletelyVisibleItemPosition();
            if (lastVisible == RecyclerView.NO_POSITION) {
                lastVisible = gm.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
            lastVisible = lm.findLastCompletelyVisibleItemPosition();
            if (lastVisible == RecyclerView.NO_POSITION) {
                lastVisible = lm.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sgm = (StaggeredGridLayoutManager) layoutManager;
            int[] iv = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            sgm.findLastCompletelyVisibleItemPositions(iv);
            lastVisible = AppUtil.maxOf(iv);
        }
        return lastVisible;
    }
}
