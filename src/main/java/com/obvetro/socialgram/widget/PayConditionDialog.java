/*
 * Builds a dialog with four labeled progress bars, one per ratio argument, each filled in
 * proportion to its ratio after clamping to 0..1. All bars share one length: the dialog width
 * minus a 45dp allowance and the pixel width of the longest label. Everything happens in the
 * constructor. The only button closes the dialog through PayConditionCloseListener.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

public class PayConditionDialog {
    private Dialog dialog;


    /**
     * fabeRatio comes before fanRatio in the parameters; each still goes to its own matching bar
     * below.
     */
    public PayConditionDialog(Context context, float avalueRatio, float publishRatio, float fabeRatio, float fanRatio) {

        // Each ratio is clamped into 0..1: 1.4 becomes 1 and -0.2 becomes 0. NaN fails both
        // comparisons and passes through unchanged.
        avalueRatio = avalueRatio > 1 ? 1 : avalueRatio;
        avalueRatio = avalueRatio < 0 ? 0 : avalueRatio;
        publishRatio = publishRatio > 1 ? 1 : publishRatio;
        publishRatio = publishRatio < 0 ? 0 : publishRatio;
        fabeRatio = fabeRatio > 1 ? 1 : fabeRatio;
        fabeRatio = fabeRatio < 0 ? 0 : fabeRatio;
        fanRatio = fanRatio > 1 ? 1 : fanRatio;
        fanRatio = fanRatio < 0 ? 0 : fanRatio;

        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_paycondi);

        window.setWindowAnimations(R.style.DialogWindowAnim);

        WindowManager.LayoutParams attrs = window.getAttributes();
        // Kept in a local because the bar length below is derived from it.
        int width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40);
        attrs.width = width;
        window.setAttributes(attrs);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);


        LinearLayout ll = (LinearLayout) window.findViewById(R.id.ll_parent);
        VersionCompat.setViewBackground(ll, ImageUtils.createRoundRectDrawable(0xffffffff, DisplayUtils.dpToPx(10)));

        TextView title = (TextView) window.findViewById(R.id.tv_title);
        boolean highDpi = DisplayUtils.isHighDpi();

        TextView aValueText = (TextView) window.findViewById(R.id.tv_avalue);
        aValueText.setTextSize(highDpi ? 13 : 16);
        LevelImproveProgress aValue = (LevelImproveProgress) window.findViewById(R.id.lip_avalue);


        TextView comboText = (TextView) window.findViewById(R.id.tv_publish);
        comboText.setTextSize(highDpi ? 13 : 16);
        LevelImproveProgress combo = (LevelImproveProgress) window.findViewById(R.id.lip_publish);


        TextView fanText = (TextView) window.findViewById(R.id.tv_fan);
        fanText.setTextSize(highDpi ? 13 : 16);
        LevelImproveProgress fan = (LevelImproveProgress) window.findViewById(R.id.lip_fan);


        TextView fabeText = (TextView) window.findViewById(R.id.tv_zan);
        fabeText.setTextSize(highDpi ? 13 : 16);
        LevelImproveProgress fabe = (LevelImproveProgress) window.findViewById(R.id.lip_zan);

        String acontent = aValueText.getText().toString();
        acontent = TextUtils.isEmpty(acontent) ? "" : acontent;
        String ccontent = comboText.getText().toString();
        ccontent = TextUtils.isEmpty(ccontent) ? "" : ccontent;
        // The longest label is chosen by character count and only then measured; on a tie the
        // earlier label is kept.
        acontent = ccontent.length() > acontent.length() ? ccontent : acontent;
        String fcontent = fanText.getText().toString();
        fcontent = TextUtils.isEmpty(fcontent) ? "" : fcontent;
        fcontent = fcontent.length() > acontent.length() ? fcontent : acontent;
        String content = fabeText.getText().toString();
        content = TextUtils.isEmpty(content) ? "" : content;
        content = content.length() > fcontent.length() ? content : fcontent;
        // 按最长的标签文字宽度计算进度条宽度
        float contentLength = Layout.getDesiredWidth(content, aValueText.getPaint());

        // All four labels share one text size, so measuring with one label's paint works for all.
        // At a density where 45dp is 135px, a 1000px dialog and a 200px label give w = 665.
        float w = width - DisplayUtils.dpToPx(45) - contentLength;
        float h = DisplayUtils.dpToPx(20);
        int color = ColorUtils.getProbeLineColor();

        // Fill length is w times the ratio: with w = 665 and a ratio of 0.5 it is 332.5.
        aValue.configure(w, h, w * avalueRatio, color);
        combo.configure(w, h, w * publishRatio, color);
        fan.configure(w, h, w * fanRatio, color);
        fabe.configure(w, h, w * fabeRatio, color);

        TextView okBtn = window.findViewById(R.id.tv_ok);
        okBtn.setOnClickListener(new PayConditionCloseListener(this));
        int color2 = ColorUtils.getProbeLineColor();
        int strokeColor2 = ColorUtils.withAlpha(color2, 0.5f);
        int r0 = DisplayUtils.dpToPx(10);
        VersionCompat.setViewBackground(okBtn, ImageUtils.createRoundRectStateDrawable(color2, strokeColor2, new float[]{r0, r0, r0, r0, r0, r0, r0, r0}, android.R.attr.state_pressed));



        title.setTextSize(highDpi ? 14 : 17);
        okBtn.setTextSize(highDpi ? 14 : 17);
    }


    public void show() {
        try {
            if (dialog != null)
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike show, this has no try/catch, so an exception from Dialog.dismiss reaches the caller.
     */
    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }
}
