/*
 * On the OK click, closes the picker and reports the chosen date, rebuilding it from the wheel
 * indices and the base year captured at construction.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

import com.obvetro.socialgram.widget.wheel.WheelView;

class  DatePickerConfirmListener implements android.view.View.OnClickListener
{
	final CustomDatePicker owner;
	private final com.obvetro.socialgram.widget.CustomDatePicker.OnDateSetListener dateSetListener;
    private final WheelView yearWheel;
    private final int baseYear;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
	DatePickerConfirmListener(CustomDatePicker customdatepicker, com.obvetro.socialgram.widget.CustomDatePicker.OnDateSetListener ondatesetlistener, WheelView wheelview, int i, WheelView wheelview1, WheelView wheelview2)
	{
		owner = customdatepicker;
		dateSetListener = ondatesetlistener;
		yearWheel = wheelview;
		baseYear = i;
		monthWheel = wheelview1;
		dayWheel = wheelview2;
	}
	@Override
	public void onClick(View view)
	{
		owner.dismiss();
		if (dateSetListener != null)
		{
			// The year is baseYear plus its index, while month and day are their index plus one.
			// Indices 180, 6 and 14 with baseYear 1820 give 2000, 7, 15.
			int i = baseYear + yearWheel.getCurrentItem();
			int j = 1 + monthWheel.getCurrentItem();
			int k = 1 + dayWheel.getCurrentItem();
			dateSetListener.onDateSet(i, j, k);
		}
		// This second dismiss after the callback does nothing when the dialog is already closed,
		// because CustomDatePicker.dismiss checks isShowing.
		owner.dismiss();
	}
}
