/*
 * Handles a tap on one grid cell of the share popup. It starts the share for that cell's platform
 * name through SharePopup.share, which runs on a background thread, and then closes the popup
 * without waiting.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class SharePlatformClickListener implements android.view.View.OnClickListener {
	final SharePopup.PlatformAdapter adapter;
	private final String platformName;

	SharePlatformClickListener(SharePopup.PlatformAdapter adapter, String platformName) {
		this.adapter = adapter;
		this.platformName = platformName;
	}

	@Override
	public void onClick(View v) {

		SharePopup.share(adapter.popup.shareContent, adapter.popup.context,
				adapter.popup.callback, platformName);

		adapter.popup.dismiss();

	}
}
