/*
 * Opens MemberActivity from the like-me list, with no enter animation and the bottom slide-out as
 * its exit.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;

class LikeMeMemberClickListener implements View.OnClickListener{
	final LikeMeActivity.FriendAdapter owner;
	
	LikeMeMemberClickListener(LikeMeActivity.FriendAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		Intent i = new Intent(owner.activity, MemberActivity.class);
		owner.activity.startActivity(i);
		// An enter resource of 0 means the new screen appears without animation.
		owner.activity.overridePendingTransition(0, R.anim.filter_bottom_out);
	}
	
}
