/*
 * Stores the revenue bracket picked in the popup, resolving the chosen string-resource id to its
 * text before calling updateItem.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.SexPickerPopup;

class RevenueChoiceListener implements SexPickerPopup.SexSelectListener {
	final MenuClickListener parent;

	RevenueChoiceListener(final MenuClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onSexSelected(int id) {
		String newValue = parent.section.activity.getString(id);
		parent.section.updateItem(R.string.editinfo_menu_revenue, newValue);
	}
}
