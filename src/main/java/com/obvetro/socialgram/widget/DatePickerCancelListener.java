/*
 * On click, closes the owning date picker without reporting a date, so the OnDateSetListener is
 * never called.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class  DatePickerCancelListener implements android.view.View.OnClickListener
{
	final CustomDatePicker owner;
	DatePickerCancelListener(CustomDatePicker customdatepicker)
	{
		owner = customdatepicker;
	}
	@Override
	public void onClick(View view)
	{
		owner.dismiss();
	}
}
