/*
 * Closes the crop screen on click, without setting a result first.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class CropCloseListener implements View.OnClickListener {
	final CropActivity activity;
	CropCloseListener(CropActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
