/*
 * Joins the work areas chosen in SportSelectDialog with StringUtil.joinWithSeparator. It writes
 * the result under the work area entry of the section's info map and refreshes the adapter so the
 * row redraws.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.widget.SportSelectDialog;

import java.util.List;

class WorkareaChoiceListener implements SportSelectDialog.OnSelectListener {
	final MenuClickListener parent;

	WorkareaChoiceListener(final MenuClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onSelected(List<String> selected) {
		String newValue = StringUtil.joinWithSeparator(selected.toArray(new String[selected.size()]));
		parent.section.info.put(R.string.editinfo_menu_workarea, newValue);
		parent.section.refresh();
	}
}
