/*
 * Supplies an AttentDialog action listener whose onAction does nothing; it only keeps a reference
 * to its activity.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.AttentDialog;

class NoOpDialogListener implements AttentDialog.ActionListener {
	final AttentActivity activity;
	
	NoOpDialogListener(AttentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAction() {
	}
}
