/*
 * Loads more sub-comments when the comment list stops scrolling near its end, the last drag moved
 * upward, more data exists, and no load is already pending.
 */
package com.obvetro.socialgram.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obvetro.socialgram.utils.StringUtil;

class SubCommScrollListener extends RecyclerView.OnScrollListener {

    final SubCommActivity activity;

    SubCommScrollListener(SubCommActivity activity) {
        this.activity = activity;
    }

    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 手指不再屏幕上滑动的时候
        if (newState == 0) {
            //判断是否到底，获取更多数据
            RecyclerView.LayoutManager layoutManager = this.activity.recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                int itemCount = layoutManager.getItemCount();
                int lastPosition = linearManager.findLastCompletelyVisibleItemPosition();
                // When no item is fully visible, such as one tall row, the last partly visible
                // item is used instead.
                if (lastPosition == -1) {
                    lastPosition = linearManager.findLastVisibleItemPosition();
                }

                synchronized (StringUtil.COMMENT_HAS_MORE_KEY) {
                    // The load starts within 10 items of the end. For example, 25 items give a
                    // threshold of 15, so a last position of 16 triggers it. With 6 items the
                    // threshold becomes max(-4, 0) = 0, so any position triggers.
                    itemCount -= 10;
                    if (lastPosition >= Math.max(itemCount, 0)) {
                        // dragDistance comes from SubCommTouchListener and is positive after an
                        // upward finger move. loadable is cleared under the lock before queuing,
                        // so repeated idle events cannot queue a second fetch.
                        if (this.activity.dragDistance > 0.0F && this.activity.hasMore && this.activity.loadable) {
                            this.activity.loadable = false;
                            this.activity.executor.execute(this.activity.new FetchSubCommentsThread());
                        }
                    }
                }
            }
        }
    }
}
