/*
 * Stores the height picked in HeightPickerDialog as text with a "cm" suffix, so 172 becomes
 * "172cm". Zero or a negative value clears the entry to an empty string, and the adapter is
 * refreshed either way.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.HeightPickerDialog;

class HeightPickListener implements HeightPickerDialog.HeightSelectListener {
	final MenuClickListener parent;

	HeightPickListener(final MenuClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onHeightSelected(int height) {
		String newValue = "";
		if (height > 0) {
			newValue = new StringBuilder(String.valueOf(height)).append("cm").toString();
		}
		parent.section.info.put(R.string.editinfo_menu_height, newValue);
		parent.section.refresh();
	}
}
