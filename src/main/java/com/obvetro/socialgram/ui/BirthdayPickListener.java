/*
 * Turns a date chosen in CustomDatePicker into a zero-padded "year-month-day" string and stores it
 * as the birthday entry.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.CustomDatePicker;

class BirthdayPickListener implements CustomDatePicker.OnDateSetListener {
	final MenuClickListener parent;

	BirthdayPickListener(final MenuClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onDateSet(int year, int month, int day) {
		// Values below 10 get a leading zero, so 2001, 3, 7 becomes "2001-03-07". The numbers are
		// used exactly as the picker delivers them.
		String m = new StringBuilder(month < 10 ? "0" : "").append(month).toString();
		String d = new StringBuilder(day < 10 ? "0" : "").append(day).toString();
		String newValue = new StringBuilder(String.valueOf(year)).append("-")
				.append(m).append("-").append(d).toString();
		parent.section.activity.menuAdapter.updateItem(R.string.editinfo_menu_birth, newValue);
	}
}
