/*
 * Gesture listener that turns a fling on a PageRecyclerView into a snap to a whole page chosen by
 * the view from its total vertical scroll and the vertical fling velocity.
 */
package com.obvetro.socialgram.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PageFlingListener extends GestureDetector.SimpleOnGestureListener {


    final private PageRecyclerView view;

    PageFlingListener(PageRecyclerView view){
        this.view = view;
    }


    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        int currentTotalScroll = view.getTotalScrollY();
        // 确定目标页码
        int page = view.snapPosition(currentTotalScroll, v1);
        // Page n begins at height times n; when the scroll already equals that offset, no scroll
        // starts and checkEdge runs instead.
        if(view.getHeight() * page != currentTotalScroll) {// 不在目标页时加锁并翻页
            view.scrollLocked = true;
            view.smoothScrollToPosition(page);
        }else
            view.checkEdge();
        return true;
    }
}
