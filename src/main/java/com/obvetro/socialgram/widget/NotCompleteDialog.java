/*
 * Builds a checklist dialog that shows, for each of four conditions, whether it is met: first
 * video, above two, voice count, and profile progress against a threshold read from preferences.
 * The constructor does all the work from its arguments. It picks the title by npWitch, shows or
 * hides each condition's image, and labels the second button by clickStatus. The OK button only
 * closes the dialog. The second button runs the DialogActionListener given to setCallback and then
 * closes it.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.VersionCompat;

public class NotCompleteDialog {
    private Dialog dialog;
    /**
     * Package-private so NotCompleteCancelListener can read it; while null, the second button only
     * closes the dialog.
     */
    DialogActionListener callback;


    //voiceCount 语音条数
    //infoProgress 完善信息进度 0-1.0
    public NotCompleteDialog(Context context, int clickStatus, int npWitch, boolean firstVideo, boolean aboveTwo, int voiceCount, float infoProgress) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_notcomp);

        window.setWindowAnimations(R.style.DialogWindowAnim);

        WindowManager.LayoutParams attrs = window.getAttributes();
        // The dialog spans the screen width minus 40dp.
        attrs.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40);
        window.setAttributes(attrs);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);


        LinearLayout ll = (LinearLayout) window.findViewById(R.id.ll_parent);
        VersionCompat.setViewBackground(ll, ImageUtils.createRoundRectDrawable(0xffffffff, DisplayUtils.dpToPx(10)));


        TextView title = (TextView) window.findViewById(R.id.tv_title);
        // An npWitch outside 0 to 2 leaves whatever title text the layout holds.
        switch (npWitch) {
            case 0:
                // In case 0 the title depends on the stored KEY_BOL_RECEIVED_INFO flag; true gives
                // the same title as case 1.
                if (PrefManager.getInstance().getBoolean("KEY_BOL_RECEIVED_INFO"))
                    title.setText(context.getString(R.string.notcomp_title_chat));
                else
                    title.setText(context.getString(R.string.notcomp_title_red));
                break;
            case 1:
                title.setText(context.getString(R.string.notcomp_title_chat));
                break;
            case 2:
                title.setText(context.getString(R.string.notcomp_title_invite));
                break;
        }

        boolean highDpi = DisplayUtils.isHighDpi();
        TextView first = (TextView) window.findViewById(R.id.tv_firstVideo);
        ImageView firstImg = (ImageView) window.findViewById(R.id.iv_firstVideo);
        firstImg.setVisibility(firstVideo ? View.VISIBLE : View.GONE);
        TextView above = (TextView) window.findViewById(R.id.tv_aboveTwo);
        ImageView aboveImg = (ImageView) window.findViewById(R.id.iv_aboveTwo);
        aboveImg.setVisibility(aboveTwo ? View.VISIBLE : View.GONE);

        TextView voice = (TextView) window.findViewById(R.id.tv_voice);
        ImageView voiceImg = (ImageView) window.findViewById(R.id.iv_voice);
        // Any positive count shows the image; zero or a negative count hides it.
        voiceImg.setVisibility(voiceCount > 0 ? View.VISIBLE : View.GONE);

        TextView info = (TextView) window.findViewById(R.id.tv_complete);
        ImageView infoImg = (ImageView) window.findViewById(R.id.iv_complete);
        // The threshold uses the same 0 to 1.0 scale as infoProgress.
        float infoEnabledProgress = PrefManager.getInstance().getFloat("KEY_FLO_HINT_INFO");
        // Both values become whole percentages by truncation: 0.756 shows as 75.
        info.setText(context.getString(R.string.notcomp_info_complete, (int) (infoProgress * 100), (int) (infoEnabledProgress * 100)));
        // The comparison uses the raw floats, not the truncated percentages: progress 0.595
        // against threshold 0.599 shows 59 and 59 in the text but hides the image.
        infoImg.setVisibility(infoProgress >= infoEnabledProgress ? View.VISIBLE : View.GONE);


        TextView ok = (TextView) window.findViewById(R.id.tv_ok);
        ok.setOnClickListener(new NotCompleteOkListener(this));
        int color = ColorUtils.getProbeLineColor();
        int strokeColor = ColorUtils.withAlpha(color, 0.5f);
        float r = DisplayUtils.dpToPx(15);
        VersionCompat.setViewBackground(ok, ImageUtils.createRoundRectStateDrawable(color, strokeColor, new float[]{r, r, r, r, r, r, r, r}, android.R.attr.state_pressed));

        //clickStatus 返回 0；保存 1 ; 关闭 2
        TextView secBtn = (TextView) window.findViewById(R.id.tv_cancel);
        // A clickStatus outside 0 to 2 keeps the layout's own label.
        switch (clickStatus) {
            case 0:
                secBtn.setText(R.string.notcomp_back);
                break;
            case 1:
                secBtn.setText(R.string.notcomp_save);
                break;
            case 2:
                secBtn.setText(R.string.notcomp_close);
                break;
        }
        secBtn.setOnClickListener(new NotCompleteCancelListener(this));

        int strokeColor2 = ColorUtils.withAlpha(color, 0.5f);
        // The second button's two colors come from the OK color through withAlpha with factor 0.5,
        // applied once and then again to that result.
        VersionCompat.setViewBackground(secBtn, ImageUtils.createRoundRectStateDrawable(strokeColor2, ColorUtils.withAlpha(strokeColor2, 0.5f), new float[]{r, r, r, r, r, r, r, r}, android.R.attr.state_pressed));

        title.setTextSize(highDpi ? 14 : 17);
        ok.setTextSize(highDpi ? 14 : 17);
        secBtn.setTextSize(highDpi ? 14 : 17);
        first.setTextSize(highDpi ? 13 : 16);
        above.setTextSize(highDpi ? 13 : 16);
        voice.setTextSize(highDpi ? 13 : 16);
        info.setTextSize(highDpi ? 13 : 16);
    }

    public interface DialogActionListener {
        void onAction();
    }

    public void setCallback(DialogActionListener callback) {
        this.callback = callback;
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
