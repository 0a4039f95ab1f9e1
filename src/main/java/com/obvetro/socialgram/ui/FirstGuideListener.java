/*
 * First step of the card-screen guide chain: selecting this guide shows guide 1 over the card
 * panel and passes the next selection to SecondGuideListener.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.GuidePopupManager;

class FirstGuideListener implements GuidePopupManager.OnGuideSelectedListener {

	final CardFragment fragment;

	FirstGuideListener(CardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGuideSelected(int position) {
		GuidePopupManager guideUp = new GuidePopupManager();
		int[] location = { 0, 0 };
		guideUp.showGuide(fragment.activity, fragment.cardPanel, location, 1);
		guideUp.setListener(new SecondGuideListener(this));
	}

}
