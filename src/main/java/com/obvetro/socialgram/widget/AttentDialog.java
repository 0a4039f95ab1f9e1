/*
 * Builds a dialog with a header image, a white content panel with two circular decorations, a code
 * label, a hint, and cancel and confirm buttons. The constructor does all sizing and styling, and
 * each button gets a click listener constructed with this dialog. An ActionListener can be stored
 * through setListener. show and dismiss only forward to the Dialog and print any exception instead
 * of throwing it.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

public class AttentDialog {
    private Dialog dialog;
    ActionListener listener;

    public interface ActionListener {
        void onAction();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public AttentDialog(Context context) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_attent);
        window.setWindowAnimations(R.style.DialogWindowAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 70dp less than the screen; the height is left as the window attributes
        // already have it.
        params.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(70.0F);
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        ImageView topBG = (ImageView) window.findViewById(R.id.iv_topBG);
        ViewGroup.LayoutParams layoutParams = topBG.getLayoutParams();
        layoutParams.width = params.width;
        // The header height keeps a 750:183 ratio to the dialog width. For example, a 1000 px wide
        // dialog gives (1000 / 750) * 183 = 244 px.
        layoutParams.height = (int) ((params.width / 750f) * 183);
        topBG.setLayoutParams(layoutParams);

        LinearLayout llContent = (LinearLayout) window.findViewById(R.id.ll_content);
        float cornerRadius = 40f;
        // The first four radii are zero and the last four are 40. In the usual top-left,
        // top-right, bottom-right, bottom-left order, this keeps the top corners square and rounds
        // the bottom ones. The 40 is raw pixels, not dp.
        float[] radiiArray = {0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        VersionCompat.setViewBackground(llContent, ImageUtils.createRoundedColorDrawable(0xffffffff, radiiArray));

        View halfView1 = window.findViewById(R.id.view_half1);
        // One white circle drawable is set as the background of both half views.
        GradientDrawable cornerDrawable = ImageUtils.createCircleDrawable(0xffffffff);
        View halfView2 = window.findViewById(R.id.view_half2);
        VersionCompat.setViewBackground(halfView1, cornerDrawable);
        VersionCompat.setViewBackground(halfView2, cornerDrawable);

        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        TextView tvExchangeCode = (TextView) window.findViewById(R.id.tv_exchangeCode);
        // The code label sits on a white rounded rectangle with a 20dp radius.
        VersionCompat.setViewBackground(tvExchangeCode, ImageUtils.createRoundRectDrawable(0xffffffff, (float) DisplayUtils.dpToPx(20.0F)));

        TextView tvHint = (TextView) window.findViewById(R.id.tv_hint);

        TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
        float radius = DisplayUtils.dpToPx(10.0F);
        int color = 0xFFAFAFAF;
        // Both buttons use a normal colour plus that colour at half alpha, paired with
        // android.R.attr.state_pressed.
        int pressColor = ColorUtils.withAlpha(color, 0.5f);
        float[] radiiArray1 = {radius};
        StateListDrawable cancelBg = ImageUtils.createRoundRectStateDrawable(color, pressColor, radiiArray1, android.R.attr.state_pressed);
        VersionCompat.setViewBackground(tvCancel, cancelBg);
        tvCancel.setOnClickListener(new AttentCloseClickListener(this));

        TextView tvConfirm = (TextView) window.findViewById(R.id.tv_ok);
        int confirmNormalColor = ColorUtils.getProbeLineColor();
        int confirmPressColor = ColorUtils.withAlpha(confirmNormalColor, 0.5f);
        StateListDrawable confirmBg = ImageUtils.createRoundRectStateDrawable(confirmNormalColor, confirmPressColor, radiiArray1, android.R.attr.state_pressed);
        VersionCompat.setViewBackground(tvConfirm, confirmBg);
        tvConfirm.setOnClickListener(new AttentConfirmClickListener(this));

        // These sizes are in sp; every high-dpi value is 2 smaller than its counterpart.
        boolean isHighDpi = DisplayUtils.isHighDpi();

        tvTitle.setTextSize(isHighDpi ? 13 : 15);
        tvExchangeCode.setTextSize(isHighDpi ? 13 : 15);
        tvHint.setTextSize(isHighDpi ? 13.5f : 15.5f);
        tvCancel.setTextSize(isHighDpi ? 13.5f : 15.5f);
        tvConfirm.setTextSize(isHighDpi ? 13.5f : 15.5f);
    }

    /**
     * 显示
     */
    public void show() {
        // A failure in Dialog.show is printed and swallowed.
        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭
     */
    public void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
