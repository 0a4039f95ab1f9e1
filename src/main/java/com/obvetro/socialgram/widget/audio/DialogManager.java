/*
 * Builds and updates the floating recording dialog. show inflates a new dialog and caches its
 * speaker icon, voice level icon and hint text. The other methods change those views only while
 * that dialog is showing, so calls made before show or after dismiss do nothing. dismiss drops the
 * reference, so each show creates a fresh dialog.
 */
package com.obvetro.socialgram.widget.audio;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.socialgram.R;

public class DialogManager {

    private Context context;
    private Dialog dialog;
    private ImageView speakerIcon;
    private ImageView voiceLevelIcon;
    private TextView hintText;

    public DialogManager(Context context) {
        this.context = context;
    }

    /**
     * Has to run before the update methods have any effect, since they all check the stored
     * dialog.
     */
    public void show() {
        dialog = new Dialog(context, R.style.AudioDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_recorder, null);
        dialog.setContentView(view);

        speakerIcon = (ImageView) view.findViewById(R.id.iv_speaker);
        voiceLevelIcon = (ImageView) view.findViewById(R.id.iv_voice);
        hintText = (TextView) view.findViewById(R.id.tv_hint);

        dialog.show();
    }

    public void showRecording() {
        if (dialog != null && dialog.isShowing()) {
            // Makes the voice level icon visible again after showWantToCancel or showTooShort hid
            // it, so updateVoiceLevel can draw once more.
            speakerIcon.setVisibility(View.VISIBLE);
            voiceLevelIcon.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);

            speakerIcon.setImageResource(R.drawable.widget_recdialog_recorder);
            hintText.setText(context.getString(R.string.widget_recdialog_upcancel));
        }
    }

    public void showWantToCancel() {
        if (dialog != null && dialog.isShowing()) {
            speakerIcon.setVisibility(View.VISIBLE);
            // Hiding the level icon also stops updateVoiceLevel, which checks that icon's
            // visibility.
            voiceLevelIcon.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);

            speakerIcon.setImageResource(R.drawable.widget_recdialog_cancel);
            hintText.setText(R.string.widget_recdialog_releasecancel);
        }
    }

    public void updateCountdown(int seconds) {
        if (dialog != null && dialog.isShowing()) {
            // Only the hint text changes; the icons keep whatever the last state set. The seconds
            // value fills the string's format argument.
            hintText.setText(context.getString(R.string.widget_recdialog_countdown, seconds));
        }
    }

    public void showTooShort() {
        if (dialog != null && dialog.isShowing()) {
            speakerIcon.setVisibility(View.VISIBLE);
            voiceLevelIcon.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);

            speakerIcon.setImageResource(R.drawable.widget_recdialog_tooshort);
            hintText.setText(R.string.widget_recdialog_tooshort);
        }
    }

    public void dismiss() {
        // The reference is cleared only when the dialog was showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void updateVoiceLevel(int level) {
        if (dialog != null && dialog.isShowing() && voiceLevelIcon.getVisibility() == View.VISIBLE) {
            // Looks up a drawable named widget_recdialog_v followed by the level, so with
            // getAmplitude(7) the names run from v1 to v7. getIdentifier returns 0 if no such
            // drawable exists.
            int resId = context.getResources().getIdentifier("widget_recdialog_v" + level, "drawable", context.getPackageName());
            voiceLevelIcon.setImageResource(resId);
        }
    }
}
