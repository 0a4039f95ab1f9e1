/*
 * Maps zoom recycler page changes onto the fragment's switching between tab 4 and the pager
 * adapter's lastTab.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.zoomrecycler.ZoomRecyclerView;

class PersonalPageChangeListener implements ZoomRecyclerView.PageChangeListener {
    final PersonalFragment owner;

    PersonalPageChangeListener(PersonalFragment personalFragment) {
        owner = personalFragment;
    }

    @Override
    public void onPageChanged(int i, int i2) {
        // With i 0 and i2 1, the call passes 4 and then lastTab; with i 1 and i2 0, the order is
        // reversed. Any other pair is ignored.
        if (i2 == 1 && i == 0) {
            owner.switchTabIfMatch(4, owner.pagerAdapter.lastTab);
        } else if (i2 == 0 && i == 1) {
            owner.switchTabIfMatch(owner.pagerAdapter.lastTab, 4);
        }
    }
}
