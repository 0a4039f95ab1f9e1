/*
 * Builds a post filter dialog that starts from the saved sex and age-range preferences and shows
 * two selectable sex toggles, an 18 to 50 age range bar with a text label, and cancel and OK
 * buttons. The toggle, seek, dismiss and save listeners are each built with this dialog, so from
 * this package they can reach the package-visible sex, minAge and maxAge fields and formatAge.
 * Callers construct it, then call show(); dismiss() closes it.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.VersionCompat;

import java.util.Locale;

public class FilterPostDialog {

	/**
	 * Sex filter code: 0 selects both toggles, 1 only the male one and 2 only the female one.
	 */
	int sex;
	/**
	 * Age bounds loaded from preferences; they set the seek bar's starting thumbs and the first
	 * label text.
	 */
	int minAge;
	int maxAge;
	private Dialog dialog;

	public FilterPostDialog(Context context) {
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		sex = PrefManager.getInstance().getInt("filterPostSex");
		minAge = PrefManager.getInstance().getInt("filterPostMinAge");
		maxAge = PrefManager.getInstance().getInt("filterPostMaxAge");

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_filterpost);
		window.setWindowAnimations(R.style.DialogWindowAnim);
		WindowManager.LayoutParams layoutParams = window.getAttributes();

		// The dialog is 60dp narrower than the screen, with its height left to the window.
		int width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(60f);

		layoutParams.width = width;
		window.setAttributes(layoutParams);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		final LinearLayout parentLayout = (LinearLayout) window.findViewById(R.id.ll_parent);
		GradientDrawable parentDrawable = ImageUtils.createRoundRectDrawable(Color.WHITE, (float) DisplayUtils.dpToPx(10f));
		VersionCompat.setViewBackground(parentLayout, parentDrawable);

		TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
		TextView tvSexTitle = (TextView) window.findViewById(R.id.tv_sex);
		final TextView tvSexMale = (TextView) window.findViewById(R.id.tv_male);
		final TextView tvSexFemale = (TextView) window.findViewById(R.id.tv_female);

		// Unselected toggles are grey and selected ones take the probe line color, with 15dp
		// corners keyed on the selected state.
		StateListDrawable drawableMale = ImageUtils.createRoundRectStateDrawable(0xffafafaf, ColorUtils.getProbeLineColor(), new float[] { DisplayUtils.dpToPx(15f) }, android.R.attr.state_selected);
		VersionCompat.setViewBackground(tvSexMale, drawableMale);
		// A code of 0 also passes here and on the female toggle, so both show as selected.
		tvSexMale.setSelected(sex == 1 || sex == 0);
		tvSexMale.setOnClickListener(new FilterPostFirstToggleListener(this, tvSexMale, tvSexFemale));
		StateListDrawable drawableFemale = ImageUtils.createRoundRectStateDrawable(0xffafafaf, ColorUtils.getProbeLineColor(), new float[] { DisplayUtils.dpToPx(15f) },
				android.R.attr.state_selected);
		VersionCompat.setViewBackground(tvSexFemale, drawableFemale);
		tvSexFemale.setSelected(sex == 2 || sex == 0);
		tvSexFemale.setOnClickListener(new FilterPostSecondToggleListener(this, tvSexFemale, tvSexMale));

		TextView tvAgeTitle = (TextView) window.findViewById(R.id.tv_ageTitle);
		final TextView tvAgeSelect = (TextView) window.findViewById(R.id.tv_ageSelect);
		ScopeSeekBar sssAge = (ScopeSeekBar) window.findViewById(R.id.sss_age);
		int seekMin = 18;
		int seekMax = 50;
		// The bar spans 18 to 50 and starts at the saved bounds; the same seekMax goes to
		// formatAge so a top of 50 reads as open-ended.
		sssAge.setRange(seekMin, seekMax, minAge, maxAge, 2);
		tvAgeSelect.setText(formatAge(minAge, maxAge, seekMax));
		sssAge.setOnRangeChangedListener(new FilterPostAgeSeekListener(this, tvAgeSelect));

		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
		int btnCancelHorzDecor = DisplayUtils.dpToPx(15f);
		int colorNormal = 0xffafafaf;
		// The pressed color is the normal grey at half alpha; the OK button below follows the same
		// rule with the probe line color.
		int colorSelected = ColorUtils.withAlpha(colorNormal, 0.5f);
		StateListDrawable btnCancelDrawable = ImageUtils.createRoundRectStateDrawable(colorNormal, colorSelected, new float[] { btnCancelHorzDecor }, android.R.attr.state_pressed);
		VersionCompat.setViewBackground(tvCancel, btnCancelDrawable);
		tvCancel.setOnClickListener(new FilterPostDismissListener(this));

		TextView tvOk = (TextView) window.findViewById(R.id.tv_ok);
		int btnHorzDecor = btnCancelHorzDecor;
		int colorNormal2 = ColorUtils.getProbeLineColor();
		int colorSelected2 = ColorUtils.withAlpha(colorNormal2, 0.5f);
		StateListDrawable btnDrawable = ImageUtils.createRoundRectStateDrawable(colorNormal2, colorSelected2, new float[] { btnHorzDecor }, android.R.attr.state_pressed);
		VersionCompat.setViewBackground(tvOk, btnDrawable);
		tvOk.setOnClickListener(new FilterPostSaveClickListener(this, context));

		// On high-density screens every text is drawn 2sp smaller.
		boolean isHighDpi = DisplayUtils.isHighDpi();
		tvTitle.setTextSize(isHighDpi ? 14 : 16);
		tvSexTitle.setTextSize(isHighDpi ? 13 : 15);
		tvSexMale.setTextSize(isHighDpi ? 13 : 15);
		tvSexFemale.setTextSize(isHighDpi ? 13 : 15);
		tvAgeTitle.setTextSize(isHighDpi ? 13 : 15);
		tvAgeSelect.setTextSize(isHighDpi ? 13 : 15);
		tvOk.setTextSize(isHighDpi ? 13 : 15);
		tvCancel.setTextSize(isHighDpi ? 13 : 15);
	}

	/**
	 * A failing show only prints its stack trace, and the dialog stays hidden.
	 */
	public void show() {
		try {
			if (dialog != null) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismiss() {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With seekMax 50: (20, 50) gives "20+", (25, 25) gives "25" and (20, 30) gives "20-30"; (50,
	 * 50) falls to the single-number case because equal bounds fail the first test. Each "%s"
	 * takes an empty string and adds nothing.
	 */
	final String formatAge(int minAge, int maxAge, int seekMax) {
		String result;
		if (seekMax == maxAge && minAge != maxAge) {
			result = String.format(Locale.ENGLISH, "%d%s+", minAge, "");
		} else if (minAge == maxAge) {
			result = String.format(Locale.ENGLISH, "%d%s", minAge, "");
		} else {
			result = String.format(Locale.ENGLISH, "%d%s-%d%s", minAge, "", maxAge, "");
		}
		return result;
	}
}
