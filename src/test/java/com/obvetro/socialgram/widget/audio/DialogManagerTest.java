/*
 * Runs with a plain Application rather than the app's own, opens a bare Activity, then drives the
 * recorder dialog through showing, recording, a level update, a countdown and the too-short state
 * in that order, checking after each step the hint text or level picture against the app's string
 * and drawable resources.
 */
package com.obvetro.socialgram.widget.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.socialgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The voice recorder's hint dialog (chat voice messages) through the resources aapt builds: its
 * layout, style, strings and the level drawables it finds by name in the app's package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogManagerTest {

	@Test
	public void recordingDialogShowsHintsAndLevels() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogManager manager = new DialogManager(activity);
		manager.show();
		manager.showRecording();
		manager.updateVoiceLevel(7);

		// Robolectric records the last dialog shown, which here is the one show() opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView hint = dialog.findViewById(R.id.tv_hint);
		ImageView level = dialog.findViewById(R.id.iv_voice);
		assertEquals(activity.getString(R.string.widget_recdialog_upcancel), hint.getText().toString());
		// Level 7 must resolve to the drawable with that number in its name; the image is checked
		// by the resource id it was created from.
		assertEquals(R.drawable.widget_recdialog_v7, shadowOf(level.getDrawable()).getCreatedFromResId());

		// The countdown and too-short states reuse the same hint view, so each check reads the
		// text left by the call just before it.
		manager.updateCountdown(3);
		assertEquals(activity.getString(R.string.widget_recdialog_countdown, 3), hint.getText().toString());
		manager.showTooShort();
		assertEquals(activity.getString(R.string.widget_recdialog_tooshort), hint.getText().toString());
	}
}
