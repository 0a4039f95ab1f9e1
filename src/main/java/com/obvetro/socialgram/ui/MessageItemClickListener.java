/*
 * Opens the detail screen for one fixed row of the system-message list, choosing the target by the
 * row's position. Rows 0 and 3 pass the row's unread count; rows 1, 2, 4 and any later row open
 * NewZanActivity with that row's type code.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;

/**
 * OnClickListener for each item in the system-message list; opens the page
 * that belongs to the clicked position.
 */
class MessageItemClickListener implements View.OnClickListener {

	final SysMSGFragment.SysMsgAdapter adapter;
	private final int position;

	MessageItemClickListener(SysMSGFragment.SysMsgAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		Intent targetIntent;
		// Read for every row, so typeCodes must have an entry at this position even for rows whose
		// branch does not use it.
		String type = (String) adapter.typeCodes.get(position);
		switch (position) {
		case 0:
			targetIntent = new Intent(adapter.context, NewLikeActivity.class);
			targetIntent.putExtra("newLikeMeCount", adapter.counts[position]);
			break;
		case 1:
			targetIntent = new Intent(adapter.context, NewZanActivity.class);
			targetIntent.putExtra("type", type);
			break;
		case 2:
			targetIntent = new Intent(adapter.context, NewZanActivity.class);
			targetIntent.putExtra("type", type);
			break;
		case 3:
			targetIntent = new Intent(adapter.context, NewGiftActivity.class);
			targetIntent.putExtra("maxGiftCount", adapter.counts[position]);
			break;
		case 4:
		default:
			targetIntent = new Intent(adapter.context, NewZanActivity.class);
			targetIntent.putExtra("type", type);
		}
		// The transition is set on adapter.context right after the start call, which is when
		// Android applies it.
		adapter.fragment.startActivity(targetIntent);
		adapter.context.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
	}
}
