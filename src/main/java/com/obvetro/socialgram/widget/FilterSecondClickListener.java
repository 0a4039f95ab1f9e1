/*
 * Toggles firstView on click, as FilterFirstClickListener does, but with the codes swapped: 0 when
 * both are selected, 2 when only firstView is, 1 when only secondView is. firstView is cleared
 * only while secondView stays selected.
 */
package com.obvetro.socialgram.widget;

import android.view.View;
import android.widget.TextView;

class  FilterSecondClickListener implements android.view.View.OnClickListener
{
	final FilterDialog owner;
	private final TextView firstView;
	private final TextView secondView;

	FilterSecondClickListener(FilterDialog filterdialog, TextView textview, TextView textview1)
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
				owner.sex = 1;
				firstView.setSelected(false);
			}
		} else
		{
			firstView.setSelected(true);
			if (secondView.isSelected())
			{
				owner.sex = 0;
			} else
			{
				owner.sex = 2;
			}
		}
	}
}
