/*
 * Rebuilds the day wheel's range whenever the month wheel moves, using the same month lists and
 * leap-year rule as CustomDatePicker. The year is read from the year wheel's current index plus
 * baseYear.
 */
package com.obvetro.socialgram.widget;

import com.obvetro.socialgram.widget.wheel.NumericWheelAdapter;
import com.obvetro.socialgram.widget.wheel.OnWheelChangedListener;
import com.obvetro.socialgram.widget.wheel.WheelView;

import java.util.List;

class  MonthWheelListener implements OnWheelChangedListener
{
	final CustomDatePicker owner;

	MonthWheelListener(CustomDatePicker customdatepicker, List list, WheelView wheelview, List list1, WheelView wheelview1, int i)
	{
		owner = customdatepicker;
		daysIn31Months = list;
		dayWheel = wheelview;
		daysIn30Months = list1;
		yearWheel = wheelview1;
		baseYear = i;
	}

	@Override
	public void onChanged(WheelView wheelview, int i, int j)
	{
		// j is the new index, so k is the month. For index 1 (February), a year of 2000 (divisible
		// by 400) gives 29 days and 1900 (divisible by 100 only) gives 28.
		int k = j + 1;
		if (daysIn31Months.contains(String.valueOf(k)))
		{
			dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else
		if (daysIn30Months.contains(String.valueOf(k)))
		{
			dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else
		if ((yearWheel.getCurrentItem() + baseYear) % 4 == 0 && (yearWheel.getCurrentItem() + baseYear) % 100 != 0 || (yearWheel.getCurrentItem() + baseYear) % 400 == 0)
		{
			dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
		} else
		{
			dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
		}
	}

	/**
	 * Month numbers held as unpadded strings such as "7", matching String.valueOf.
	 */
	private final List daysIn31Months;
	private final WheelView dayWheel;
	private final List daysIn30Months;
	private final WheelView yearWheel;
	private final int baseYear;
}
