/*
 * Clears showing whenever the window closes, including dismissals that do not go through
 * SharePopup.dismiss.
 */
package com.obvetro.socialgram.widget;

import android.widget.PopupWindow;

class SharePopupDismissListener implements PopupWindow.OnDismissListener {
	final SharePopup sharePopup;

	SharePopupDismissListener(SharePopup sharePopup) {
		this.sharePopup = sharePopup;
	}

	@Override
	public void onDismiss() {
		sharePopup.showing = false;
	}
}
