/*
 * Fades the post list's title background and mask in step with the zoom list's scroll, mapping an
 * alpha of 0 to 1 onto a drawable alpha of 0 to 255.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.widget.zoomrecycler.ZoomRecyclerView;

class ToolbarAlphaListener implements ZoomRecyclerView.AlphaListener {
    final PostListActivity owner;

    ToolbarAlphaListener(PostListActivity owner) {

        this.owner = owner;
    }

    @Override
    public void onAlphaChanged(float alpha) {

        // The value is kept in pageNumber so that a background set later can reuse it, as
        // WallpaperLoadCallback does. An alpha of 0.5 gives 127.
        owner.pageNumber = (int) (alpha * 255.0f);
        owner.titleBackground.getBackground().setAlpha(
                (int) (alpha * 255.0f));
        owner.maskView.getBackground().setAlpha(
                (int) (alpha * 255.0f));
        // Views hidden as GONE are shown again as soon as any alpha arrives.
        if (owner.maskView.getVisibility() == View.GONE)
            owner.maskView.setVisibility(View.VISIBLE);
        if (owner.titleBackground.getVisibility() == View.GONE)
            owner.titleBackground.setVisibility(View.VISIBLE);
    }
}
