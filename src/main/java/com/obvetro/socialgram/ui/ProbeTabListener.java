/*
 * Handles tab presses in the probe fragment. A tab change records the new tab, refreshes the child
 * fragments with the old and new index, and moves the switcher to that page. A reselected tab asks
 * the child fragment it shows to end its loading or refreshing.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.CustomTabWidget;

class ProbeTabListener implements CustomTabWidget.OnTabChangeListener {
    final ProbeFragment owner;

    ProbeTabListener(ProbeFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onTabChanged(int previousTab, int currentTab) {

        owner.currentTab = currentTab;
        owner.refreshChildFragments(previousTab, currentTab);
        // The tab index is used directly as the switcher page, so tabs and pages must share the
        // same order.
        owner.switcher.setCurrentPage(currentTab);
    }

    @Override
    public void onTabReselected(int currentPage) {

        // Only tabs 0 and 1 are handled. Each child is looked up by its container id and skipped
        // when it is absent or not added.
        if (currentPage == 0) {
            RecommendFragment recommendFragment = (RecommendFragment)
                    owner.getChildFragmentManager().findFragmentById(R.id.child1);
            if (recommendFragment != null && recommendFragment.isAdded()) {
                recommendFragment.completeLoading();
            }
        } else if (currentPage == 1) {
            LikeFragment likeFragment = (LikeFragment)
                    owner.getChildFragmentManager().findFragmentById(R.id.child2);
            if (likeFragment != null && likeFragment.isAdded()) {
                likeFragment.stopRefreshing();
            }
        }
    }
}
