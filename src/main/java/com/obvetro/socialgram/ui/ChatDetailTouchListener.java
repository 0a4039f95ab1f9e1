/*
 * Hides the keyboard on every touch event and closes the face panel when a press starts while that
 * panel is visible.
 */
package com.obvetro.socialgram.ui;

import android.view.MotionEvent;
import android.view.View;

import com.obvetro.socialgram.utils.AppUtil;

class ChatDetailTouchListener implements View.OnTouchListener {

	final ChatDetailActivity activity;

	ChatDetailTouchListener(ChatDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (activity.faceContainer.getVisibility() == View.VISIBLE) {
				activity.faceContainer.setVisibility(View.GONE);
			}
		}
		AppUtil.hideKeyboard(activity);
		// Returning false does not consume the event, so the view still handles the touch itself.
		return false;
	}

}
