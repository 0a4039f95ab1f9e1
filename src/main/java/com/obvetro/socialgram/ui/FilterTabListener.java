/*
 * Mirrors tab bar changes onto FilterActivity's pager and state; reselecting a tab does nothing.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.CustomTabWidget;

class FilterTabListener implements CustomTabWidget.OnTabChangeListener {
    
    final FilterActivity parent;
    
    FilterTabListener(final FilterActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onTabChanged(int old, int index) {
        parent.tabIndex = index;
        // Tab 2 shows pager page 1, the same page as tab 1; every other tab index maps to the page
        // with the same number.
        parent.pager.setCurrentPage(parent.tabIndex == 2 ? 1 : parent.tabIndex);
        parent.selectTab(old, index);
    }

    @Override
    public void onTabReselected(int index) {
    }
    
}
