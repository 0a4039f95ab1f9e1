/*
 * Hides the keyboard on the chat activity whenever the report input dialog is dismissed.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.widget.InputDialog;

class InputDismissHandler implements InputDialog.InputDismissListener {

	final ChatMoreOptionsListener owner;

	InputDismissHandler(ChatMoreOptionsListener owner) {
		this.owner = owner;
	}

	@Override
	public void onDismissed() {
		AppUtil.hideKeyboard(owner.activity);
	}

}
