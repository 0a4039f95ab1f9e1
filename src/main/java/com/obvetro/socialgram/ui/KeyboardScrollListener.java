/*
 * Runs on every global layout pass, including when the soft keyboard opens or closes, and scrolls
 * the activity's scroll view so the password field's bottom stays within the visible window frame.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.obvetro.socialgram.utils.DisplayUtils;

class KeyboardScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final UserInfoActivity activity;

	KeyboardScrollListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		if (activity.passwordInput != null) {
			int[] wnd = new int[2];
			activity.passwordInput.getLocationInWindow(wnd);
			Rect r = new Rect();
			activity.passwordInput.getWindowVisibleDisplayFrame(r);
			int statusBarH = DisplayUtils.getStatusBarHeight(activity);
			int paddingTop = wnd[1] + activity.passwordInput.getHeight() - statusBarH;
			if (paddingTop > r.height()) {
				// scrollTo is absolute: the target is how far the field's bottom, less the status
				// bar, reaches past the visible height.
				activity.scrollView.scrollTo(0, paddingTop - r.height());
			}
		}
	}
}
