/*
 * Click listener bound to one row of the charge list; a click stores that row's position as the
 * activity's selectedIndex and refreshes the adapter's selection.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class ChargeClickListener implements View.OnClickListener {

	final AccountActivity.ChargeAdapter adapter;
	private final int position;

	ChargeClickListener(AccountActivity.ChargeAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		adapter.activity.selectedIndex = position;
		adapter.refreshSelection();
	}

}
