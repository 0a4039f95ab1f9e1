/*
 * Combines the address and city chosen in HometownPickerDialog into the hometown entry. When both
 * are empty, the entry and the adapter are left untouched.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.HometownPickerDialog;

class HometownPickListener implements
		HometownPickerDialog.OnHometownSelectedListener {
	final MenuClickListener parent;

	HometownPickListener(final MenuClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onSelected(String address, String city) {
		if (!TextUtils.isEmpty(address) || !TextUtils.isEmpty(city)) {
			// At most one of the two can be empty here, and it is set to "" so equals() never sees
			// null. A lone value is stored by itself, equal values are stored once ("A","A" gives
			// "A"), and differing values are stored as "A-B". MenuClickListener splits that form
			// on the first "-".
			if (TextUtils.isEmpty(address)) {
				address = "";
			} else if (TextUtils.isEmpty(city)) {
				city = "";
			}
			if (address.equals(city)) {
				parent.section.info.put(R.string.editinfo_menu_hometown,
						address);
			} else {
				if (TextUtils.isEmpty(address)) {
					parent.section.info.put(R.string.editinfo_menu_hometown,
							city);
				} else {
					if (TextUtils.isEmpty(city)) {
						parent.section.info.put(R.string.editinfo_menu_hometown,
								address);
					} else {
						parent.section.info.put(R.string.editinfo_menu_hometown, new StringBuilder(address).append("-")
								.append(city).toString());
					}
				}
			}
			parent.section.refresh();
		}
	}
}
