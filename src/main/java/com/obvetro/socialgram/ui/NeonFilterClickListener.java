/*
 * Plays the filter icon's scale animation and opens FilterActivity for a result with request code
 * 1, with no transition animation.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

class NeonFilterClickListener implements View.OnClickListener{
	final NeonActivity activity;
	
	NeonFilterClickListener(NeonActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.filterIcon.startAnimation(activity.scaleAnimation);
		// 进入选择滤镜界面
		Intent i = new Intent(activity, FilterActivity.class);
		activity.startActivityForResult(i, 1);
		activity.overridePendingTransition(0, 0);
	}
	
}
