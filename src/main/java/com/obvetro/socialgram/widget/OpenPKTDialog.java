/*
 * Builds a dialog sized from the screen width, holding a background image, a round open button and
 * a close button. The close and confirm listeners are built with this dialog, and the OpenListener
 * given to setListener sits in a package-visible field, so those listeners can reach it from this
 * package. show() and dismiss() catch and print any exception.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

public class OpenPKTDialog {
    private Dialog dialog;


    /**
     * Stays null until setListener is called.
     */
    OpenListener listener;

    public void setListener(OpenListener listener) {
        this.listener = listener;
    }

    public OpenPKTDialog(Context context) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_openpkt);
        window.setWindowAnimations(R.style.DialogWindowAnim);
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // The width leaves 120dp of the screen unused, and the image keeps a 778:1030 aspect ratio
        // (a width of 778px gives 1030px). The window is 60dp taller than the image.
        int width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(120f);
        int imageHeight = (int) (width / 778f * 1030);
        int height = DisplayUtils.dpToPx(60f) + imageHeight;

        layoutParams.width = width;
        layoutParams.height = height;
        window.setAttributes(layoutParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        ImageView btnClose = (ImageView) window.findViewById(R.id.iv_close);
        Drawable closeDrawable = ImageUtils.createImageStateDrawable(
                Color.WHITE, 0x00ffffff,
                R.drawable.warning_close, R.drawable.warning_close, android.R.attr.state_pressed
        );
        btnClose.setImageDrawable(closeDrawable);
        // The close button gets a 1dp white circular outline behind its icon.
        VersionCompat.setViewBackground(btnClose, ImageUtils.createCircleStrokeDrawable(Color.WHITE, DisplayUtils.dpToPx(1f)));
        btnClose.setOnClickListener(new OpenPktCloseListener(this));

        ImageView btnOpen = (ImageView) window.findViewById(R.id.iv_open);
        btnOpen.setOnClickListener(new OpenPktConfirmListener(this));
        RelativeLayout.LayoutParams btnOpenLp = (RelativeLayout.LayoutParams) btnOpen.getLayoutParams();
        // The open button is square, 52% of the dialog width (a width of 600 gives 312), and sits
        // 10% of the image height from its top.
        btnOpenLp.width = (int) (width * 0.52);
        btnOpenLp.height = btnOpenLp.width;
        btnOpenLp.topMargin = (int) (imageHeight * 0.1);

        ImageView ivBg = (ImageView) window.findViewById(R.id.iv_bg);
        // These layout params are changed in place before the dialog is shown, so they take effect
        // on its first layout.
        ViewGroup.LayoutParams bgLp = ivBg.getLayoutParams();
        bgLp.width = width;
        bgLp.height = imageHeight;
    }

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

    public interface OpenListener {
        void onOpen();
    }
}
