/*
 * Builds a rounded filter dialog from the stored sex, age-range and distance preferences, showing
 * them as two toggle buttons and two range seek bars. Clicks, slider changes and the Cancel and OK
 * buttons go to separate listener classes, each given this instance plus the views it updates. The
 * constructor reads the preferences into fields and locals, lays out and styles every view, and
 * wires the listeners. Callers then use show and dismiss. The age and distance labels come from
 * formatAgeRange and formatDistance, where reaching the top of a range reads as open-ended.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.VersionCompat;

import java.util.Locale;

public class FilterDialog {

    private Dialog dialog;
    /**
     * Filled from PrefManager in the constructor; they hold the dialog's starting filter values.
     */
    int sex;
    int minAge;
    int maxAge;
    int maxDistance;


    public FilterDialog(final Context context) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        sex = PrefManager.getInstance().getInt("sex");
        minAge = PrefManager.getInstance().getInt("minAge");
        maxAge = PrefManager.getInstance().getInt("maxAge");
        maxDistance = PrefManager.getInstance().getInt("maxDistance");
        // Re-reads the same keys into final locals, which the rest of the setup uses, so fields
        // and locals start with equal values.
        final int sex = PrefManager.getInstance().getInt("sex");
        final int minAge = PrefManager.getInstance().getInt("minAge");
        final int maxAge = PrefManager.getInstance().getInt("maxAge");
        final int distance = PrefManager.getInstance().getInt("maxDistance");
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_filter);
        dialogWindow.setWindowAnimations(R.style.DialogWindowAnim);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The dialog is 60dp narrower than the screen.
        p.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(60.0F);
        dialogWindow.setAttributes(p);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        LinearLayout llParent = (LinearLayout) dialogWindow.findViewById(R.id.ll_parent);
        // White background with 10dp rounded corners on the root layout.
        VersionCompat.setViewBackground(llParent, ImageUtils.createRoundRectDrawable(Color.WHITE, DisplayUtils.dpToPx(10.0F)));
        TextView tvSex = (TextView) dialogWindow.findViewById(R.id.tv_sex);
        final TextView tvMale = (TextView) dialogWindow.findViewById(R.id.tv_male);
        final TextView tvFemale = (TextView) dialogWindow.findViewById(R.id.tv_female);
        VersionCompat.setViewBackground(tvMale, ImageUtils.createRoundRectStateDrawable(0xffafafaf, ColorUtils.getProbeLineColor(),
                new float[]{DisplayUtils.dpToPx(15.0F)}, android.R.attr.state_selected));
        // Sex code 0 selects both buttons, 1 selects male only and 2 selects female only.
        tvMale.setSelected(sex == 1 || sex == 0);
        tvMale.setOnClickListener(new FilterFirstClickListener(this, tvMale, tvFemale));
        VersionCompat.setViewBackground(tvFemale, ImageUtils.createRoundRectStateDrawable(0xffafafaf, ColorUtils.getProbeLineColor(),
                new float[]{DisplayUtils.dpToPx(15.0F)}, android.R.attr.state_selected));
        tvFemale.setSelected(sex == 2 || sex == 0);
        tvFemale.setOnClickListener(new FilterSecondClickListener(this, tvFemale, tvMale));
        TextView tvAgeTitle = (TextView) dialogWindow.findViewById(R.id.tv_ageTitle);
        final TextView tvAgeSelect = (TextView) dialogWindow.findViewById(R.id.tv_ageSelect);
        ScopeSeekBar sssAge = (ScopeSeekBar) dialogWindow.findViewById(R.id.sss_age);
        // Age slider spans 18 to 50 with thumbs at the stored bounds. The label passes 50 as the
        // cap, so a maximum of 50 shows as open-ended, e.g. 25 and 50 give "25+".
        sssAge.setRange(18, 50, minAge, maxAge, 2);
        tvAgeSelect.setText(formatAgeRange(minAge, maxAge, 50));
        sssAge.setOnRangeChangedListener(new FilterAgeSeekListener(this, tvAgeSelect));
        TextView tvDisTitle = (TextView) dialogWindow.findViewById(R.id.tv_disTitle);
        final TextView tvDisSelect = (TextView) dialogWindow.findViewById(R.id.tv_disSelect);
        ScopeSeekBar sssDis = (ScopeSeekBar) dialogWindow.findViewById(R.id.sss_dis);
        // Distance slider spans 1 to 100. Its lower thumb starts at 1 and only maxDistance is
        // stored. A distance of 100 reads as no limit.
        sssDis.setRange(1, 100, 1.0F, distance, 1);
        tvDisSelect.setText(formatDistance(distance, 100));
        sssDis.setOnRangeChangedListener(new FilterDistanceSeekListener(this, tvDisSelect));
        TextView tvCancel = (TextView) dialogWindow.findViewById(R.id.tv_cancel);
        int cornerRadius = DisplayUtils.dpToPx(15.0F);
        int normalColor = 0xffafafaf;
        // Pressed state is the normal color at half alpha, and the Cancel and OK buttons share the
        // 15dp radii array.
        int pressedColor = ColorUtils.withAlpha(normalColor, 0.5f);
        float[] radii = new float[]{cornerRadius};
        VersionCompat.setViewBackground(tvCancel, ImageUtils.createRoundRectStateDrawable(normalColor, pressedColor, radii
                , android.R.attr.state_pressed));
        tvCancel.setOnClickListener(new FilterDialogDismissListener(this));
        TextView tvOk = (TextView) dialogWindow.findViewById(R.id.tv_ok);
        normalColor = ColorUtils.getProbeLineColor();
        pressedColor = ColorUtils.withAlpha(normalColor, 0.5f);
        VersionCompat.setViewBackground(tvOk, ImageUtils.createRoundRectStateDrawable(normalColor, pressedColor,
                radii, android.R.attr.state_pressed));
        tvOk.setOnClickListener(new FilterSaveClickListener(this, context));
        // Every text view uses 13sp on high-density screens and 15sp otherwise.
        boolean high = DisplayUtils.isHighDpi();
        tvSex.setTextSize(high ? 13 : 15);
        tvMale.setTextSize(high ? 13 : 15);
        tvFemale.setTextSize(high ? 13 : 15);
        tvAgeTitle.setTextSize(high ? 13 : 15);
        tvAgeSelect.setTextSize(high ? 13 : 15);
        tvDisTitle.setTextSize(high ? 13 : 15);
        tvDisSelect.setTextSize(high ? 13 : 15);
        tvOk.setTextSize(high ? 13 : 15);
        tvCancel.setTextSize(high ? 13 : 15);
    }

    public void show() {
        // Any exception from showing, such as a window whose activity is gone, is printed rather
        // than thrown to the caller.
        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        // Same guard as show: failures are printed, not thrown.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The unit is empty, so only numbers appear. Examples: (30, 50, 50) gives "30+", (25, 25, 50)
     * gives "25", (20, 35, 50) gives "20-35". (50, 50, 50) gives "50" because the "+" branch needs
     * min and max to differ.
     */
    final String formatAgeRange(int min, int max, int maxAge) {
        String unit = "";
        if (maxAge == max && min != max) {
            return String.format(Locale.ENGLISH, "%d%s+", min, unit);
        } else if (min == max) {
            return String.format(Locale.ENGLISH, "%d%s", min, unit);
        } else {
            return String.format(Locale.ENGLISH, "%d%s-%d%s", min, unit, max, unit);
        }

    }

    /**
     * A distance equal to the cap returns the localized no-limit string. Otherwise 40 gives
     * "<40km". This format call uses the default locale, unlike the fixed English locale in
     * formatAgeRange.
     */
    final String formatDistance(int dis, int max) {
        String unit = "km";
        if (max == dis) {
            return MyApplication.getAppContext().getString(R.string.setting_not_limit);
        } else {
            return String.format("<%d%s", dis, unit);
        }
    }


}
