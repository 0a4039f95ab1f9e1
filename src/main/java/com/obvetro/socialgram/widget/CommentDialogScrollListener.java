/*
 * Loads the next page of comments when the comment list comes to rest near its end after an upward
 * finger move. The load runs as a CommentListThread on the dialog's executor, and the autoScroll
 * flag, checked under a shared lock, keeps repeated idle events from queuing another load.
 */
package com.obvetro.socialgram.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obvetro.socialgram.utils.StringUtil;

class CommentDialogScrollListener extends RecyclerView.OnScrollListener {
    final CommentDialog dialog;

    CommentDialogScrollListener(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // newState 0 is RecyclerView.SCROLL_STATE_IDLE, so the check runs once the list stops
        // rather than on every scroll frame.
        if (newState == 0 && (this.dialog.commentList.getLayoutManager() instanceof LinearLayoutManager)) {
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) this.dialog.commentList.getLayoutManager();
            int totalItemCount = this.dialog.commentList.getLayoutManager().getItemCount();
            int positon = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            // With no fully visible item, for example when one row is taller than the list, the
            // first partly visible position is used instead of -1.
            if (positon == -1) {
                positon = mLayoutManager.findFirstVisibleItemPosition();
            }
            // With 50 items, position 40 or more meets the first condition (40 >= 50 - 10), while
            // position 39 does not.
            synchronized (StringUtil.COMMENT_HAS_MORE_KEY) {
                // load more once the list is scrolled up near its end
                if (positon >= totalItemCount - 10 && this.dialog.dimAmount > 0.0f && this.dialog.needLoad && this.dialog.autoScroll) {
                    // autoScroll is cleared inside the lock before the thread is submitted, so a
                    // second idle event cannot queue another load until autoScroll is true again.
                    this.dialog.autoScroll = false;
                    this.dialog.executor.execute(this.dialog.new CommentListThread(this.dialog.momentId));
                }
            }
        }
    }
}
