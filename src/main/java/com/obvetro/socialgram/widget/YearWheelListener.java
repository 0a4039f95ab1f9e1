/*
 * Rebuilds the day wheel's range whenever the year wheel moves. Only February depends on the year,
 * but the adapter is replaced on every change, whatever the month.
 */
package com.obvetro.socialgram.widget;

import com.obvetro.socialgram.widget.wheel.NumericWheelAdapter;
import com.obvetro.socialgram.widget.wheel.OnWheelChangedListener;
import com.obvetro.socialgram.widget.wheel.WheelView;

import java.util.List;

class  YearWheelListener implements OnWheelChangedListener
{
	final CustomDatePicker owner;

	YearWheelListener(CustomDatePicker customdatepicker, int i, List list, WheelView wheelview, WheelView wheelview1, List list1)
	{
		owner = customdatepicker;
		baseYear = i;
		daysIn31Months = list;
		monthWheel = wheelview;
		dayWheel = wheelview1;
		daysIn30Months = list1;
	}

	@Override
	public void onChanged(WheelView wheelview, int i, int j)
	{
		// j is the new index, so k is the newly chosen year. The month comes from the month
		// wheel's current index plus one.
		int k = baseYear + j;
		if (daysIn31Months.contains(String.valueOf(1 + monthWheel.getCurrentItem())))
		{
			dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else
		if (daysIn30Months.contains(String.valueOf(1 + monthWheel.getCurrentItem())))
		{
			dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else
		if ((k % 4 == 0 && k % 100 != 0) || k % 400 == 0)
		{
			dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
		} else
		{
			dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
		}
	}

	private final int baseYear;
	private final List daysIn31Months;
	private final WheelView monthWheel;
	private final WheelView dayWheel;
	private final List daysIn30Months;
}
