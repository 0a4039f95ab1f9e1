/*
 * On every scroll, copies the first completely visible position into the adapter's
 * firstVisiblePosition, finds the last visible position with whichever of three layout manager
 * types is in use, and asks for a bottom refresh when that position is within 5 of the item count
 * and the scroll moved right or down. GridLayoutManager extends LinearLayoutManager, so the first
 * branch catches grids.
 */
package com.obvetro.socialgram.widget.zoomrecycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.obvetro.socialgram.utils.AppUtil;

class ZoomScrollListener extends RecyclerView.OnScrollListener {
    final ZoomHeaderAdapter owner;

    ZoomScrollListener(ZoomHeaderAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);
        RecyclerView.LayoutManager manager = rv.getLayoutManager();
        int count=manager.getItemCount();
        int lastVisiblePos=0;
        if(manager instanceof GridLayoutManager){
            GridLayoutManager gm=(GridLayoutManager)manager;
            owner.firstVisiblePosition =gm.findFirstCompletelyVisibleItemPosition();//记录第一个可见 item 的位置
            lastVisiblePos=gm.findLastCompletelyVisibleItemPosition();
                // -1 means no item is fully visible, e.g. one item taller than the list, so the
                // last partly visible position is used instead.
                if(lastVisiblePos==-1){
                    lastVisiblePos= gm.findLastVisibleItemPosition();
                }
        }else if(manager instanceof LinearLayoutManager){
                LinearLayoutManager gl=(LinearLayoutManager)manager;
                owner.firstVisiblePosition =gl.findFirstCompletelyVisibleItemPosition();
                lastVisiblePos=gl.findLastCompletelyVisibleItemPosition();
                if(lastVisiblePos==-1){
                    lastVisiblePos= gl.findLastVisibleItemPosition();
                }
        }else if(manager instanceof StaggeredGridLayoutManager){
                StaggeredGridLayoutManager gl=(StaggeredGridLayoutManager)manager;
            int[] lastPositions = new int[((StaggeredGridLayoutManager) manager).getSpanCount()];
            gl.findLastCompletelyVisibleItemPositions(lastPositions);
            // Takes the largest of the per-span last positions; the same array is then reused for
            // the first positions, and span 0's entry is taken as the first.
            int maxPosition = AppUtil.maxOf(lastPositions);
            lastVisiblePos=maxPosition;
            owner.firstVisiblePosition =gl.findFirstCompletelyVisibleItemPositions(lastPositions)[0];
        }

        // The count includes the header: with 30 items, a last visible position of 25 or more
        // triggers; scrolling back up or left never does, and startBottomRefresh ignores repeats
        // while a refresh runs.
        if (lastVisiblePos >= count-5 && (dx>0 || dy>0)) {
            // 接近最后几个 item 时开始底部刷新
            owner.startBottomRefresh();
        }
    }
}
