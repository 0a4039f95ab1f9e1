/*
 * Drives the app end to end under Robolectric and checks its effects on screens, toasts,
 * notifications, preferences and the server's stored data. Each test starts an AppHost, registers
 * a user, launches the app and follows each activity it opens with host.follow or host.next. The
 * helpers user, settings and row lead from the launcher through the main tabs and the "me" tab to
 * a numbered settings row; openLink sends a browsable link the way a browser would. Tests that
 * change server parameters or the advertised version reset them in finally blocks, and
 * AppHost.reset runs after every test.
 */
package com.obvetro.socialgram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obvetro.socialgram.AppHost;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.receiver.XiaomiReceiver;
import com.obvetro.socialgram.standin.Backend;
import com.obvetro.socialgram.standin.StandInServers;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.PrefManager;
import com.tencent.android.tpush.XGPushManager;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screens, web pages and ads, and opening the app from a push or link. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@After
	public void tearDown() {
		// JUnit runs @After methods after failed tests too, so the reset also happens when an
		// assertion throws.
		AppHost.reset();
	}

	/** A user who signed up on this phone before and let the app use its location. */
	private static long user(AppHost host, String number) {
		// The location permission is granted before registering. The returned id is the server's
		// user id, which later tests compare with a profile's fid extra.
		AppHost.allowLocation();
		return host.register(number, "secret1", "Mei", 2);
	}

	/** A user who signed up, from the launcher to the main tabs, the "me" tab and its settings. */
	private static SettingActivity settings(AppHost host, String number) {
		user(host, number);
		host.launch();
		// The launcher hands over to NeonActivity on its own, so the wait here is long.
		NeonActivity main = (NeonActivity) host.follow(15000);
		AppHost.tapTab(main, 4);
		// The tab's layout appears some time after tapTab. The wait is not asserted, so a timeout
		// shows up as a NullPointerException on the next line.
		host.runUntil(() -> main.findViewById(R.id.rl_set) != null, 6000);
		main.findViewById(R.id.rl_set).performClick();
		return (SettingActivity) host.follow(3000);
	}

	/** Taps a row of the settings list and opens the screen it asks for. */
	private static Activity row(AppHost host, SettingActivity settings, int position) {
		// The rows at these positions are opened by the tests: 0 privacy (SafetyActivity), 1 push,
		// 2 cache, 3 help, 4 about.
		RecyclerView list = settings.findViewById(R.id.rcv);
		// findViewHolderForAdapterPosition returns null until the list has laid out that row, so
		// the click waits for it.
		host.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 6000);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		return host.follow(3000);
	}

	private static boolean dialogGone(Dialog dialog) {
		// A null latest dialog counts as gone, because no dialog may have been shown at all.
		return dialog == null || !dialog.isShowing();
	}

	@Test
	public void privacyForbidsStrangerChat() throws Exception {
		AppHost host = AppHost.start();
		SafetyActivity safety = (SafetyActivity) row(host, settings(host, "13822000001"), 0);
		// The screen's loading dialog must close first; toggling earlier would act on switches
		// that have not yet been filled from the server.
		host.runUntil(() -> dialogGone(ShadowDialog.getLatestDialog()), 10000);
		safety.findViewById(R.id.ctb_chat).performClick();
		safety.findViewById(R.id.tv_finish).performClick();
		assertTrue(host.runUntil(safety::isFinishing, 10000));
		assertEquals(safety.getString(R.string.safety_privacy_suc), AppHost.toast());
		JSONObject privacy = new JSONObject(ConnectUtil.getInstance().getPrivacy()).getJSONObject("data");
		// Only the chat switch was flipped, so only forbidStrangeLetter changes and
		// forbidStrangeComment stays 0.
		assertEquals(1, privacy.getInt("forbidStrangeLetter"));
		assertEquals(0, privacy.getInt("forbidStrangeComment"));
	}

	@Test
	public void pushMasterToggleTurnsAllOff() throws Exception {
		AppHost host = AppHost.start();
		PushActivity push = (PushActivity) row(host, settings(host, "13822000002"), 1);
		host.runUntil(() -> dialogGone(ShadowDialog.getLatestDialog()), 10000);
		push.findViewById(R.id.ctb_closeAll).performClick();
		push.findViewById(R.id.tv_finish).performClick();
		assertTrue(host.runUntil(push::isFinishing, 10000));
		assertEquals(push.getString(R.string.safety_privacy_suc), AppHost.toast());
		JSONObject data = new JSONObject(ConnectUtil.getInstance().getPushSetting()).getJSONObject("data");
		// This compares the JSON text, so the key order and the count of four keys matter as well
		// as the zero values.
		assertEquals("{\"notifyWhenSomeoneLikeMe\":0,\"notifyWhenSomeoneSentMsgToMe\":0,"
				+ "\"notifyWhenSomeoneGrantToMe\":0,\"notifyWhenSomeoneMentionMe\":0}", data.toString());
	}

	@Test
	public void clearsChatHistory() {
		AppHost host = AppHost.start();
		SettingActivity settings = settings(host, "13822000003");
		// the welcome message the IM server sends a new user is the chat history
		DBAdapter db = new DBAdapter(settings);
		// The chat history appears only after the IM server's welcome message has been stored, so
		// a conversation must exist before clearing it.
		assertTrue(host.runUntil(() -> !db.getConversations().isEmpty(), 10000));
		CacheActivity cache = (CacheActivity) row(host, settings, 2);
		host.runUntil(() -> dialogGone(ShadowDialog.getLatestDialog()), 10000);
		// The third text on the cache screen is the size label, which the test expects to end in a
		// byte unit.
		assertTrue(AppHost.texts(cache).toString(), AppHost.texts(cache).get(2).endsWith("B"));
		cache.findViewById(R.id.btn_clearCache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(host.runUntil(cache::isFinishing, 10000));
		assertEquals(cache.getString(R.string.customtoast_del_cache_suc), AppHost.toast());
		assertTrue(db.getConversations().isEmpty());
	}

	@Test
	public void helpAndAgreementPagesComeFromTheWebHost() {
		AppHost host = AppHost.start();
		SettingActivity settings = settings(host, "13822000004");
		String web = host.settings.get("helpdomain");
		HelpActivity help = (HelpActivity) row(host, settings, 3);
		// Help and agreement URLs are built from the helpdomain setting plus a fixed path.
		assertEquals(web + "h5/home.html", shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl());
		assertEquals(help.getString(R.string.setting_help), AppHost.texts(help).get(0));
		AboutActivity about = (AboutActivity) row(host, settings, 4);
		about.findViewById(R.id.tv_agreement).performClick();
		HelpActivity agreement = (HelpActivity) host.next();
		assertEquals(web + "eula_zh.html", shadowOf((WebView) agreement.findViewById(R.id.wv_help)).getLastLoadedUrl());
		about.findViewById(R.id.tv_qq_counseling).performClick();
		// Tapping the counseling link with no QQ app installed leaves a toast instead of opening
		// anything.
		assertEquals(about.getString(R.string.otherutil_notinstall, "QQ"), AppHost.toast());
	}

	@Test
	public void updateFromAboutDownloadsTheApk() {
		AppHost host = AppHost.start();
		AboutActivity about = (AboutActivity) row(host, settings(host, "13822000005"), 4);
		// the main screen's own check on this start ends first: a tap during it is answered by it
		assertTrue(host.runUntil(() -> PrefManager.getInstance().getBoolean("KEY_BOL_HASCHECKUPDATE"), 10000));
		about.findViewById(R.id.tv_version).performClick();
		// The toast is awaited together with the flag, because the answer arrives after the check
		// completes.
		assertTrue(host.runUntil(() -> PrefManager.getInstance().getBoolean("KEY_BOL_HASCHECKUPDATE") && AppHost.toast() != null, 10000));
		assertEquals(about.getString(R.string.customtoast_already_new_version), AppHost.toast());
		// The server now advertises version 9.0. The finally block clears it so later tests see no
		// newer version.
		StandInServers.backend().setLatestVersion("9.0", "app/socialgram.apk", "Faster chats", false);
		try {
			about.findViewById(R.id.tv_version).performClick();
			assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
			Dialog dialog = ShadowDialog.getLatestDialog();
			List<String> texts = AppHost.texts(dialog.getWindow().getDecorView());
			assertTrue(texts.toString(), texts.contains("Faster chats"));
			dialog.findViewById(R.id.btn_ok).performClick();
			// The download is expected as "socialgram" plus the version plus ".apk" in the media
			// cache folder.
			File apk = FileUtil.getCacheFile("media", "socialgram9.0.apk", "", false);
			assertTrue(host.runUntil(() -> apk.length() > 0, 10000));
			NotificationManager notifications = about.getSystemService(NotificationManager.class);
			// Exactly one notification is expected while the download runs.
			assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		} finally {
			StandInServers.backend().setLatestVersion(null, null, null, false);
		}
	}

	@Test
	public void splashAdOpensItsPageToShare() {
		AppHost host = AppHost.start();
		user(host, "13822000006");
		LaunchActivity launch = host.launch();
		View ad = launch.findViewById(R.id.iv_ad);
		// The ad image gets its click listener only after the ad has loaded, so the test polls for
		// the listener.
		assertTrue(host.runUntil(ad::hasOnClickListeners, 10000));
		ad.performClick();
		ThirdPartyActivity page = (ThirdPartyActivity) host.next();
		WebView web = page.findViewById(R.id.wv_third_party);
		assertEquals(host.settings.get("usResdomain") + "ad/1.html", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.rl_share).performClick();
		assertTrue(host.runUntil(() -> shadowOf(host.app).getLatestPopupWindow() != null, 20000));
		PopupWindow share = shadowOf(host.app).getLatestPopupWindow();
		assertTrue(share.isShowing());
	}

	@Test
	public void xiaomiPushTapOpensWhoLikesMe() {
		AppHost host = AppHost.start();
		user(host, "13822000007");
		MiPushMessage message = new MiPushMessage();
		// In this test, type 3 leads to LikeMeActivity; the id identifies the push.
		message.setContent("{\"id\":\"mi-7\",\"type\":3}");
		host.app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(host.app.getPackageName())
				.putExtra("type", "clicked").putExtra("message", message));
		assertEquals(LaunchActivity.class, host.follow(3000).getClass());
		assertEquals(NeonActivity.class, host.follow(15000).getClass());
		assertEquals(LikeMeActivity.class, host.follow(5000).getClass());
		// Once the push has been handled, the "mipush" preference is cleared to an empty string.
		assertEquals("", PrefManager.getInstance().getString("mipush"));
	}

	/** A web page's link to the app, as the browser opens it. */
	private static Activity openLink(AppHost host, String scheme, String param) {
		// The param is URL-encoded so its JSON survives as one query value.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://open?param=" + Uri.encode(param)))
				.addCategory(Intent.CATEGORY_BROWSABLE).setPackage(host.app.getPackageName());
		ResolveInfo target = host.app.getPackageManager().resolveActivity(link, 0);
		// Resolving through the package manager checks that the manifest routes this scheme to
		// LaunchActivity. setClassName then makes the intent explicit for host.open.
		assertEquals(LaunchActivity.class.getName(), target.activityInfo.name);
		link.setClassName(host.app, target.activityInfo.name);
		host.open(link);
		return host.follow(15000);
	}

	@Test
	public void linkToAProfileAsksAGuestToLogInFirst() {
		AppHost host = AppHost.start();
		// No user is registered, so the link ends on the welcome screen.
		Activity welcome = openLink(host, "jianseapp", "{\"type\":1,\"userId\":5}");
		assertEquals(WelcomeActivity.class, welcome.getClass());
		assertEquals(welcome.getString(R.string.customtoast_see_user), AppHost.toast());
		// The link's data is kept in KEY_STR_URL_DATA for after login.
		assertEquals("{\"type\":1,\"userId\":5}", PrefManager.getInstance().getString("KEY_STR_URL_DATA"));
	}

	@Test
	public void linkOpensTheProfileForAUser() {
		AppHost host = AppHost.start();
		long friend = host.register("13822000008", "secret2", "Lin", 1);
		user(host, "13822000009");
		// Here a user is logged in, so the link passes through NeonActivity and on to the friend's
		// profile. The stored link data is cleared afterwards.
		assertEquals(NeonActivity.class, openLink(host, "jianseapp", "{\"type\":1,\"userId\":" + friend + "}").getClass());
		Activity profile = host.follow(5000);
		assertEquals(OtherInfoActivity.class, profile.getClass());
		assertEquals(friend, profile.getIntent().getLongExtra("fid", -1));
		assertEquals("", PrefManager.getInstance().getString("KEY_STR_URL_DATA"));
	}

	@Test
	public void xgAndHuaweiPushesReachTheirScreensOncePerId() throws Exception {
		AppHost host = AppHost.start();
		user(host, "13822000010");
		// the sign-up screens register the user with XG push, which sets its notification callback
		MyApplication.getInstance().initXgPush();
		// the user has left the app when the pushes arrive
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				host.app.getPackageName(), android.os.Process.myPid(), null);
		// The process is reported as cached, that is in the background, so a push arrives as a
		// notification instead of being shown inside the app.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(host.app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(process));
		String custom = new JSONObject().put("param", "{\"id\":\"xg-10\",\"type\":6}").toString();
		XGPushManager.deliver(host.app, "Visitors", "Someone looked at you", custom);
		// The same push id is delivered twice, and the assertion below expects only one
		// notification.
		XGPushManager.deliver(host.app, "Visitors", "Someone looked at you", custom);
		NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		// The notification's PendingIntent is opened as the system would open it on a tap.
		host.open(shadowOf(shown.contentIntent).getSavedIntent());
		assertEquals(NeonActivity.class, host.follow(15000).getClass());
		assertEquals(InOutActivity.class, host.follow(5000).getClass());

		// HMS reports the tap to its receiver and opens the app through the push's link
		String push = "{\"id\":\"hw-10\",\"type\":3}";
		Bundle opened = new Bundle();
		opened.putString("event", "NOTIFICATION_OPENED");
		// The receiver reads pushMsg as a JSON array whose first object holds the param string.
		opened.putString("pushMsg", "[" + new JSONObject().put("param", push) + "]");
		host.app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(host.app.getPackageName())
				.putExtras(opened));
		// The receiver stores the payload under "mipush" and marks it received. The link with the
		// huawei scheme then carries the same payload to LikeMeActivity.
		assertTrue(host.runUntil(() -> PrefManager.getInstance().getString("mipush").equals(push), 6000));
		assertTrue(XiaomiReceiver.isPushReceived(push));
		assertEquals(NeonActivity.class, openLink(host, "huawei", push).getClass());
		assertEquals(LikeMeActivity.class, host.follow(5000).getClass());
	}

	@Test
	public void announcementShowsItsPictureAndOpensItsPage() {
		AppHost host = AppHost.start();
		Backend server = StandInServers.backend();
		// The three announcement parameters make the main screen show a notice dialog. The finally
		// block clears them for other tests.
		server.setParam("USER_ANNOUNCEMENT_TITLE", "Gift week: double gold beans");
		server.setParam("USER_ANNOUNCEMENT_IMAGE_URL", "ad/4.png");
		server.setParam("USER_ANNOUNCEMENT_URL", "ad/4.html");
		try {
			user(host, "13822000011");
			host.launch();
			host.follow(15000);
			assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
			Dialog notice = ShadowDialog.getLatestDialog();
			ImageView picture = notice.findViewById(R.id.iv_add);
			// The picture loads asynchronously; a BitmapDrawable means it has arrived.
			assertTrue(host.runUntil(() -> picture.getDrawable() instanceof BitmapDrawable, 10000));
			notice.findViewById(R.id.btn_ok).performClick();
			ThirdPartyActivity page = (ThirdPartyActivity) host.next();
			assertEquals(host.settings.get("usResdomain") + "ad/4.html",
					shadowOf((WebView) page.findViewById(R.id.wv_third_party)).getLastLoadedUrl());
		} finally {
			server.setParam("USER_ANNOUNCEMENT_TITLE", null);
			server.setParam("USER_ANNOUNCEMENT_IMAGE_URL", null);
			server.setParam("USER_ANNOUNCEMENT_URL", null);
		}
	}

	@Test
	public void privacyAndPushCloseAtOnceWhenNothingChanged() {
		AppHost host = AppHost.start();
		SettingActivity settings = settings(host, "13822000012");
		SafetyActivity safety = (SafetyActivity) row(host, settings, 0);
		// This is the loading dialog. If it is still the latest dialog after leaving, no save
		// prompt was opened.
		Dialog loading = ShadowDialog.getLatestDialog();
		host.runUntil(() -> dialogGone(loading), 10000);
		safety.findViewById(R.id.tv_finish).performClick();
		// Nothing changed, so tv_finish closes the screen at once without a request or a dialog.
		assertTrue(safety.isFinishing());
		PushActivity push = (PushActivity) row(host, settings, 1);
		Dialog loading2 = ShadowDialog.getLatestDialog();
		host.runUntil(() -> dialogGone(loading2), 10000);
		push.onBackPressed();
		assertTrue(push.isFinishing());
		assertEquals(loading2, ShadowDialog.getLatestDialog());
	}

	@Test
	public void pushShowsOffSwitchesCheckedAndAsksBeforeDiscardingAChange() throws Exception {
		AppHost host = AppHost.start();
		SettingActivity settings = settings(host, "13822000013");
		// Before the screen opens, the server holds "like" at 0 and the other three at 1. A
		// checked switch marks a notification that is off.
		ConnectUtil.getInstance().updatePushSetting(0, 1, 1, 1);
		PushActivity push = (PushActivity) row(host, settings, 1);
		host.runUntil(() -> dialogGone(ShadowDialog.getLatestDialog()), 10000);
		assertTrue(push.likeToggle.isChecked());
		assertFalse(push.chatToggle.isChecked() || push.giftToggle.isChecked() || push.atToggle.isChecked());
		push.chatToggle.performClick();
		push.findViewById(R.id.rl_back).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(ask.getWindow().getDecorView()).contains(push.getString(R.string.warning_save_edit_info)));
		// btn_cancel discards the change, so the server keeps notifyWhenSomeoneSentMsgToMe at 1.
		ask.findViewById(R.id.btn_cancel).performClick();
		assertTrue(push.isFinishing());
		JSONObject data = new JSONObject(ConnectUtil.getInstance().getPushSetting()).getJSONObject("data");
		assertEquals(1, data.getInt("notifyWhenSomeoneSentMsgToMe"));
	}

	@Test
	public void cacheButtonDeletesCachedMedia() throws Exception {
		AppHost host = AppHost.start();
		SettingActivity settings = settings(host, "13822000014");
		File clip = FileUtil.getCacheFile("media", "clip", "mp4", false);
		// 2048 bytes of media are written so that the cache screen has a size to show.
		Files.write(clip.toPath(), new byte[2048]);
		CacheActivity cache = (CacheActivity) row(host, settings, 2);
		host.runUntil(() -> dialogGone(ShadowDialog.getLatestDialog()), 10000);
		assertTrue(AppHost.texts(cache).toString(), AppHost.texts(cache).get(2).contains("2"));
		cache.findViewById(R.id.btn_clearCache).performClick();
		// The test expects btn_cancel on this confirm dialog to finish with the success toast and
		// the clip deleted.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(host.runUntil(cache::isFinishing, 10000));
		assertEquals(cache.getString(R.string.customtoast_del_cache_suc), AppHost.toast());
		assertFalse(clip.exists());
	}

	@Test
	public void updateLaterIsNotOfferedAgainForThatVersion() {
		AppHost host = AppHost.start();
		AboutActivity about = (AboutActivity) row(host, settings(host, "13822000015"), 4);
		assertTrue(host.runUntil(() -> PrefManager.getInstance().getBoolean("KEY_BOL_HASCHECKUPDATE"), 10000));
		StandInServers.backend().setLatestVersion("9.1", "app/socialgram.apk", "Faster chats", false);
		try {
			about.findViewById(R.id.tv_version).performClick();
			assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
			Dialog offer = ShadowDialog.getLatestDialog();
			offer.findViewById(R.id.btn_cancel).performClick();
			// Declining the offer stores the offered version under notUpdateVersion.
			assertEquals("9.1", PrefManager.getInstance().getString("notUpdateVersion"));
			// the next start checks again, as the main screen does on every start
			host.launch();
			host.follow(15000);
			assertTrue(host.runUntil(() -> PrefManager.getInstance().getBoolean("KEY_BOL_HASCHECKUPDATE"), 10000));
			host.runUntil(() -> false, 500); // an offer would be broadcast right after the check
			// The offer dialog is still the latest dialog, so the restarted check did not offer
			// 9.1 again.
			assertEquals(offer, ShadowDialog.getLatestDialog());
		} finally {
			StandInServers.backend().setLatestVersion(null, null, null, false);
		}
	}
}
