/*
 * Turns the date chosen in the custom picker into the activity's birthday, as epoch milliseconds
 * parsed with the local date format, and shows year, month and day in three text views. The text
 * views are updated even when parsing fails, in which case birthday keeps its previous value.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.widget.CustomDatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date picker callback for the birthday.
 * Zero-pads month/day, parses yyyy/MM/dd, stores milliseconds into activity.birthday,
 * and updates three TextViews.
 */
class BirthdayPickListener2 implements CustomDatePicker.OnDateSetListener {

	final UserInfoActivity activity;

	BirthdayPickListener2(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(int year, int month, int day) {
		// Pads single-digit values, so year 1990, month 3, day 7 becomes "1990/03/07"; the padded
		// strings are also what the month and day labels show.
		String monthToStr = String.valueOf(month < 10 ? "0" : "") + month;
		String dayToStr = String.valueOf(day < 10 ? "0" : "") + day;
		try {
			final String fmt = "yyyy/MM/dd";
			String date = year + "/" + monthToStr + "/" + dayToStr;
			SimpleDateFormat sdf = DateUtils.createLocalDateFormat(fmt);
			Date d = sdf.parse(date);
			activity.birthday = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		activity.yearView.setText(activity.getString(R.string.userinfo_year, year));
		activity.monthView.setText(activity.getString(R.string.userinfo_month, monthToStr));
		activity.dayView.setText(activity.getString(R.string.userinfo_day, dayToStr));
	}
}
