/*
 * Stores the nickname confirmed in InputDialog and refreshes the adapter. Null or empty input is
 * ignored, so the previous nickname stays.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.InputDialog;

class NickInputCallback implements InputDialog.InputConfirmListener {
	final MenuClickListener parent;

	NickInputCallback(final MenuClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onConfirmed(String nick) {
		if (!TextUtils.isEmpty(nick)) {
			parent.section.info.put(R.string.editinfo_menu_nick, nick);
			parent.section.refresh();
		}
	}
}
