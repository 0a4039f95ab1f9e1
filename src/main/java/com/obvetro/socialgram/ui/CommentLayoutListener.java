/*
 * Scrolls the comment list to adapter position 1 once, after its next layout. The listener removes
 * itself before scrolling, so later layout passes do not scroll again.
 */
package com.obvetro.socialgram.ui;

import android.view.ViewTreeObserver;

import com.obvetro.socialgram.utils.VersionCompat;

class CommentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SubCommActivity.CommentAdapter holder;
    CommentLayoutListener(SubCommActivity.CommentAdapter holder) {
        this.holder = holder;
    }
    public void onGlobalLayout() {
        VersionCompat.removeGlobalLayoutListener(this.holder.recyclerView, this);
        this.holder.recyclerView.smoothScrollToPosition(1);
    }

}
