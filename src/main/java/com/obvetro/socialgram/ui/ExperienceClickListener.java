/*
 * Routes a tap on a task row to the screen for that task, chosen by the experience key of the item
 * at the tapped adapter position. Rows past the end of the experience list, or views with no
 * adapter position, open the app's store page instead, with a warning toast when that cannot be
 * started. Keys other than the four compared below do nothing.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatExperience;
import com.obvetro.socialgram.widget.ToastUtils;

/**
 * Click listener for experience-task items.  Reads DatExperience.geteKey() and
 * switches on experience key:
 * <ul>
 * <li>USER_INFO_COMPLETE → EditInfoActivity</li>
 * <li>PUBLISH_PUBLIC_MOMENT → FilterActivity</li>
 * <li>FORWORD / PUBLISH_COMMENT → NeonActivity on tab2</li>
 * </ul>
 * Positions outside the list open the app store page via a market:// URI.
 */
class ExperienceClickListener implements View.OnClickListener {

	final TitleRegularActivity.TaskAdapter adapter;

	ExperienceClickListener(TitleRegularActivity.TaskAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// getChildAdapterPosition gives -1 (NO_POSITION) for a view not bound to a position, which
		// the range check sends to the store branch like any row past the list.
		int position = adapter.activity.recyclerView.getChildAdapterPosition(v);
		if (position < 0 || position > adapter.experiences.size() - 1) {
			try {
				Uri uri = Uri.parse("market://details?id=" + adapter.activity.getPackageName());
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				adapter.activity.startActivity(marketIntent);
			} catch (Exception e) {
				ToastUtils.showWarning(adapter.activity.getString(R.string.titleregular_install_app_store_to_give_comment));
			}
			return;
		}

		String key = ((DatExperience) adapter.experiences.get(position)).geteKey();
		if (key.equals("USER_INFO_COMPLETE")) {
			Intent intent = new Intent(adapter.activity, EditInfoActivity.class);
			adapter.activity.startActivity(intent);
			adapter.activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
		} else if (key.equals("PUBLISH_PUBLIC_MOMENT")) {
			Intent intent = new Intent(adapter.activity, FilterActivity.class);
			adapter.activity.startActivityForResult(intent, 0);
			adapter.activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
		} else if (key.equals("FORWORD") || key.equals("PUBLISH_COMMENT")) {
			// An existing NeonActivity is switched to tab2 before being brought up, and this
			// activity is then closed after the transition is set.
			NeonActivity neon = NeonActivity.getInstance();
			if (neon != null)
				neon.switchTab("tab2", null);

			Intent intent = new Intent(adapter.activity, NeonActivity.class);
			adapter.activity.startActivity(intent);
			adapter.activity.overridePendingTransition(0, R.anim.filter_bottom_out);
			adapter.activity.exitActivity();
		}
	}
}
