/*
 * Touch listener that ZoomHeaderAdapter puts on the list. It records the down point and passes
 * each move to handleTouchMove, returning that result so a stretching pull consumes the move. On
 * release it lets the adapter settle the header, reads the visible positions again the same way
 * ZoomScrollListener does, and may start a bottom refresh. The down coordinates are set back to
 * -1, meaning unset, after every release.
 */
package com.obvetro.socialgram.widget.zoomrecycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;

import com.obvetro.socialgram.utils.AppUtil;

class ZoomTouchListener implements View.OnTouchListener {
    final ZoomHeaderAdapter owner;
    private float downX;
    private float downY;
    ZoomTouchListener(ZoomHeaderAdapter adapter) {
        super();
        this.owner = adapter;
        // -1 marks that no origin has been recorded for the current gesture.
        this.downX=-1;
        this.downY=-1;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean isHandled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://手指按下
                downX=event.getX();
                downY=event.getY();
                break;
            case MotionEvent.ACTION_MOVE://手指作移动
                // If no ACTION_DOWN reached this listener, the first move stands in as the origin.
                if(downX==-1){
                    downX=event.getX();
                    downY=event.getY();
                }
                isHandled = owner.handleTouchMove(event);
                break;
            case MotionEvent.ACTION_UP://手指抬起
                // The header is settled before positions are read again, so the refresh guards see
                // the state this release left.
                owner.onTouchRelease();
                RecyclerView.LayoutManager manager = owner.recyclerView.getLayoutManager();
                int count=manager.getItemCount();
                int lastVisiblePos=0;
                if(manager instanceof GridLayoutManager){
                    GridLayoutManager gm=(GridLayoutManager)manager;
                    owner.firstVisiblePosition =gm.findFirstCompletelyVisibleItemPosition();//记录第一个可见 item 的位置
                    lastVisiblePos=gm.findLastCompletelyVisibleItemPosition();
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
                    int maxPosition = AppUtil.maxOf(lastPositions);
                    lastVisiblePos=maxPosition;
                    owner.firstVisiblePosition =gl.findFirstCompletelyVisibleItemPositions(lastPositions)[0];
                }

                // Offsets stay 0 when no origin was recorded, and 0 never passes the
                // negative-offset test below.
                float offsetX=0;
                float offsetY=0;
                if(downX!=-1) {
                    offsetX = event.getX() - downX;
                }
                if(downY!=-1){
                    offsetY=event.getY() - downY;
                }

                // Covers a short list that cannot scroll: item 0 fully visible and the end in
                // view, e.g. 6 items with last visible 5 and the finger lifted 40 px above where
                // it went down, starts a bottom refresh.
                if (lastVisiblePos >= count-5 && (offsetX<0 || offsetY<0) && owner.firstVisiblePosition == 0) {
                    // 接近最后几个 item 时开始底部刷新
                    owner.startBottomRefresh();
                }

                // Cleared so the next gesture records a fresh origin.
                downX=-1;
                downY=-1;
                break;
        }
        return isHandled;
    }
}
