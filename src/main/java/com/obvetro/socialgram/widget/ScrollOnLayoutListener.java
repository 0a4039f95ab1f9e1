/*
 * Scrolls the comment list to its first item on the next global layout, then stops listening.
 */
package com.obvetro.socialgram.widget;

import android.view.ViewTreeObserver;

import com.obvetro.socialgram.utils.VersionCompat;

/**
 * OnGlobalLayoutListener that scrolls the comment list to position 0 on first layout.
 */
class ScrollOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CommentDialog.CommentAdapter adapter;

    ScrollOnLayoutListener(CommentDialog.CommentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself before scrolling, so it runs once. Left registered, every
        // later layout would jump the list back to the top.
        VersionCompat.removeGlobalLayoutListener(adapter.dialog.commentList, this);
        adapter.dialog.commentList.scrollToPosition(0);
    }
}
