/*
 * Toggles firstView on click and records the choice in the dialog's sex field: 0 when both views
 * are selected, 1 when only firstView is, 2 when only secondView is. firstView is cleared only
 * while secondView stays selected, so a click never leaves both cleared.
 */
package com.obvetro.socialgram.widget;

import android.view.View;
import android.widget.TextView;

class  FilterFirstClickListener implements android.view.View.OnClickListener
{
	final FilterDialog owner;
	private final TextView firstView;
	private final TextView secondView;

	FilterFirstClickListener(FilterDialog filterdialog, TextView textview, TextView textview1)
	{
		owner = filterdialog;
		firstView = textview;
		secondView = textview1;
	}

	@Override
	public void onClick(View view)
	{
		if (firstView.isSelected())
		{
			if (secondView.isSelected())
			{
				firstView.setSelected(false);
				owner.sex = 2;
			}
		} else
		{
			firstView.setSelected(true);
			if (secondView.isSelected())
			{
				owner.sex = 0;
			} else
			{
				owner.sex = 1;
			}
		}
	}
}
