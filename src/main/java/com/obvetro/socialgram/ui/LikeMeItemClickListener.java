/*
 * Opens OtherInfoActivity for the friend whose row was tapped, passing that friend's user id as
 * "fid" and using the bottom filter animations.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatFriend;

class LikeMeItemClickListener implements View.OnClickListener{
	final LikeMeActivity.FriendAdapter owner;
	
	LikeMeItemClickListener(LikeMeActivity.FriendAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		int position = owner.recyclerView.getChildAdapterPosition(v);
		// The position is negative when the tapped view is no longer bound to an adapter item, so
		// the click is dropped.
		if(position < 0){
			return ;
		}
		Intent i = new Intent(owner.activity, OtherInfoActivity.class);
		i.putExtra("fid", ((DatFriend) owner.friends.get(position)).getUserId());
		owner.activity.startActivity(i);
		owner.activity
				.overridePendingTransition(R.anim.filter_bottom_in,
						R.anim.filter_bottom_out);
	}
	
}
