/*
 * Sample listener for the welcome video that holds the activity. Both overrides only pass through
 * to the superclass.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.gsy.SampleListener;

class WelcomeVideoSampleListener extends SampleListener {

	final WelcomeActivity	activity;

	WelcomeVideoSampleListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(String url, Object... objects) {
		super.onPrepared(url, objects);
	}

	@Override
	public void onClick() {
		super.onClick();
	}
}
