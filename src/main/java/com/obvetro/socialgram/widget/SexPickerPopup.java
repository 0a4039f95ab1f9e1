/*
 * Builds a full-screen, transparent-backed popup holding a vertical menu with one centered white
 * row per item, and reports the chosen item through SexSelectListener. A tap on the root layout
 * goes to SexPopupDismissListener, and a tap on a row goes to SexItemClickListener, which reads
 * listener directly. Because listener is read only at click time, setListener may be called any
 * time before a tap. show slides the menu up and displays the window at the top start of the
 * anchor's window.
 */
package com.obvetro.socialgram.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.VersionCompat;

import java.util.List;

public class SexPickerPopup {

	private PopupWindow popupWindow;
	private boolean showing = false;

	SexSelectListener listener;

	public interface SexSelectListener {
		public void onSexSelected(int sex);
	}

	public SexPickerPopup(Activity activity, List<Integer> items) {

		View view = View.inflate(activity, R.layout.popup_sex, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		popupWindow.setFocusable(true);

		((RelativeLayout) view.findViewById(R.id.rl_parent)).setOnClickListener(
				new SexPopupDismissListener(this));

		LinearLayout menu = (LinearLayout) view.findViewById(R.id.ll_menu);

		boolean isHuawei = DisplayUtils.isHighDpi();
		for (int i = 0; i < items.size(); i++) {

			TextView tv = new TextView(activity);
			tv.setOnClickListener(new SexItemClickListener(this,items,i));
			tv.setBackgroundColor(Color.WHITE);
			// Each item is unboxed to int, so setText treats it as a string resource id; the same
			// value is later passed unchanged to onSexSelected.
			tv.setText(items.get(i));
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(isHuawei ? 14 : 16);

			menu.addView(tv, i);

			// addView has already given the row LinearLayout params, and this edits that same
			// object, so the size applies at the next layout: full width, 40 dp tall, with a 2 dp
			// gap above every row after the first.
			LayoutParams lp = (LayoutParams) tv.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = DisplayUtils.dpToPx(40);
			tv.setGravity(Gravity.CENTER);

			if (i != 0) {
				lp.topMargin = DisplayUtils.dpToPx(2);
			}
		}
	}

	public void setListener(SexSelectListener listener) {
		this.listener = listener;
	}

	public void show(View view) {
		try {
			if (popupWindow == null) {
				return;
			}

			showing = true;
			View contentView = popupWindow.getContentView();

			// Moves the menu from one of its own heights below its resting place up to that place
			// in 100 ms; fill-after keeps it at the end point.
			TranslateAnimation tas = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
					0);
			tas.setDuration(100);
			tas.setRepeatCount(0);
			tas.setFillAfter(true);
			tas.setInterpolator(new DecelerateInterpolator());
			LinearLayout ll_menu = (LinearLayout) contentView
					.findViewById(R.id.ll_menu);
			ll_menu.startAnimation(tas);

			popupWindow.showAtLocation(view, VersionCompat.getStartGravity()
					| Gravity.TOP, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void dismiss() {
		try {
			if (popupWindow == null) {
				return;
			}
			showing = false;

			popupWindow.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
