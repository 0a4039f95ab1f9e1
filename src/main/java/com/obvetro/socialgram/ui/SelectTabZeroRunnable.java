/*
 * Switches NeonActivity to the "tab4" tab and shows it with page 0 in its arguments; it does
 * nothing while the tab manager is null. The given activity must be a NeonActivity, or the cast
 * throws.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.os.Bundle;

class SelectTabZeroRunnable implements Runnable {
	private final Activity activity;
	
	SelectTabZeroRunnable(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (((NeonActivity) activity).tabManager != null) {
			((NeonActivity) activity).tabHost.setCurrentTabByTag("tab4");
			// 设置Tab切换参数
			Bundle bundle = new Bundle();
			bundle.putInt("page", 0);
			((NeonActivity) activity).tabManager.showTabWithArgs("tab4", bundle);
		}
	}
	
}
