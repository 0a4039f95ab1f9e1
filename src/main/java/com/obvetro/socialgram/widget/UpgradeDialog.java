/*
 * Builds a dialog that announces a new level, sized from the screen and placed near its middle.
 * The constructor fills in the title, the current level and an underlined link that opens the
 * rules screen through RegulationClickListener. show() displays the dialog.
 */
package com.obvetro.socialgram.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

public class UpgradeDialog {
    private Dialog dialog;

    public UpgradeDialog(final Activity activity, String expText, String lvStr) {
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_upgrade);
        window.setWindowAnimations(R.style.DialogWindowAnim);
        // With TOP gravity, lp.y becomes an offset from the top edge of the screen.
        int gravity = Gravity.CENTER | Gravity.TOP;
        window.setGravity(gravity);
        WindowManager.LayoutParams lp = window.getAttributes();

        int screenWidth = DisplayUtils.getScreenWidth();
        int screenHeight = DisplayUtils.getScreenHeight();
        final float ratio = 373f;
        final float targetW = 209f;

        // The width is 209/373 of the screen width. A 1080 px screen gives 1080 / 373 * 209 ≈ 605
        // px.
        lp.width = (int) (screenWidth / ratio * targetW);
        // The dialog is lifted so that a square of its width would be centred vertically, then
        // moved up 5 dp more. On a 1920 px tall screen with a 605 px width, this is 960 - 302.5 -
        // 5 dp.
        lp.y = (int) (screenHeight / 2f - lp.width / 2f - DisplayUtils.dpToPx(5));

        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        ImageView iv = (ImageView) window.findViewById(R.id.iv_topBG);
        ViewGroup.LayoutParams paramsIV = iv.getLayoutParams();
        paramsIV.width = lp.width;
        // The header image keeps a 500:168 shape. A 605 px width gives 605 / 500 * 168 ≈ 203 px of
        // height.
        paramsIV.height = (int) (paramsIV.width / 500f * 168f);

        iv.setLayoutParams(paramsIV);

        LinearLayout llParent = (LinearLayout) window.findViewById(R.id.ll_parent);

        // The corner radius grows with the width: 0.06 × 605 ≈ 36 px.
        float roundRadius = 0.06f * paramsIV.width;
        GradientDrawable boardUp = ImageUtils.createRoundRectDrawable(0xffffffff, roundRadius);
        VersionCompat.setViewBackground(llParent, boardUp);

        TextView tvCon = (TextView) window.findViewById(R.id.tv_congra);
        TextView tvContent = (TextView) window.findViewById(R.id.tv_title);
        // The title is shown inside double quotes.
        tvContent.setText("\"" + expText + "\"");
        TextView tvNextLv = (TextView) window.findViewById(R.id.tv_currentLevel);
        tvNextLv.setText(activity.getString(R.string.sign_currentlevel, lvStr));
        TextView tvRegulation = (TextView) window.findViewById(R.id.tv_regulation);
        UnderlineSpan uls = new UnderlineSpan();
        SpannableStringBuilder ssb = new SpannableStringBuilder(activity.getString(R.string.sign_see_regulation));
        // The underline covers the whole link text.
        ssb.setSpan(uls, 0, ssb.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRegulation.setText(ssb);

        tvRegulation.setOnClickListener(new RegulationClickListener(this, activity, expText, lvStr));

        DisplayUtils.isHighDpi();

        tvCon.setTextSize(12);
        tvContent.setTextSize(15);
        tvNextLv.setTextSize(10f);
        tvRegulation.setTextSize(10f);
    }

    /**
     * Any exception from showing is printed and not thrown.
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
}
