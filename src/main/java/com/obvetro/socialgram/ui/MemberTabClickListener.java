/*
 * Makes the charge-amount item at this listener's fixed position the selected one in
 * MemberActivity, then asks the adapter to redraw the selection.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class MemberTabClickListener implements View.OnClickListener {
	private final int position;
	final MemberActivity.ChargeAmountAdapter owner;
	
	MemberTabClickListener(MemberActivity.ChargeAmountAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		// The index is written before the refresh so the redraw can read the new selection.
		owner.activity.selectedIndex = position;
		owner.refreshSelection();
	}
	
}
