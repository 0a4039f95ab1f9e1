/*
 * When the header becomes visible, this hides the fragment's title background; when the header is
 * hidden, it leaves the background as it is.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.zoomrecycler.ZoomHeaderAdapter;

class PersonalScrollListener implements ZoomHeaderAdapter.HeaderStateListener {
    final PersonalFragment owner;

    PersonalScrollListener(PersonalFragment personalFragment) {
        owner = personalFragment;
    }

    @Override
    public void onHeaderVisibilityChanged(boolean z) {
        if (z) {
            owner.tvTitleBG.setVisibility(8);
        }
    }
}
