/*
 * Receives the share SDK's completion, error and cancel callbacks for one share. ShareRunnable
 * attaches it to the platform just before calling share, passing itself and the popup's
 * ShareCallback.
 */
package com.obvetro.socialgram.widget;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class SharePlatformActionListener implements PlatformActionListener {
	final ShareRunnable shareRunnable;
	private final SharePopup.ShareCallback callback;

	SharePlatformActionListener(ShareRunnable shareRunnable,
			SharePopup.ShareCallback callback) {
		this.shareRunnable = shareRunnable;
		this.callback = callback;
	}

	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {

	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {

	}

	@Override
	public void onCancel(Platform platform, int i) {

	}
}
