/*
 * Builds a centered dialog with a cyclic wheel of heights from 0 to 300 cm, rounded white and
 * colored backgrounds, and text sizes that depend on screen density. All setup happens in the
 * constructor: it inflates the layout, fixes the window width, fills the wheel, and wires a cancel
 * listener and a confirm listener. The confirm listener reads the wheel index as the height and
 * passes it to the caller's HeightSelectListener. Callers then call show(), and both buttons close
 * the dialog through dismiss().
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.wheel.NumericWheelAdapter;
import com.obvetro.socialgram.widget.wheel.WheelView;

public class HeightPickerDialog {

    private Dialog dialog;

    public interface HeightSelectListener {
        void onHeightSelected(int height);
    }


    /**
     * day is the preselected wheel index, which equals the height in cm because the wheel starts
     * at 0; 175 preselects 175 cm.
     */
    public HeightPickerDialog(Context context, int day, HeightSelectListener callback) {
        boolean highDpi = DisplayUtils.isHighDpi();

        this.dialog = new Dialog(context, R.style.CustomDatePicker);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setCancelable(true);

        View view = View.inflate(context, R.layout.dialog_pickheight, null);
        // The inflated view becomes the window content, so view.findViewById and
        // window.findViewById search the same hierarchy.
        this.dialog.setContentView(view);
        Window window = this.dialog.getWindow();
        window.setWindowAnimations(R.style.DialogWindowAnim);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.getAttributes().gravity = Gravity.CENTER;

        // Only the width is changed, to 260dp in pixels; the height is left as the window
        // attributes already have it.
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = DisplayUtils.dpToPx(260);
        window.setAttributes(attrs);

        LinearLayout ll = (LinearLayout) window.findViewById(R.id.ll_parent);
        VersionCompat.setViewBackground(ll, ImageUtils.createRoundRectDrawable(0xffffffff, DisplayUtils.dpToPx(10)));


        int color = ColorUtils.getProbeLineColor();
        WheelView mHeightWv = (WheelView) view.findViewById(R.id.wv);
        // Values 0 through 300 inclusive; a minimum of 0 keeps item index and height equal, which
        // HeightPickerConfirmListener relies on.
        NumericWheelAdapter heightAdapater = new NumericWheelAdapter(0, 300);
        mHeightWv.setAdapter(heightAdapater);
        mHeightWv.setCyclic(true);
        mHeightWv.setLabel("cm");
        mHeightWv.setCurrentItem(0 + day);
        mHeightWv.setValueTextColor(color);


        TextView cancel = (TextView) window.findViewById(R.id.tv_cancel);
        int r = DisplayUtils.dpToPx(10);
        int strokeColor = ColorUtils.withAlpha(0xffafafaf, 0.5f);
        // Eight equal radii, one x and y pair for each of the four corners, all 10dp.
        VersionCompat.setViewBackground(cancel, ImageUtils.createRoundRectStateDrawable(0xffafafaf, strokeColor, new float[]{r, r, r, r, r, r, r, r}, android.R.attr.state_pressed));

        cancel.setOnClickListener(new HeightPickerCancelListener(this));

        TextView confirm = (TextView) window.findViewById(R.id.tv_ok);
        int color2 = ColorUtils.getProbeLineColor();
        int strokeColor2 = ColorUtils.withAlpha(color2, 0.5f);
        VersionCompat.setViewBackground(confirm, ImageUtils.createRoundRectStateDrawable(color2, strokeColor2, new float[]{r, r, r, r, r, r, r, r}, android.R.attr.state_pressed));

        confirm.setOnClickListener(new HeightPickerConfirmListener(this, callback, mHeightWv));

        cancel.setTextSize(highDpi ? 14 : 16);
        confirm.setTextSize(highDpi ? 14 : 16);
        // The wheel's textSize field is set directly in pixels converted from dp, while the
        // buttons' setTextSize values are in sp.
        mHeightWv.textSize = DisplayUtils.dpToPx(highDpi ? 13.5f : 15.5f);
    }

    /**
     * Any exception thrown by Dialog.show is caught and discarded without a log.
     */
    public void show() {
        try {
            if (dialog != null)
                dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * The dialog is dismissed only while it is showing, so a second call does nothing.
     */
    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
