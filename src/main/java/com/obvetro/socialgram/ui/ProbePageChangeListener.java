/*
 * Keeps the probe fragment's tab widget in step with its page switcher: scroll progress moves the
 * tab indicator, and the tab of a selected page becomes the current tab.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.widget.SwitcherView;

class ProbePageChangeListener implements SwitcherView.OnPageChangeListener {
    final ProbeFragment owner;

    ProbePageChangeListener(ProbeFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onPageScrolled(int position, float percent, int pixel) {
        owner.tabWidget.updateScrollProgress(percent);
    }

    @Override
    public void onPageSelected(int position, int tab, View translation) {
        // The tab is recorded before the child fragments are refreshed, in the same order that
        // ProbeTabListener follows.
        owner.currentTab = tab;
        owner.tabWidget.selectTab(tab);
        owner.refreshChildFragments(position, tab);
    }
}
