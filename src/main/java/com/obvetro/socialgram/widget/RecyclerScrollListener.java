/*
 * On each scroll, stores in the refresh view the first fully visible item position and works out
 * the last visible one, for grid, linear and staggered layout managers. Grid is tested before
 * linear because GridLayoutManager extends LinearLayoutManager; both branches use the same logic.
 * A layout manager of any other kind leaves firstVisibleItem unchanged.
 */
package com.obvetro.socialgram.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    final PullToRefreshRecyclerView refreshView;

    RecyclerScrollListener(PullToRefreshRecyclerView refreshView) {
        this.refreshView = refreshView;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        layoutManager.getItemCount();
        int lastVisibleItem = 0;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            refreshView.firstVisibleItem = manager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
            // -1 means no item is fully visible, e.g. one tall row fills the screen; the last
            // partly visible position is then used, here and in the linear branch.
            if (lastVisibleItem == -1) { //重试
                lastVisibleItem = manager.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            refreshView.firstVisibleItem = manager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
            if (lastVisibleItem == -1) { //重试
                lastVisibleItem = manager.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
            // One slot per span; findMax reduces the per-span last fully visible positions to one
            // value.
            int[] lastPos = new int[manager.getSpanCount()];
            manager.findLastCompletelyVisibleItemPositions(lastPos);
            lastVisibleItem = refreshView.findMax(lastPos);
            // The same array is reused to receive the first fully visible position in each span,
            // and span 0's value is taken.
            refreshView.firstVisibleItem = manager.findFirstCompletelyVisibleItemPositions(lastPos)[0];
        }
    }
}
