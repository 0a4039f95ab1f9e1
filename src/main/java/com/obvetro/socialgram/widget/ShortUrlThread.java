/*
 * Runs off the main thread to optionally shorten the share URLs, then posts a ShareRunnable to the
 * main thread to perform the share. Shortening happens only when the parsed parameters contain
 * ALLOW_SHORT_SHARE_URL equal to "1"; a missing map or key leaves it off. The shortened title and
 * site URLs are written back into the shared ShareContent, and an empty result keeps the original
 * URL.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.text.TextUtils;

import com.obvetro.socialgram.model.ShareContent;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.MainThreadRunner;

import java.util.HashMap;

class ShortUrlThread extends Thread {
	private final ShareContent shareContent;
	private final String platformName;
	private final Context context;
	private final SharePopup.ShareCallback callback;

	ShortUrlThread(ShareContent shareContent, String platformName,
			Context context, SharePopup.ShareCallback callback) {
		this.shareContent = shareContent;
		this.platformName = platformName;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		boolean allow = false;

		HashMap<String, String> hm = BaseService.parseParams("");
		if (hm != null) {
			if (hm.containsKey("ALLOW_SHORT_SHARE_URL")) {
				allow = hm.get("ALLOW_SHORT_SHARE_URL").equals("1");
			} else {
				allow = false;
			}
		} else {
			allow = false;
		}

		if (allow) {
			String titleUrl = shareContent.getTitleUrl();
			String siteUrl = shareContent.getSiteUrl();
			String shortTitleUrl = ConnectUtil.getInstance()
					.shortenUrl(titleUrl);
			String shortSiteUrl = ConnectUtil.getInstance().shortenUrl(siteUrl);
			if (!TextUtils.isEmpty(shortTitleUrl)) {
				shareContent.setTitleUrl(shortTitleUrl);
			}
			if (!TextUtils.isEmpty(shortSiteUrl)) {
				shareContent.setSiteUrl(shortSiteUrl);
			}
		}
		// The share always runs after the shortening step, with whatever URLs shareContent holds
		// by then.
		MainThreadRunner.getInstance().runOnMainThread(
				new ShareRunnable(this, shareContent, platformName, context,
						callback));
	}
}
