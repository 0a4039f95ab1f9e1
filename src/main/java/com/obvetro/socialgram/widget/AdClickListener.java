/*
 * Opens the banner ad's link in ThirdPartyActivity when the banner is tapped. It reaches the
 * Context through the chain from load task to fetch task to dialog.
 */
package com.obvetro.socialgram.widget;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.model.DatAd;
import com.obvetro.socialgram.ui.ThirdPartyActivity;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;

class AdClickListener implements View.OnClickListener {
	final AdImageLoadTask loadTask;
	private final DatAd adData;
	
	AdClickListener(AdImageLoadTask loadTask, DatAd adData) {
		this.loadTask = loadTask;
		this.adData = adData;
	}
	
	@Override
	public void onClick(View v) {
	    Intent intent = new Intent(loadTask.fetchTask.dialog.context, ThirdPartyActivity.class);
	    String url = adData.getAdLinkUrl();
	    // The stored link is passed through resolveUrl with the "usResdomain" preference value
	    // before it goes into the intent's "url" extra.
	    url = StringUtil.resolveUrl(url, PrefManager.getInstance().getString("usResdomain"));
	    intent.putExtra("url", url);
	    loadTask.fetchTask.dialog.context.startActivity(intent);
	}
}
