/*
 * Watches touches on the search results and loads the next page when the user drags upward near
 * the end of the list. Each MOVE or UP event measures the finger's travel from the gesture's start
 * Y. When the last visible position is within five of the item count, it queues a SearchThread for
 * the etInput text on the activity's executor. The activity's hasMore, isLoadingMore and
 * isSearching flags gate the request, and isLoadingMore is set before the thread is queued, so
 * later events fail the check until the flag is cleared.
 */
package com.obvetro.socialgram.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.obvetro.socialgram.utils.AppUtil;

class SearchSBTouchListener implements View.OnTouchListener {
    final SearchSBActivity activity;
    /**
     * Y where the current gesture started, or -1 when no start has been recorded.
     */
    private float touchStartY;

    SearchSBTouchListener(SearchSBActivity activity) {
        this.activity = activity;
        this.touchStartY = -1.0f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (activity.adapter != null) {
                    // Computed only when an adapter exists; an UP with no earlier DOWN or MOVE
                    // sees a start of -1, so deltaY is positive and nothing loads.
                    float deltaY = event.getY() - this.touchStartY;
                    int itemCount = activity.adapter.getItemCount();
                    int lastVisible = this.lastVisiblePosition();
                    // A negative deltaY means the finger moved up. Example: with 30 items, a last
                    // visible position of 25 passes because 25 >= 30 - 5, while 24 does not.
                    if (deltaY < 0.0f && activity.hasMore && lastVisible >= itemCount - 5 && !activity.isLoadingMore && !activity.isSearching) {
                        String input = activity.etInput.getText().toString();
                        if (!TextUtils.isEmpty(input)) {
                            // Set before the thread is queued, so further MOVE events in the same
                            // drag fail the check.
                            activity.isLoadingMore = true;
                            activity.executor.execute(activity.new SearchThread(input));
                        }
                    }
                }
                // Cleared so the next gesture records its own start.
                this.touchStartY = -1.0f;
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE with no recorded start takes its own Y as the start, so deltaY is 0 on
                // that event and no load begins.
                if (this.touchStartY == -1.0f) {
                    this.touchStartY = event.getY();
                }
                if (activity.adapter != null) {
                    float deltaY = event.getY() - this.touchStartY;
                    int itemCount = activity.adapter.getItemCount();
                    int lastVisible = this.lastVisiblePosition();
                    if (deltaY < 0.0f && activity.hasMore && lastVisible >= itemCount - 5 && !activity.isLoadingMore && !activity.isSearching) {
                        String input = activity.etInput.getText().toString();
                        if (!TextUtils.isEmpty(input)) {
                            activity.isLoadingMore = true;
                            activity.executor.execute(activity.new SearchThread(input));
                        }
                    }
                }
                break;
        }
        // The event is never consumed, so the view's own touch handling still runs.
        return false;
    }

    /**
     * Returns 0 when the layout manager is none of the three handled types, and also when it is
     * null.
     */
    private int lastVisiblePosition() {
        int position = 0;
        RecyclerView.LayoutManager layoutManager = activity.recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            // GridLayoutManager is tested first because it extends LinearLayoutManager. If the last
            // completely visible position is -1, the last visible position is used instead.
            position = grid.findLastCompletelyVisibleItemPosition();
            if (position == -1) {
                position = grid.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
            position = linear.findLastCompletelyVisibleItemPosition();
            if (position == -1) {
                position = linear.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager stagger = (StaggeredGridLayoutManager) layoutManager;
            // The array is sized from getSpanCount() and passed to findLastCompletelyVisibleItemPositions. The largest entry is used.
            int[] positions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            stagger.findLastCompletelyVisibleItemPositions(positions);
            position = AppUtil.maxOf(positions);
        }
        return position;
    }
}
