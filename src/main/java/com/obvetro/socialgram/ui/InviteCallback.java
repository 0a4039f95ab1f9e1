/*
 * Share callback for the invite screen that keeps the activity and adds no handling of its own.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.SharePopup;

class InviteCallback implements SharePopup.ShareCallback{
	final InviteActivity activity;
	
	InviteCallback(InviteActivity activity) {
		this.activity = activity;
	}
	
}
