/*
 * Watches raw touch events on the likes list to decide when to fetch the next page. It records the
 * Y where a gesture starts. On move and on release it checks the direction, the last visible
 * position and the activity's hasMore and loading flags. The load runs as a LikeLoadThread on the
 * activity's executor, and this class only reads those flags.
 */
package com.obvetro.socialgram.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;

/**
 * Starts a LikeLoadThread when the finger moves up near the end of the list. The touch is never
 * consumed.
 */
class LoadMoreScrollListener implements View.OnTouchListener {
    final ILikeActivity activity;
    private float lastY;

    LoadMoreScrollListener(ILikeActivity iLikeActivity) {
        activity = iLikeActivity;

        // -1 means no start Y has been recorded for the current gesture.
        lastY = -1;
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 拉动
                if (lastY == -1) {
                    // A move with no recorded start takes its own Y as the start, so this first
                    // move gives marginY 0 and cannot trigger a load.
                    lastY = event.getY();
                }

                if (activity.adapter != null) {
                    // A negative marginY means the finger moved up from where the gesture started.
                    float marginY = event.getY() - lastY;
                    int count = activity.adapter.getItemCount();
                    // A load fires when the last visible position is within five of the end: with
                    // 40 items, position 35 or higher qualifies.
                    int visibleItemIndex = getLastVisiblePosition();
                    // 滑动到最底部
                    if (marginY < 0 && activity.hasMore
                            && visibleItemIndex >= (count - 5) && !activity.loading) {
                        // 拉下并且还有更多，并且到达最底部,并且目前不是加载更多的状态
                        activity.executor.execute(activity.new LikeLoadThread());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release the direction is measured from the start of the gesture, and lastY is
                // reset afterwards for the next one.
                float marginY = event.getY() - lastY;
                if (activity.adapter != null) {
                    int count = activity.adapter.getItemCount();
                    int visibleItemIndex = getLastVisiblePosition();
                    if (marginY < 0 && activity.hasMore
                            && visibleItemIndex >= (count - 5) && !activity.loading) {
                        // 拉下并且还有更多，并且到达最底部,并且目前不是加载更多的状态
                        activity.executor.execute(activity.new LikeLoadThread());
                    }
                }
                lastY = -1; // 复位
                break;
        }
        return false;
    }

    /**
     * Returns the last fully visible position, falling back to the last partly visible one. It
     * returns 0 for any other layout manager.
     */
    private int getLastVisiblePosition() {
        int position = 0;
        RecyclerView.LayoutManager manager = activity.recyclerView.getLayoutManager();
        // GridLayoutManager is a LinearLayoutManager subclass, so the next branch would also
        // accept it; both branches do the same work.
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            position = gridLayoutManager.findLastCompletelyVisibleItemPosition();
            // -1 is RecyclerView.NO_POSITION, so the last visible position is used instead.
            if (position == -1) {
                position = gridLayoutManager.findLastVisibleItemPosition();
            }
        } else if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager gridLayoutManager = (LinearLayoutManager) manager;
            position = gridLayoutManager.findLastCompletelyVisibleItemPosition();
            if (position == -1) {
                position = gridLayoutManager.findLastVisibleItemPosition();
            }
        } else if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) manager;
            // There is one slot per span, and activity.findMax reduces them to a single position.
            // Only completely visible positions are used in this branch.
            int[] lastPositions = new int[layoutManager.getSpanCount()];
            layoutManager.findLastCompletelyVisibleItemPositions(lastPositions);
            position = activity.findMax(lastPositions);
        }
        return position;
    }

}
