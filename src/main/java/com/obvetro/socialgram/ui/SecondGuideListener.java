/*
 * Middle step of the card-screen guide chain: selecting guide 1 shows guide 2 over the card panel
 * at location 0,0, and GuideDoneListener then records that the guide was shown.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.GuidePopupManager;

class SecondGuideListener implements GuidePopupManager.OnGuideSelectedListener {

	final FirstGuideListener owner;

	SecondGuideListener(FirstGuideListener owner) {
		this.owner = owner;
	}

	@Override
	public void onGuideSelected(int position) {
		GuidePopupManager guideDown = new GuidePopupManager();
		int[] location2 = { 0, 0 };
		guideDown.showGuide(owner.fragment.activity, owner.fragment.cardPanel,
				location2, 2);
		guideDown.setListener(new GuideDoneListener(this));
	}

}
