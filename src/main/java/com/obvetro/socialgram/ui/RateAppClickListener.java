/*
 * Opens this app's page in an installed app store when a warning dialog view is clicked, and falls
 * back to a warning toast if no store can handle the market link. In either case it then queues a
 * reward request on the activity's executor.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.WarningDialog;
import com.obvetro.socialgram.widget.ToastUtils;

class RateAppClickListener implements WarningDialog.ViewCallback {
	final AttentActivity activity;
	
	RateAppClickListener(AttentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onViewClick(View view) {
		try {
			Uri url = Uri.parse("market://details?id=" + activity.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (Exception e) {// 没有任何应用商店
			ToastUtils.showWarning(activity.getString(R.string.warning_install_app_store_to_give_comment));
		}
		activity.executor.execute(activity. new RewardRequestThread(7));
	}
}
