/*
 * When the dialog's OK button is pressed, submits the activity's answers in a SubmitAnswersThread
 * on its executor rather than on the UI thread.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.WarningDialog;

class NatureTestOkListener implements WarningDialog.OkCallback {
	final NatureTestActivity activity;

	NatureTestOkListener(NatureTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClickOkBtn() {
		activity.executor.execute(activity.new SubmitAnswersThread(
				activity.answers));
	}

}
