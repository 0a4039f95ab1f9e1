/*
 * Click handler for the info hint dialog opened by CardSwitchHandler; a click starts
 * EditInfoActivity from the card fragment's activity.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.widget.DetailDialog;

class CardHintDialogListener implements DetailDialog.OnDetailClickListener {

	final CardSwitchHandler handler;

	CardHintDialogListener(CardSwitchHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick() {
		Intent intent = new Intent(handler.fragment.activity,
				EditInfoActivity.class);
		handler.fragment.activity.startActivity(intent);
	}

}
