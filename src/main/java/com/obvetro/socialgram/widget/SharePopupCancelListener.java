/*
 * Closes the share popup when its cancel button is tapped, going through dismiss so that showing
 * is cleared.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class SharePopupCancelListener implements View.OnClickListener {
	final SharePopup sharePopup;

	SharePopupCancelListener(SharePopup sharePopup) {
		this.sharePopup = sharePopup;
	}

	@Override
	public void onClick(View v) {
		sharePopup.dismiss();
	}
}
