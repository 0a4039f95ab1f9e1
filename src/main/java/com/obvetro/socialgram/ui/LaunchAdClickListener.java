/*
 * When the launch ad is clicked, opens ThirdPartyActivity on the ad's link, resolved against the
 * domain stored in preferences under "usResdomain".
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.model.DatAd;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;

class LaunchAdClickListener implements View.OnClickListener {
	private final LaunchActivity activity;
	private final DatAd ad;
	final LaunchActivity.LaunchHandler owner;
	
	LaunchAdClickListener(LaunchActivity.LaunchHandler owner, DatAd ad, LaunchActivity activity) {
		this.owner = owner;
		this.ad = ad;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {

		String link = ad.getAdLinkUrl();
		String resDomain = PrefManager.getInstance()
				.getString("usResdomain");
		// The resolved link, not the raw one, is what the next screen receives under the "url"
		// extra.
		link = StringUtil.resolveUrl(link, resDomain);

		Intent i = new Intent(activity, ThirdPartyActivity.class);
		i.putExtra("url", link);
		activity.startActivity(i);
	}

}
