/*
 * When OK is pressed, puts activity.intours into the activity's own launch intent as extra "vids",
 * returns it as a RESULT_OK result, and then goes back.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Intent;

import com.obvetro.socialgram.widget.WarningDialog;

/**
 * Called on click OK button
 *
 */
class VidIntroOkClickListener implements WarningDialog.OkCallback {

	final VidIntroActivity	activity;

	VidIntroOkClickListener(VidIntroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClickOkBtn() {
		// 传回Intro
		Intent intent = activity.getIntent();
		intent.putExtra("vids", activity.intours);
		// The result is set before onBackPressed so it is in place when the activity closes.
		activity.setResult(Activity.RESULT_OK, intent);
		// back
		activity.onBackPressed();
	}

}
