/*
 * Builds a centred, 260dp-wide dialog holding three wheels for year, month and day, preset from a
 * digit string shaped NNNN-NN-NN. When the year or month wheel moves, YearWheelListener or
 * MonthWheelListener rebuilds the day wheel's range, so February and 30-day months get the right
 * count. On OK, DatePickerConfirmListener turns the wheel indices back into year, month and day
 * and passes them to an OnDateSetListener. Cancel only dismisses. The dialog exists from
 * construction, and callers then call show.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.wheel.NumericWheelAdapter;
import com.obvetro.socialgram.widget.wheel.OnWheelChangedListener;
import com.obvetro.socialgram.widget.wheel.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CustomDatePicker {

	/**
	 * The one dialog built in the constructor; show and dismiss act on it.
	 */
	private Dialog dialog;

	/**
	 * When date is null or doesn't match the pattern, the wheels start at year 2000, month 1, day
	 * 1. When dateSetListener is null, OK just closes the dialog.
	 */
	public CustomDatePicker(Context ctx, String date,
			final OnDateSetListener dateSetListener) {
		boolean highDpi = DisplayUtils.isHighDpi();
		dialog = new Dialog(ctx, R.style.CustomDatePicker);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		View view = View.inflate(ctx, R.layout.dialog_customdatepicker, null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.DialogWindowAnim);
		// FLAG_SHOW_WHEN_LOCKED lets the picker appear above the lock screen.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = DisplayUtils.dpToPx(260f);
		window.setAttributes(p);
		LinearLayout ll_parent = (LinearLayout) window
				.findViewById(R.id.ll_parent);
		VersionCompat
				.setViewBackground(
						ll_parent,
						ImageUtils.createRoundRectDrawable(Color.WHITE,
								(float) DisplayUtils.dpToPx(10f)));
		// 时间选择
		Calendar c = Calendar.getInstance();
		// The year wheel's range is tied to the device's current year, not to the preset date.
		int curYear = c.get(Calendar.YEAR);

		String[] str_array_month = { "1", "3", "5", "7", "8", "10", "12" };
		String[] str_array_month_min = { "4", "6", "9", "11" };
		String[] data_temp = str_array_month;
		String[] data_temp_min = str_array_month_min;
		List<String> arrList_data = Arrays.asList(data_temp);// 31天的月份
		List<String> arrList_data_min = Arrays.asList(data_temp_min);// 30天的月份

		int curYear1, curMonth1, curDay1;
		// Fields are cut at fixed offsets 0–4, 5–7 and 8–10, so "1990-07-15" yields 1990, 7, 15.
		// Integer.parseInt accepts the leading zero in "07".
		if (date != null && StringUtil.matches2("\\d{4}-\\d{2}-\\d{2}", date)) {
			String strYear, strMonth, strDay;
			strYear = date.substring(0, 4);
			strMonth = date.substring(5, 7);
			strDay = date.substring(8, 10);
			curYear1 = Integer.parseInt(strYear);
			curMonth1 = Integer.parseInt(strMonth);
			curDay1 = Integer.parseInt(strDay);
		} else {
			curYear1 = 2000;
			curMonth1 = 1;
			curDay1 = 1;
		}
		// The wheel runs from 200 years before to 50 years after the current year. Every year
		// index equals the year minus mininYear, so this same value goes to both listeners and to
		// the confirm listener.
		int mininYear = curYear - 200;
		int maxinYear = curYear + 50;
		int lineColor = ColorUtils.getProbeLineColor();
		WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(mininYear, maxinYear));// 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		// The index is the offset from mininYear: if mininYear is 1820, the default year 2000 sits
		// at index 180.
		wv_year.setCurrentItem(curYear1 - mininYear);// 初始化时显示的数据
		wv_year.setValueTextColor(lineColor);

		WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// Month wheel indices 0–11 stand for months 1–12.
		wv_month.setCurrentItem(curMonth1 - 1);
		wv_month.setValueTextColor(lineColor);

		// The day wheel gets no change listener; only the year and month wheels change its range.
		WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		wv_day.setValueTextColor(lineColor);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (arrList_data.contains(String.valueOf(curMonth1))) {
			// Months are looked up as unpadded strings such as "7", which is why curMonth1 goes
			// through String.valueOf.
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (arrList_data_min.contains(String.valueOf(curMonth1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// Only February reaches this test. A year divisible by 4 but not by 100, or divisible
			// by 400, gets 29 days, so 2000 gets 29 and 1900 gets 28.
			if (((curYear1 % 4 == 0) && (curYear1 % 100 != 0) || (curYear1 % 400 == 0))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			} else {
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}
		wv_day.setLabel("日");
		// The day index is the day minus 1. The adapter is set first so that the range fits the
		// month.
		wv_day.setCurrentItem(curDay1 - 1);

		// Each listener gets the same lists, wheels and mininYear, so it can recompute the day
		// range by itself when its wheel moves.
		OnWheelChangedListener wheelListener_year = new  YearWheelListener(this, mininYear, arrList_data, wv_month, wv_day, arrList_data_min);
		OnWheelChangedListener wheelListener_month = new  MonthWheelListener(this, arrList_data, wv_day, arrList_data_min, wv_year, mininYear);

		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		final int radius = DisplayUtils.dpToPx(10f);
		// In the pressed state the grey is drawn at half alpha. All eight radii are equal, so
		// every corner is rounded by 10dp.
		int selectedColor = ColorUtils.withAlpha(0xffafafaf, 0.5f);
		float[] radii = new float[] { radius, radius, radius, radius, radius,
				radius, radius, radius };
		VersionCompat.setViewBackground(tv_cancel,
				ImageUtils.createRoundRectStateDrawable(0xffafafaf,
						selectedColor, radii, android.R.attr.state_pressed));
		tv_cancel.setOnClickListener(new  DatePickerCancelListener(this));
		TextView tv_ok = (TextView) window.findViewById(R.id.tv_ok);
		int bg_color = ColorUtils.getProbeLineColor();
		VersionCompat.setViewBackground(tv_ok,
				ImageUtils.createRoundRectStateDrawable(bg_color,
						ColorUtils.withAlpha(bg_color, 0.5f), radii,
						android.R.attr.state_pressed));
		tv_ok.setOnClickListener(new  DatePickerConfirmListener(this, dateSetListener, wv_year, mininYear, wv_month, wv_day));
		tv_cancel.setTextSize(highDpi ? 14 : 16);
		tv_ok.setTextSize(highDpi ? 14 : 16);
		// textSize is a field on WheelView, set here in pixels from dpToPx, and smaller on
		// high-density screens.
		wv_year.textSize = DisplayUtils.dpToPx(highDpi ? 13.5f : 15.5f);
		wv_month.textSize = DisplayUtils.dpToPx(highDpi ? 13.5f : 15.5f);
		wv_day.textSize = DisplayUtils.dpToPx(highDpi ? 13.5f : 15.5f);
	}

	/**
	 * Receives the year, a month from 1 to 12 and a day counted from 1, not zero-based indices.
	 */
	public interface OnDateSetListener {
		public abstract void onDateSet(int year, int monthOfYear, int dayOfMonth);
	}

	/**
	 * Does nothing when dialog is null. Any exception from show is swallowed, so callers never see
	 * it.
	 */
	public void show() {
		try {
			if (dialog != null) {
				dialog.show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Dismisses only while the dialog is showing, so a repeated call, as the confirm listener
	 * makes, has no effect.
	 */
	public void dismiss() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
}
