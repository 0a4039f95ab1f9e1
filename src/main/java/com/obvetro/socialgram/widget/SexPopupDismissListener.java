/*
 * Closes the sex picker when the root layout, which fills the popup, is tapped outside the menu
 * rows.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class SexPopupDismissListener implements View.OnClickListener {
	final SexPickerPopup sexPicker;

	SexPopupDismissListener(SexPickerPopup sexPicker) {
		this.sexPicker = sexPicker;
	}

	@Override
	public void onClick(View v) {
		sexPicker.dismiss();
	}
}
