/*
 * Keeps a reference to its ThirdPartyActivity as a share callback and declares no methods of its
 * own.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.SharePopup;

/**
 * Share callback registered by ThirdPartyActivity.
 */
class ThirdPartyListener implements SharePopup.ShareCallback {

	final ThirdPartyActivity activity;

	ThirdPartyListener(ThirdPartyActivity activity) {
		this.activity = activity;
	}
}
