/*
 * Switches NeonActivity to the "tab4" tab and shows it with page 2 in its arguments; it does
 * nothing while the tab manager is null. The given activity must be a NeonActivity, or the cast
 * throws.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.os.Bundle;

class SelectTabTwoRunnable implements Runnable {
	private final Activity activity;
	
	SelectTabTwoRunnable(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (((NeonActivity) activity).tabManager != null) {
			((NeonActivity) activity).tabHost.setCurrentTabByTag("tab4");
			Bundle bundle = new Bundle();
			bundle.putInt("page", 2);
			((NeonActivity) activity).tabManager.showTabWithArgs("tab4", bundle);
		}
	}
	
}
