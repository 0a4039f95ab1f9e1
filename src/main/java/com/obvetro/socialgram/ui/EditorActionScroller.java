/*
 * On the keyboard's Next action, scrolls the activity's scroll view so the bottom of the password
 * field lands just inside the visible part of the window; KeyboardScrollListener runs the same
 * calculation on layout changes.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.obvetro.socialgram.utils.DisplayUtils;

/**
 * On the IME "next" action, scrolls the ScrollView so the password field stays
 * visible above the keyboard.
 */
class EditorActionScroller implements TextView.OnEditorActionListener {

	final UserInfoActivity activity;

	EditorActionScroller(UserInfoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			int[] wnd = new int[2];
			activity.passwordInput.getLocationInWindow(wnd);

			Rect r = new Rect();
			activity.passwordInput.getWindowVisibleDisplayFrame(r);

			int statusBarH = DisplayUtils.getStatusBarHeight(activity);
			// Bottom edge of the field in window coordinates less the status bar, e.g. top 1400 +
			// height 100 - status bar 60 = 1440; against a visible height of 1200 this scrolls to
			// 240, and since scrollTo is absolute the current scroll is not added.
			int paddingTop = wnd[1] + activity.passwordInput.getHeight() - statusBarH;
			if (paddingTop > r.height()) {
				activity.scrollView.scrollTo(0, paddingTop - r.height());
			}

		}
		// Returning false leaves the action unhandled, so the default Next behaviour still runs
		// after the scroll.
		return false;
	}
}
