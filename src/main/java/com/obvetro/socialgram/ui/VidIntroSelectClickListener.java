/*
 * One listener per grid item holds that item's position. A tap makes the item current, loads its
 * intro texts as pager hints, and refreshes the view.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

/**
 * Called on click an item
 *
 */
class VidIntroSelectClickListener implements View.OnClickListener {

	final VidIntroActivity.IntroGridAdapter	owner;
	private final int						position;

	VidIntroSelectClickListener(VidIntroActivity.IntroGridAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		owner.outer.currentIndex = position;
		// currentIndex must be set first, because the hints are read through it.
		owner.outer.pagerAdapter.setHints(owner.outer.introTexts.get(owner.outer.currentIndex));
		owner.outer.updateView();
	}
}
