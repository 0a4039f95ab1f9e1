/*
 * Forwards each click on its view to the fragment's toggleVideo method; the listener keeps no
 * state of its own.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class AlbumRefreshClickListener implements View.OnClickListener {
    final AlbumFragment fragment;

    AlbumRefreshClickListener(AlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.toggleVideo();
    }
}
