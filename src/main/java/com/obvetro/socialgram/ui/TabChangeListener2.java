/*
 * Records the newly chosen tab on the capture activity, where the shutter touch handler reads it
 * to pick video or photo; reselecting a tab does nothing.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.CustomTabWidget;

class TabChangeListener2 implements CustomTabWidget.OnTabChangeListener {
    final PhoRecActivity activity;

    TabChangeListener2(PhoRecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(int oldTab, int newTab) {
        activity.selectedTab = newTab;
    }

    @Override
    public void onTabReselected(int tab) {

    }
}
