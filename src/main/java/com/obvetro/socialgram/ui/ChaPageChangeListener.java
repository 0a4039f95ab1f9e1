/*
 * Keeps the tab widget in step with the SwitcherView pager. Scroll offsets move the tab indicator,
 * and a page selection selects the tab, records currentPage and has the fragment refresh the old
 * and new pages.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.widget.SwitcherView;

class ChaPageChangeListener implements SwitcherView.OnPageChangeListener {

	final ChaAndFriFragment fragment;

	ChaPageChangeListener(ChaAndFriFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixel) {
		fragment.tabWidget.updateScrollProgress(positionOffset);
	}

	@Override
	public void onPageSelected(int oldPosition, int newPosition, View newView) {
		fragment.tabWidget.selectTab(newPosition);
		fragment.currentPage = newPosition;
		fragment.refreshFragments(oldPosition, newPosition);
	}

}
