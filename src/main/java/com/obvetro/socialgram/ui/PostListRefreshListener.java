/*
 * Drives paging of the post list from the zoom header adapter. A top refresh resets paging and
 * loads again, a bottom refresh loads more while hasMore holds, and the end of a refresh hides the
 * loading bar.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.widget.zoomrecycler.ZoomHeaderAdapter;

import java.util.ArrayList;

class PostListRefreshListener implements ZoomHeaderAdapter.RefreshCallback {
    final PostListActivity owner;

    PostListRefreshListener(PostListActivity owner) {

        this.owner = owner;
    }

    @Override
    public void onTopRefresh() {
        // The count is zeroed, hasMore is reset and the list is cleared before the thread starts,
        // so the new load begins from an empty list with a zero count.
        owner.loadedCount = 0;
        owner.hasMore = true;
        owner.loadingBar.setVisibility(View.VISIBLE);
        ArrayList<DatTimeLine> timeLines = owner.adapter.getTimelines();
        // The adapter may not hold a list yet, and in that case there is nothing to clear.
        if (timeLines != null)
            timeLines.clear();
        owner.new PostLoadThread().start();
    }

    @Override
    public void onBottomRefresh() {
        // Once hasMore is false, a bottom refresh starts no thread and leaves the loading bar as
        // it is.
        if (owner.hasMore) {
            owner.loadingBar.setVisibility(View.VISIBLE);
            owner.new PostLoadThread().start();
        }
    }

    @Override
    public void onRefreshEnd() {
        owner.loadingBar.setVisibility(View.GONE);
    }
}
