/*
 * Makes the keyboard's Done action act like a tap on the activity's next button.
 */
package com.obvetro.socialgram.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class IPPSWDoneListener implements TextView.OnEditorActionListener{
	final IPPSWActivity activity;
	
	IPPSWDoneListener(IPPSWActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (actionId == EditorInfo.IME_ACTION_DONE) {
			activity.nextButton.performClick();
	    }
	    // Returning false leaves the editor's default Done handling in place as well.
	    return false;
	}
	
}
