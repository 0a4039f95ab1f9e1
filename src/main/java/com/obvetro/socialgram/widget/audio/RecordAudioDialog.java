/*
 * Rounded dialog around a RecordButton, acting as that button's callback. A starting press hides
 * the cancel and complete icons, each tick shows the running time, and a finish stores the clip's
 * path and length and shows both icons. Complete marks the clip as kept and passes duration and
 * path to the finish listener, while cancel deletes the file. Every dismissal, including a tap
 * outside, goes through DialogDismissListener, which stops an unfinished recording and deletes the
 * clip unless completed is set.
 */
package com.obvetro.socialgram.widget.audio;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

import java.io.File;

public class RecordAudioDialog implements View.OnClickListener, RecordButton.RecordButtonCallBack {

    private Dialog dialog;
    /**
     * Package-visible so DialogDismissListener can stop and discard through it.
     */
    RecordButton recordButton;
    private TextView timeText;
    private ImageView cancelButton;
    private ImageView completeButton;

    /**
     * Set only in onFinish, so it stays null until a recording has finished.
     */
    private String audioPath;
    private float duration;

    /**
     * Cleared by each show and set by the complete click before dismissing, so the dismiss
     * listener keeps the file.
     */
    protected boolean completed = false;

    public interface OnAudioCompleteListener {
        void onComplete(float durationS, String path);
    }

    private OnAudioCompleteListener finishListener;

    public RecordAudioDialog(Context context) {
        dialog = new Dialog(context, R.style.MyDialog);
        // Back presses and outside taps both dismiss, which runs the dismiss listener and discards
        // a clip that was not kept.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogDismissListener(this));

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_record_audio);
        window.setWindowAnimations(R.style.DialogWindowAnim);

        WindowManager.LayoutParams params = window.getAttributes();
        // Screen width minus 72 dp, leaving 36 dp on each side.
        params.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(72.0F);
        window.setAttributes(params);

        RelativeLayout rootView = (RelativeLayout) window.findViewById(R.id.rl_parent);
        // White background with 18 dp rounded corners.
        Drawable background = ImageUtils.createRoundRectDrawable(Color.WHITE, DisplayUtils.dpToPx(18.0F));
        VersionCompat.setViewBackground(rootView, background);

        timeText = (TextView) window.findViewById(R.id.tv_time);
        timeText.setText("");
        recordButton = (RecordButton) window.findViewById(R.id.recordBtn);
        recordButton.setRecordCallBack(this);
        cancelButton = (ImageView) window.findViewById(R.id.iv_cancel);
        completeButton = (ImageView) window.findViewById(R.id.iv_complete);
        cancelButton.setVisibility(View.GONE);
        completeButton.setVisibility(View.GONE);

        cancelButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);

        // Smaller time text on high-density screens.
        timeText.setTextSize(DisplayUtils.isHighDpi() ? 15 : 18);
    }

    public void show() {
        try {
            if (dialog != null) {
                // Cleared so a clip kept in an earlier showing does not protect the next one from
                // deletion.
                completed = false;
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
            if (recordButton != null) {
                // Stops a recording still running; cancelRecording checks pressed, so it does
                // nothing if the dismiss listener already stopped it.
                recordButton.cancelRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onFinish(float seconds, String path) {
        audioPath = path;
        duration = seconds;

        cancelButton.setVisibility(View.VISIBLE);
        completeButton.setVisibility(View.VISIBLE);
        // Shows whole seconds only, e.g. 12.7 shows as "12s".
        timeText.setText((int) seconds + "s");
    }

    @Override
    public void onPressStart() {
        cancelButton.setVisibility(View.GONE);
        completeButton.setVisibility(View.GONE);
        timeText.setText("");
    }

    @Override
    public void onTick(float seconds) {
        // Fractions are dropped before formatting, e.g. 12.7 is formatted as 12.
        String formatted = DateUtils.formatDuration((int) seconds);
        timeText.setText(formatted);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                // The cancel icon becomes visible only in onFinish, so audioPath is set when this
                // runs.
                File file = new File(audioPath);
                if (file != null && file.exists()) {
                    file.delete();
                }
                dismiss();
                if (recordButton != null) {
                    // Also clears the recorder's stored path through deleteOutputFile.
                    recordButton.discardRecording();
                }
                break;
            case R.id.iv_complete:
                // Set before the listener and dismiss, so the dismiss listener treats the clip as
                // kept.
                completed = true;
                if (finishListener != null) {
                    finishListener.onComplete(duration, audioPath);
                }
                dismiss();
                break;
        }
    }

    public void setFinishListener(OnAudioCompleteListener listener) {
        finishListener = listener;
    }

}
