/*
 * Runnable that snaps the fragment's pager to whatever page currentPage holds at the moment it
 * runs.
 */
package com.obvetro.socialgram.ui;

class PageRefreshTask implements Runnable {

	final ChaAndFriFragment fragment;

	PageRefreshTask(ChaAndFriFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.pager.snapToPage(fragment.currentPage);
	}

}
