/*
 * Stores the signature confirmed in InputDialog and refreshes the adapter. Null or empty input is
 * ignored, so the previous signature remains.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.InputDialog;

class SignInputCallback implements InputDialog.InputConfirmListener {
	final MenuClickListener parent;

	SignInputCallback(final MenuClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onConfirmed(String sign) {
		if (!TextUtils.isEmpty(sign)) {
			parent.section.info.put(R.string.editinfo_menu_sign, sign);
			parent.section.refresh();
		}
	}
}
