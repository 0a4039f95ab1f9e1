/*
 * Dialog showing a single message, which starts as the progress_beforeupload string.
 * dismissOnUiThread and setMessageOnUiThread wrap their work in task objects built with this
 * dialog and hand them to MainThreadRunner.runOnMainThread; the package-visible fields let those
 * tasks reach its state. setProgress only stores the value.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.MainThreadRunner;
import com.obvetro.socialgram.utils.VersionCompat;

public class ProgressDialog {

    private Dialog dialog;
    int pending = 0;
    int progressValue;
    TextView messageView;

    Context context;
    public ProgressDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.MyDialog);
        // A tap outside does not close the dialog, but the back key still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_progress);
        window.setWindowAnimations(R.style.DialogWindowAnim);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        LinearLayout parent = (LinearLayout) window.findViewById(R.id.ll_parent);
        GradientDrawable parentDrawable = ImageUtils.createRoundRectDrawable(Color.WHITE, (float) DisplayUtils.dpToPx(10f));
        VersionCompat.setViewBackground(parent, parentDrawable);

        messageView = (TextView) window.findViewById(R.id.tv_message);
        messageView.setText(R.string.progress_beforeupload);

        boolean isHighDpi = DisplayUtils.isHighDpi();
        messageView.setTextSize(isHighDpi ? 13 : 15);
    }

    public void dismissOnUiThread() {
        MainThreadRunner.getInstance().runOnMainThread(new ProgressTickTask(this));
    }

    public void setMessageOnUiThread(String message) {
        MainThreadRunner.getInstance().runOnMainThread(new SetProgressTextTask(this, message));
    }

    /**
     * Only stores the value; nothing in this class displays it.
     */
    public void setProgress(int progress) {
        this.progressValue = progress;
    }

    /**
     * A failing show only prints its stack trace.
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
}
