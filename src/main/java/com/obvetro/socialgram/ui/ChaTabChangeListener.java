/*
 * Handles tab changes, the reverse of the page listener: a change records currentPage, moves the
 * pager to that page and refreshes the old and new pages, while reselecting a tab does nothing.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.CustomTabWidget;

class ChaTabChangeListener implements CustomTabWidget.OnTabChangeListener {

	final ChaAndFriFragment fragment;

	ChaTabChangeListener(ChaAndFriFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTabChanged(int oldPosition, int newPosition) {
		fragment.currentPage = newPosition;
		fragment.pager.setCurrentPage(newPosition);
		fragment.refreshFragments(oldPosition, newPosition);
	}

	@Override
	public void onTabReselected(int position) {
	}

}
