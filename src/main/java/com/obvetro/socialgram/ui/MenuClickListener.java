/*
 * Handles a tap on a single-value row of the profile edit menu. The menu id given at construction
 * decides which editor onClick opens: an InputDialog for free text, a SexPickerPopup for a fixed
 * list of string-resource choices, or a date, height, hometown or list dialog. Several editors
 * receive the row's current value read from the section's info map. Each editor gets a listener
 * that holds this object and writes the result back under the matching entry. Ids not handled by
 * the switch do nothing.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.widget.CustomDatePicker;
import com.obvetro.socialgram.widget.HeightPickerDialog;
import com.obvetro.socialgram.widget.HometownPickerDialog;
import com.obvetro.socialgram.widget.InputDialog;
import com.obvetro.socialgram.widget.SexPickerPopup;
import com.obvetro.socialgram.widget.SportSelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class MenuClickListener implements View.OnClickListener {
	private final int menuId;
	/**
	 * Package-visible so that every callback can reach the adapter, its info map and the activity
	 * through parent.section.
	 */
	final EditInfoActivity.MenuAdapter section;

	MenuClickListener(final EditInfoActivity.MenuAdapter section, int menuId) {
		this.section = section;
		this.menuId = menuId;
	}

	@Override
	public void onClick(View v) {
		// Shared by the popup cases and rebuilt for each one. The order in which ids are added is
		// the order handed to SexPickerPopup.
		List<Integer> choices;
		switch (menuId) {
		case R.string.editinfo_menu_nick:
			String hint = section.activity.getString(R.string.input_nick_hint);
			String left = section.activity.getString(R.string.input_cancel);
			String right = section.activity.getString(R.string.input_ok);
			// The current nickname goes into the dialog. NickInputCallback ignores empty
			// confirmations, so this dialog cannot clear the nickname.
			String input = (String) section.info.get(menuId);
			InputDialog inputDialog = new InputDialog(section.activity, hint, input, left, right, false);
			inputDialog.show();
			inputDialog.setInputListener(new NickInputCallback(this));
			break;
		case R.string.editinfo_menu_sex:
			choices = new ArrayList<Integer>();
			choices.add(R.string.editinfo_sex_male);
			choices.add(R.string.editinfo_sex_female);
			SexPickerPopup sexPop = new SexPickerPopup(section.activity, choices);
			sexPop.show(v);
			sexPop.setListener(new SexChoiceListener(this));
			break;
		case R.string.editinfo_menu_birth:
			// The previous birthday is passed as stored, which is the zero-padded year-month-day
			// text that BirthdayPickListener writes.
			String oldval = (String) section.info.get(menuId);
			CustomDatePicker datePicker = new CustomDatePicker(section.activity, oldval, new BirthdayPickListener(this));
			datePicker.show();
			break;
		case R.string.editinfo_menu_height:
			int height = 0;
			// Digits are pulled out of the stored text, so "172cm" as written by
			// HeightPickListener gives 172. Text whose digits do not parse throws
			// NumberFormatException, which is logged and leaves height at 0.
			try {
				String heightim = (String) section.info.get(menuId);
				height = Integer.parseInt(StringUtil.extractDigits(heightim));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// A non-positive height, including a failed parse, makes the picker open at 165.
			if (height <= 0) {
				height = 165;
			}
			HeightPickerDialog heightDialog = new HeightPickerDialog(section.activity, height,
					new HeightPickListener(this));
			heightDialog.show();
			break;
		case R.string.editinfo_menu_industry:
			// The options come from a string-array resource, along with the current value and a
			// title. The last argument is false here, while MultiChoiceClickListener passes true.
			String[] items = section.activity.getResources().getStringArray(R.array.name_industry);
			List<String> indShows = Arrays.asList(items);
			String currentVal = (String) section.info.get(menuId);
			SportSelectDialog sportInd = new SportSelectDialog(section.activity, currentVal, indShows,
					section.activity.getString(R.string.tab_industry_title), false);
			sportInd.show();
			sportInd.setListener(new IndustryChoiceListener(this));
			break;
		case R.string.editinfo_menu_sign:
			String signHint = section.activity.getString(R.string.input_sign_hint);
			String signLeft = section.activity.getString(R.string.input_cancel);
			String signRight = section.activity.getString(R.string.input_ok);
			String signInput = (String) section.info.get(menuId);
			// Same InputDialog flow as the nickname but with the signature hint. SignInputCallback
			// ignores empty confirmations.
			InputDialog signDialog = new InputDialog(section.activity, signHint, signInput, signLeft, signRight, false);
			signDialog.show();
			signDialog.setInputListener(new SignInputCallback(this));
			break;
		case R.string.editinfo_menu_education:
			choices = new ArrayList<Integer>();
			// Five education levels given as string-resource ids. EducationChoiceListener turns
			// the picked id back into its text.
			choices.add(R.string.editinfo_edu_junior);
			choices.add(R.string.editinfo_edu_middle);
			choices.add(R.string.editinfo_edu_college);
			choices.add(R.string.editinfo_edu_university);
			choices.add(R.string.editinfo_edu_master);
			SexPickerPopup eduPop = new SexPickerPopup(section.activity, choices);
			eduPop.show(v);
			eduPop.setListener(new EducationChoiceListener(this));
			break;
		case R.string.editinfo_menu_workarea:
			// Built like the industry case from its own resource array and title, and also passes
			// false as the last argument.
			String[] workareaItems = section.activity.getResources().getStringArray(R.array.name_workarea);
			List<String> workareaShows = Arrays.asList(workareaItems);
			String workareaVal = (String) section.info.get(menuId);
			SportSelectDialog workDlg = new SportSelectDialog(section.activity, workareaVal, workareaShows,
					section.activity.getString(R.string.tab_workarea_title), false);
			workDlg.show();
			workDlg.setListener(new WorkareaChoiceListener(this));
			break;
		case R.string.editinfo_menu_hometown:
			// Stored value has the form "province-city"
			String val = (String) section.info.get(menuId);
			String province = "";
			String city = "";
			if (!TextUtils.isEmpty(val) && val.contains("-")) {
				// The value is split on the first "-". "A-B" gives province "A" and city "B",
				// "A-B-C" gives "A" and "B-C", and "A-" gives "A" with an empty city. A value
				// without "-" opens the picker with both fields empty.
				int idx = val.indexOf("-");
				province = val.substring(0, idx);
				if (idx + 1 < val.length()) {
					city = val.substring(idx + 1);
				}
			}
			HometownPickerDialog pointDlg = new HometownPickerDialog(section.activity, province, city,
					new HometownPickListener(this));
			pointDlg.show();
			break;
		case R.string.editinfo_menu_house:
			choices = new ArrayList<Integer>();
			// House, car and revenue follow the same popup pattern, each with its own resource ids
			// and its own choice listener.
			choices.add(R.string.editinfo_house_none);
			choices.add(R.string.editinfo_house_hasloan);
			choices.add(R.string.editinfo_house_noloan);
			choices.add(R.string.editinfo_house_company_supply);
			choices.add(R.string.editinfo_house_buywhenneed);
			SexPickerPopup housePop = new SexPickerPopup(section.activity, choices);
			housePop.show(v);
			housePop.setListener(new HouseChoiceListener(this));
			break;
		case R.string.editinfo_menu_car:
			choices = new ArrayList<Integer>();
			choices.add(R.string.editinfo_car_none);
			choices.add(R.string.editinfo_car_bought);
			choices.add(R.string.editinfo_car_company_suply);
			choices.add(R.string.editinfo_car_buywhenneed);
			SexPickerPopup carPop = new SexPickerPopup(section.activity, choices);
			carPop.show(v);
			carPop.setListener(new CarChoiceListener(this));
			break;
		case R.string.editinfo_menu_revenue:
			choices = new ArrayList<Integer>();
			choices.add(R.string.editinfo_revenue_one);
			choices.add(R.string.editinfo_revenue_two);
			choices.add(R.string.editinfo_revenue_three);
			choices.add(R.string.editinfo_revenue_four);
			choices.add(R.string.editinfo_revenue_five);
			SexPickerPopup revenuePop = new SexPickerPopup(section.activity, choices);
			revenuePop.show(v);
			revenuePop.setListener(new RevenueChoiceListener(this));
			break;
		}

	}

}
