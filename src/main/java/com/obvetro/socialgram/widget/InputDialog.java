/*
 * Wraps a Dialog that asks for one line of text and offers cancel and OK buttons. The constructor
 * builds a 260dp-wide window, fills in the hint and starting text, styles both buttons and wires
 * InputCancelClickListener, InputOkClickListener and InputDismissHandler, which read the
 * package-visible input, listener and dismissListener fields. OK closes through dismiss() and then
 * passes the text to InputConfirmListener, while every dismissal, including back or a tap outside,
 * reaches InputDismissListener.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

public class InputDialog {

    public interface InputConfirmListener {
        void onConfirmed(String input);
    }

    public interface InputDismissListener {
        void onDismissed();
    }

    private Dialog dialog;
    /**
     * Read by InputOkClickListener after the dialog closes to get the entered text.
     */
    EditText input;
    InputConfirmListener listener;
    InputDismissListener dismissListener;


    public void setInputListener(InputConfirmListener listener) {
        this.listener = listener;
    }

    public void setDismissListener(InputDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public InputDialog(Context context, String hint, String text, String cancelText, String okText, boolean disableImmersive) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new InputDismissHandler(this));

        int radius10 = DisplayUtils.dpToPx(10);
        // Eight values, an x and a y radius for each of the four corners, all 10dp.
        float[] radius8 = new float[]{radius10, radius10, radius10, radius10, radius10, radius10, radius10, radius10};
        Window win = dialog.getWindow();
        win.setContentView(R.layout.dialog_input);
        win.setWindowAnimations(R.style.DialogWindowAnim);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = DisplayUtils.dpToPx(260);
        win.setAttributes(lp);
        // Lets the dialog appear over the lock screen.
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        if (disableImmersive && Build.VERSION.SDK_INT >= 19) {
            win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        LinearLayout ll_parent = (LinearLayout) win.findViewById(R.id.ll_parent);
        Drawable background = ImageUtils.createRoundRectDrawable(Color.WHITE, radius10);
        VersionCompat.setViewBackground(ll_parent, background);

        // 设置输入提示及默认内容
        input = (EditText) win.findViewById(R.id.et_input);
        input.setHint(hint);
        input.setText(text);

        TextView tv = (TextView) win.findViewById(R.id.tv_cancel);
        tv.setText(cancelText);
        int bk1 = 0xffafafaf;
        // Rounded background that switches on android.R.attr.state_pressed between the grey and a
        // half-alpha copy of it.
        Drawable background1 = ImageUtils.createRoundRectStateDrawable(bk1, ColorUtils.withAlpha(bk1, 0.5f), radius8, android.R.attr.state_pressed);
        VersionCompat.setViewBackground(tv, background1);
        tv.setOnClickListener(new InputCancelClickListener(this));

        tv = (TextView) win.findViewById(R.id.tv_ok);
        tv.setText(okText);
        int bk2 = ColorUtils.getProbeLineColor();
        Drawable background2 = ImageUtils.createRoundRectStateDrawable(bk2, ColorUtils.withAlpha(bk2, 0.5f), radius8, android.R.attr.state_pressed);
        VersionCompat.setViewBackground(tv, background2);
        tv.setOnClickListener(new InputOkClickListener(this));

        // 高屏适配
        boolean highDpi = DisplayUtils.isHighDpi();
        // High-density screens get 13.5sp input text and 14sp buttons instead of 15.5sp and 16sp.
        input.setTextSize(highDpi ? 13.5f : 15.5f);
        // tv is looked up again because it last pointed at the OK button.
        tv = (TextView) win.findViewById(R.id.tv_cancel);
        tv.setTextSize(highDpi ? 14: 16);
        tv = (TextView) win.findViewById(R.id.tv_ok);
        tv.setTextSize(highDpi ? 14: 16);
    }

    public void show() {
        // Any exception from showing or focusing is printed and swallowed, so callers never see
        // it.
        try {
            if (dialog != null) {
                dialog.show();
                // Focuses the field and raises the keyboard once the dialog is visible.
                AppUtil.focusAndShowKeyboard(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                // Runs only through this method; back and outside-tap dismissals close the Dialog
                // directly and skip this keyboard call.
                AppUtil.toggleKeyboard();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
