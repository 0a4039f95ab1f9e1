/*
 * Pauses the album fragment's video each time the coordinator layout reports that it has expanded.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.CoordinatorLinearLayout;

class AlbumSwipeListener implements CoordinatorLinearLayout.OnExpandListener {

    final AlbumFragment fragment;

    AlbumSwipeListener(AlbumFragment fragment) {
        this.fragment = fragment;
    }

    public void onExpand() {
        this.fragment.pauseVideo();
    }

}
