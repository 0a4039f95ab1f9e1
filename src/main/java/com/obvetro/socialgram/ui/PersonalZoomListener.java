/*
 * Shows the title background only when the zoom alpha is exactly 1.0, and hides it with View.GONE
 * for any other value, such as 0.99.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.zoomrecycler.ZoomRecyclerView;

class PersonalZoomListener implements ZoomRecyclerView.AlphaListener {
    final PersonalFragment owner;

    PersonalZoomListener(PersonalFragment personalFragment) {
        owner = personalFragment;
    }

    @Override
    public void onAlphaChanged(float f) {
        owner.tvTitleBG.setVisibility(f == 1.0f ? 0 : 8);
    }
}
