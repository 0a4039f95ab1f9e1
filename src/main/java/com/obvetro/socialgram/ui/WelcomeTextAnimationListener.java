/*
 * Cycles the welcome banner's text and colour on each repeat of its animation. titleIndex indexes
 * colors and titleResIds separately, modulo each array's length.
 */
package com.obvetro.socialgram.ui;

import android.view.animation.Animation;

class WelcomeTextAnimationListener implements Animation.AnimationListener {

	final WelcomeActivity activity;

	WelcomeTextAnimationListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {

		// The first run shows entry titleIndex before any repeat advances it.
		activity.advertiseView.setTextColor(activity.colors[activity.titleIndex % activity.colors.length]);
		activity.advertiseView.setText(activity.titleResIds[activity.titleIndex % activity.titleResIds.length]);
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// The two arrays can differ in length. For example, with 3 colours and 4 titles,
		// titleIndex 5 uses colour 2 and title 1.
		activity.titleIndex++;
		activity.advertiseView.setTextColor(activity.colors[activity.titleIndex % activity.colors.length]);
		activity.advertiseView.setText(activity.titleResIds[activity.titleIndex % activity.titleResIds.length]);
	}

}
