/*
 * Builds a hint dialog with a top image, two lines of text that setHints fills, and one button
 * that closes the dialog and then runs the DialogActionListener given to setCallback. The
 * constructor's type chooses window flags: 1 adds a translucent status bar on API 19 and later, 2
 * makes the window fullscreen, and any other value adds neither.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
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

public class TwoLineHintDialog {
    private TextView hintText1;
    private TextView hintText2;
    private Dialog dialog;
    /**
     * Package-private so TwoLineHintClickListener can read it; while null, the button only closes
     * the dialog.
     */
    DialogActionListener callback;

    //类型,默认0： 一般的，1:沉浸，2:全屏

    public interface DialogActionListener {
        void onAction();
    }

    public void setCallback(DialogActionListener callback) {
        this.callback = callback;
    }


    /**
     * The text views are looked up here, so setHints works at any point after construction.
     */
    public TwoLineHintDialog(Context context, int type) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_msg);
        window.setWindowAnimations(R.style.DialogWindowAnim);

        WindowManager.LayoutParams attrs = window.getAttributes();
        // The dialog spans the screen width minus 70dp, and the top image below copies this width.
        attrs.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(70);
        window.setAttributes(attrs);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Type 1 below API 19 reaches the else-if, which fails for 1, so no flag is added.
        if (type == 1 && android.os.Build.VERSION.SDK_INT >= 19)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 半透明状态栏
        else if (type == 2)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);         //无状态栏


        ImageView topImg = (ImageView)window.findViewById(R.id.iv_topBG);
        ViewGroup.LayoutParams parm = topImg.getLayoutParams();
            parm.width =  attrs.width;
            // Example: a width of 900px gives 900 / 750 * 183 = 219.6, truncated to 219.
            parm.height = (int) (attrs.width / 750f * 183) ;  // 顶图宽高比 750:183
        topImg.setLayoutParams(parm);

        LinearLayout ll = (LinearLayout) window.findViewById(R.id.ll_content);
        // The 40 radii are passed as given, not converted from dp like the other radii in these
        // dialogs.
        VersionCompat.setViewBackground(ll, ImageUtils.createRoundedColorDrawable(0xffffffff, new float[]{0, 0, 0, 0, 40, 40, 40, 40}));//上部两个角不设圆角

        hintText1 = (TextView) window.findViewById(R.id.tv_hint1);
        hintText2 = (TextView) window.findViewById(R.id.tv_hint2);
        TextView iknowBtn = (TextView)window.findViewById(R.id.tv_iknow);
        int color = ColorUtils.getProbeLineColor();
        int strokeColor = ColorUtils.withAlpha(color, 0.5f);
        float r = DisplayUtils.dpToPx(8);
        VersionCompat.setViewBackground(iknowBtn, ImageUtils.createRoundRectStateDrawable(color, strokeColor, new float[]{r}, android.R.attr.state_pressed));

        iknowBtn.setOnClickListener(new TwoLineHintClickListener(this));
        boolean highDpi = DisplayUtils.isHighDpi();

        hintText1.setTextSize(highDpi ? 14 : 16);
        hintText2.setTextSize(highDpi ? 12 : 14);
        iknowBtn.setTextSize(highDpi ? 14 : 16);
    }

    /**
     * Either text may be replaced again while the dialog is showing, because the same TextViews
     * are updated in place.
     */
    public void setHints(String text1, String text2) {
        hintText1.setText(text1);
        hintText2.setText(text2);
    }

    public void show() {
        try {
            if (dialog != null)
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
