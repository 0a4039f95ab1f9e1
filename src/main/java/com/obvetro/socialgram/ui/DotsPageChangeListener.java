/*
 * Mirrors the ViewPager's selected page onto a row of dot views: every dot is deselected, then the
 * dot at the page's position is selected.
 */
package com.obvetro.socialgram.ui;

import android.support.v4.view.ViewPager;

class DotsPageChangeListener implements ViewPager.OnPageChangeListener {

	final ChatDetailActivity activity;

	DotsPageChangeListener(ChatDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < activity.dotsLayout.getChildCount(); i++) {
			activity.dotsLayout.getChildAt(i).setSelected(false);
		}
		// This needs at least position + 1 child dots, one for each page.
		activity.dotsLayout.getChildAt(position).setSelected(true);
	}

}
