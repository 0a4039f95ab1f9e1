/*
 * Handles a tap on a multi-select interest row: sports, label, music, food or film. Each case
 * loads the option names from a string-array resource and opens a SportSelectDialog with a title
 * and true as the last argument. It then attaches the listener for that entry, which joins the
 * picked names and writes them into the section's info map. The current value is the one captured
 * when this listener was created; it is not re-read from the map on each tap.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.SportSelectDialog;

import java.util.Arrays;
import java.util.List;

class MultiChoiceClickListener implements View.OnClickListener {
	private final int menuId;
	/**
	 * Passed unchanged to whichever dialog a tap opens.
	 */
	private final String currentValue;
	/**
	 * Package-visible so the select listeners can update info and call refresh through
	 * parent.section.
	 */
	final EditInfoActivity.MenuAdapter section;

	MultiChoiceClickListener(final EditInfoActivity.MenuAdapter section, int menuId, String currentValue) {
		this.section = section;
		this.menuId = menuId;
		this.currentValue = currentValue;
	}

	@Override
	public void onClick(View v) {
		List<String> infoShows;
		String[] items;
		// Every case follows the same steps and differs only in resource array, title and
		// listener. Ids other than these five do nothing.
		switch (menuId) {
		case R.string.editinfo_menu_sports:
			items = section.activity.getResources().getStringArray(R.array.name_sports);
			infoShows = Arrays.asList(items);

			SportSelectDialog sportDlg = new SportSelectDialog(section.activity, currentValue, infoShows,
					section.activity.getString(R.string.tab_sport_title), true);
			sportDlg.show();
			sportDlg.setListener(new SportsSelectListener(this));
			break;
		case R.string.editinfo_menu_label:
			items = section.activity.getResources().getStringArray(R.array.name_tabs);
			infoShows = Arrays.asList(items);
			SportSelectDialog labelDlg = new SportSelectDialog(section.activity, currentValue, infoShows,
					section.activity.getString(R.string.tab_biaoqian_title), true);
			labelDlg.show();
			labelDlg.setListener(new LabelSelectListener(this));
			break;
		case R.string.editinfo_menu_music:
			items = section.activity.getResources().getStringArray(R.array.name_musics);
			infoShows = Arrays.asList(items);
			SportSelectDialog musicDlg = new SportSelectDialog(section.activity, currentValue, infoShows,
					section.activity.getString(R.string.tab_music_title), true);
			musicDlg.show();
			musicDlg.setListener(new MusicSelectListener(this));
			break;
		case R.string.editinfo_menu_food:
			items = section.activity.getResources().getStringArray(R.array.name_foods);
			infoShows = Arrays.asList(items);
			SportSelectDialog foodDlg = new SportSelectDialog(section.activity, currentValue, infoShows,
					section.activity.getString(R.string.tab_food_title), true);
			foodDlg.show();
			foodDlg.setListener(new FoodSelectListener(this));
			break;
		case R.string.editinfo_menu_film:
			items = section.activity.getResources().getStringArray(R.array.name_movies);
			infoShows = Arrays.asList(items);
			SportSelectDialog filmDlg = new SportSelectDialog(section.activity, currentValue, infoShows,
					section.activity.getString(R.string.tab_film_title), true);
			filmDlg.show();
			filmDlg.setListener(new FilmSelectListener(this));
			break;
		}
	}
}
