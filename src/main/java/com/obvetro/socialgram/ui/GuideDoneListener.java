/*
 * Last step of the card-screen guide chain: selecting guide 2 stores KEY_BOL_GUIDE_CARD_SHOWN as
 * true, whatever position is passed.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.widget.GuidePopupManager;

class GuideDoneListener implements GuidePopupManager.OnGuideSelectedListener {

	final SecondGuideListener owner;

	GuideDoneListener(SecondGuideListener owner) {
		this.owner = owner;
	}

	@Override
	public void onGuideSelected(int position) {
		PrefManager.getInstance().setBoolean(
				"KEY_BOL_GUIDE_CARD_SHOWN", true);
	}

}
