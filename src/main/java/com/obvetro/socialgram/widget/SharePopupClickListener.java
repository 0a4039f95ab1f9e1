/*
 * Closes the share popup when the full-screen root layout around the grid is tapped.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class SharePopupClickListener implements View.OnClickListener {

	final SharePopup sharePopup;

	SharePopupClickListener(SharePopup sharePopup) {
		this.sharePopup = sharePopup;
	}

	@Override
	public void onClick(View v) {
		sharePopup.dismiss();
	}
}
