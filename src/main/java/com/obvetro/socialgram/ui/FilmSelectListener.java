/*
 * Takes the film names ticked in SportSelectDialog and joins them into one string with
 * StringUtil.joinWithSeparator. It writes that string into the section's info map under the film
 * entry, then refreshes the adapter so the row shows it.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.widget.SportSelectDialog;

import java.util.List;

class FilmSelectListener implements SportSelectDialog.OnSelectListener {
	final MultiChoiceClickListener parent;

	FilmSelectListener(final MultiChoiceClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onSelected(List<String> selected) {
		String newValue = StringUtil.joinWithSeparator(selected.toArray(new String[selected.size()]));
		parent.section.info.put(R.string.editinfo_menu_film, newValue);
		parent.section.refresh();
	}
}
