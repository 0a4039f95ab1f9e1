/*
 * Share callback for the like-me screen that keeps the activity and adds no handling of its own.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.SharePopup;

class LikeMeCallback implements SharePopup.ShareCallback{
	final LikeMeActivity activity;
	
	LikeMeCallback(LikeMeActivity activity) {
		this.activity = activity;
	}
	
}
