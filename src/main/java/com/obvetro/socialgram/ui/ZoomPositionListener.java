/*
 * Forwards each page change of the zoom list to the activity's syncLayoutMode, passing the old
 * page first and the new page second, the reverse of the callback's order.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.zoomrecycler.ZoomRecyclerView;

class ZoomPositionListener implements ZoomRecyclerView.PageChangeListener {
    final PostListActivity owner;

    ZoomPositionListener(PostListActivity owner) {

        this.owner = owner;
    }

    @Override
    public void onPageChanged(int newPage, int oldPage) {
        owner.syncLayoutMode(oldPage, newPage);
    }
}
