package com.obvetro.socialgram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvetro.socialgram.AppHost;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 48–53: the settings screens, web pages and ads, and opening the app from a push or link. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/** A user who signed up, from the launcher to the main tabs, the "me" tab and its settings. */
	private static SettingActivity settings(AppHost host, String number) {
		host.register(number, "secret1", "Mei", 2);
		host.launch();
		NeonActivity main = (NeonActivity) host.follow(10000);
		// Robolectric's TabHost keeps the tab views out of the TabWidget, so the tab is switched as its tap does
		main.switchTab("tab5", null);
		host.runUntil(() -> main.findViewById(R.id.rl_set) != null, 3000);
		main.findViewById(R.id.rl_set).performClick();
		return (SettingActivity) host.follow(3000);
	}

	/** Taps a row of the settings list and opens the screen it asks for. */
	private static Activity row(AppHost host, SettingActivity settings, int position) {
		RecyclerView list = settings.findViewById(R.id.rcv);
		host.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		return host.follow(3000);
	}

	/** The text of the app's last warning toast. */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
	}

	private static boolean dialogGone(Dialog dialog) {
		return dialog == null || !dialog.isShowing();
	}

	@Test
	public void job48PrivacyForbidsStrangerChat() throws Exception {
		AppHost host = AppHost.start();
		SafetyActivity safety = (SafetyActivity) row(host, settings(host, "13822000001"), 0);
		host.runUntil(() -> dialogGone(ShadowDialog.getLatestDialog()), 5000);
		safety.findViewById(R.id.ctb_chat).performClick();
		safety.findViewById(R.id.tv_finish).performClick();
		assertTrue(host.runUntil(safety::isFinishing, 5000));
		assertEquals(safety.getString(R.string.safety_privacy_suc), toast());
		JSONObject privacy = new JSONObject(ConnectUtil.getInstance().getPrivacy()).getJSONObject("data");
		assertEquals(1, privacy.getInt("forbidStrangeLetter"));
		assertEquals(0, privacy.getInt("forbidStrangeComment"));
	}
}
