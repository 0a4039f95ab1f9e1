/*
 * Treats a touch that ends at exactly the Y where it began as a tap and closes the invite screen
 * as if back were pressed.
 */
package com.obvetro.socialgram.ui;

import android.view.MotionEvent;
import android.view.View;

class InviteTouchListener implements View.OnTouchListener{
	private float touchStartY;
	final InviteActivity activity;
	
	InviteTouchListener(InviteActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if(touchStartY == -1){
				touchStartY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if(touchStartY == event.getY()){
				activity.onBackPressed();
			}
			// -1 marks no gesture in progress, so a stray move takes its own Y as the start.
			touchStartY = -1;
			break;
		}
		return false;
	}

}
