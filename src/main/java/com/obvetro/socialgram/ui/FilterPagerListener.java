/*
 * Keeps FilterActivity's tab bar in step with its page switcher. Scroll progress moves the tab
 * indicator, and a settled page selects the matching tab, records it in tabIndex and lets the
 * activity react through selectTab(old, index).
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.widget.SwitcherView;

class FilterPagerListener implements SwitcherView.OnPageChangeListener {
    
    final FilterActivity parent;
    
    FilterPagerListener(final FilterActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        parent.tabWidget.updateScrollProgress(positionOffset);
    }

    @Override
    public void onPageSelected(int old, int index, View newTab) {
        parent.tabWidget.selectTab(index);
        parent.tabIndex = index;
        parent.selectTab(old, index);
    }
    
}
