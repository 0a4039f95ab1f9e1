package com.obvetro.socialgram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvetro.socialgram.AppHost;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.IFLogin;
import com.obvetro.socialgram.model.MediaInfo;
import com.obvetro.socialgram.standin.StandInServers;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.CryptoUtil;
import com.obvetro.socialgram.utils.PrefManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** Account and login, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private static final String PASSWORD = "pass1234";

	/** The user allows the location the main tabs ask for. */
	@Before
	public void allowLocation() {
		AppHost.allowLocation();
	}

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/** A new install signs up with number, SMS code, avatar, birthday, nick and password. */
	@Test
	public void registerWithNumberAndCode() throws Exception {
		AppHost host = AppHost.start();
		host.launch();
		Activity welcome = host.follow(10000);
		welcome.findViewById(R.id.tv_open).performClick();
		IPNumActivity number = (IPNumActivity) host.follow(5000);
		EditText numberInput = number.findViewById(R.id.et_number);
		numberInput.setText("1381600001");
		number.findViewById(R.id.tv_next).performClick();
		assertEquals(number.getString(R.string.ipnum_wrong_format_telnum), AppHost.toast());
		numberInput.setText("13816000011");
		IPCodeActivity code = (IPCodeActivity) host.follow(10000);
		assertNotNull(code);
		// After the countdown a call is offered; declining it keeps the code already sent valid.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		code.findViewById(R.id.tv_sendVoice).performClick();
		dialogButton(host, R.id.btn_cancel).performClick();
		((EditText) code.findViewById(R.id.et_check)).setText(smsCode("13816000011"));
		UserInfoActivity info = (UserInfoActivity) host.follow(10000);
		assertNotNull(info);
		info.findViewById(R.id.btn_enter).performClick();
		assertEquals(info.getString(R.string.userinfo_portrait_empty), AppHost.toast());
		avatar(host, info);
		info.findViewById(R.id.btn_enter).performClick();
		assertEquals(info.getString(R.string.userinfo_birthday_empty), AppHost.toast());
		info.findViewById(R.id.rl_age).performClick();
		dialogButton(host, R.id.tv_ok).performClick();
		((EditText) info.findViewById(R.id.et_nick)).setText("Mei");
		info.findViewById(R.id.btn_enter).performClick();
		assertEquals(info.getString(R.string.userinfo_psw_empty), AppHost.toast());
		((EditText) info.findViewById(R.id.et_psw)).setText("pass1234");
		info.findViewById(R.id.btn_enter).performClick();
		Activity main = host.follow(15000);
		assertNotNull(main);
		assertEquals(NeonActivity.class, main.getClass());
		assertTrue(PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN"));
		// The server holds the new user with the nick and the avatar uploaded.
		JSONObject account = new JSONObject(ConnectUtil.getInstance().getAccount()).getJSONObject("data");
		assertEquals("Mei", account.getString("nickname"));
		assertTrue(account.getString("imageUrl").endsWith(".jpg"));
	}

	/** A user who signed up before logs in again on the number screen with the password. */
	@Test
	public void logInWithPassword() {
		AppHost host = AppHost.start();
		long userId = host.register("13816000021", PASSWORD, "Lin", 1);
		PrefManager.getInstance().setBoolean("KEY_BOL_HASLOGIN", false);
		host.launch();
		IPNumActivity number = (IPNumActivity) host.follow(10000);
		((EditText) number.findViewById(R.id.et_number)).setText("13816000021");
		IPPSWActivity password = (IPPSWActivity) host.follow(10000);
		password.findViewById(R.id.tv_next).performClick();
		assertEquals(password.getString(R.string.ippsw_hint), AppHost.toast());
		((EditText) password.findViewById(R.id.et_psw)).setText(PASSWORD);
		password.findViewById(R.id.tv_next).performClick();
		Activity main = host.follow(10000);
		assertEquals(NeonActivity.class, main.getClass());
		assertTrue(PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN"));
		assertEquals(userId, PrefManager.getInstance().getLong("userId"));
	}

	/**
	 * Log in with an SMS code from the password screen's left link. The link shows only
	 * when the setting KEY_INT_PSW_CHECK names the password screen (5); its default is 3 and
	 * nothing in the app sets it, so the test sets it as a settings push would.
	 */
	@Test
	public void logInWithSmsCode() {
		AppHost host = AppHost.start();
		long userId = host.register("13816000031", PASSWORD, "Lin", 1);
		PrefManager.getInstance().setInt("KEY_INT_PSW_CHECK", 5);
		FindPSWActivity login = logOut(host, mainScreen(host));
		login.findViewById(R.id.tv_left).performClick();
		FindPSWActivity code = (FindPSWActivity) host.follow(5000);
		assertEquals(code.getString(R.string.findpsw_title_login), ((TextView) code.findViewById(R.id.tv_title)).getText());
		code.findViewById(R.id.btn_right).performClick();
		assertEquals(code.getString(R.string.customtoast_input_checkcode), AppHost.toast());
		String sms = requestCode(host, code, "13816000031");
		// The code arrives a while later; four digits submit it by themselves.
		host.runUntil(() -> false, 1000);
		((EditText) code.findViewById(R.id.et_check)).setText(sms);
		Activity main = host.follow(10000);
		assertEquals(NeonActivity.class, main.getClass());
		assertTrue(PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN"));
		assertEquals(userId, PrefManager.getInstance().getLong("userId"));
	}

	/**
	 * Sign up on the alternate screen (number, code, password, then the profile). It is
	 * reached as written: the password screen with a number not registered offers "go register".
	 */
	@Test
	public void registerOnAlternateScreen() throws Exception {
		AppHost host = AppHost.start();
		host.register("13816000041", PASSWORD, "Lin", 1);
		FindPSWActivity login = logOut(host, mainScreen(host));
		((EditText) login.findViewById(R.id.et_number)).setText("13816000042");
		((EditText) login.findViewById(R.id.et_psw)).setText(PASSWORD);
		login.findViewById(R.id.btn_right).performClick();
		dialogButton(host, R.id.btn_ok).performClick();
		FindPSWActivity register = (FindPSWActivity) host.follow(5000);
		assertEquals(register.getString(R.string.login_register), ((TextView) register.findViewById(R.id.tv_title)).getText());
		register.findViewById(R.id.iv_agree).performClick();
		assertTrue(!register.findViewById(R.id.btn_right).isEnabled());
		register.findViewById(R.id.iv_agree).performClick();
		String sms = requestCode(host, register, "13816000042");
		((EditText) register.findViewById(R.id.et_check)).setText(sms);
		((EditText) register.findViewById(R.id.et_psw)).setText("second99");
		register.findViewById(R.id.btn_right).performClick();
		UserInfoActivity info = (UserInfoActivity) host.follow(10000);
		assertEquals(View.GONE, info.findViewById(R.id.rl_psw).getVisibility());
		avatar(host, info);
		info.findViewById(R.id.rl_age).performClick();
		dialogButton(host, R.id.tv_ok).performClick();
		((EditText) info.findViewById(R.id.et_nick)).setText("Yun");
		info.findViewById(R.id.btn_enter).performClick();
		Activity main = host.follow(15000);
		assertEquals(NeonActivity.class, main.getClass());
		JSONObject account = new JSONObject(ConnectUtil.getInstance().getAccount()).getJSONObject("data");
		assertEquals("Yun", account.getString("nickname"));
		assertEquals("13816000042", PrefManager.getInstance().getString("number"));
	}

	/** A user who forgot the password resets it with an SMS code and is logged in with it. */
	@Test
	public void resetForgottenPassword() {
		AppHost host = AppHost.start();
		host.register("13816000051", PASSWORD, "Lin", 1);
		PrefManager.getInstance().setBoolean("KEY_BOL_HASLOGIN", false);
		host.launch();
		IPNumActivity number = (IPNumActivity) host.follow(10000);
		((EditText) number.findViewById(R.id.et_number)).setText("13816000051");
		IPPSWActivity password = (IPPSWActivity) host.follow(10000);
		password.findViewById(R.id.tv_right).performClick();
		FindPSWActivity reset = (FindPSWActivity) host.follow(5000);
		assertEquals(reset.getString(R.string.findpsw_title_findpsw), ((TextView) reset.findViewById(R.id.tv_title)).getText());
		String sms = requestCode(host, reset, "13816000051");
		((EditText) reset.findViewById(R.id.et_check)).setText(sms);
		reset.findViewById(R.id.btn_right).performClick();
		assertEquals(reset.getString(R.string.customtoast_psw_empty), AppHost.toast());
		((EditText) reset.findViewById(R.id.et_psw)).setText("newpass5");
		host.runUntil(() -> false, 1100);
		reset.findViewById(R.id.btn_right).performClick();
		Activity main = host.follow(10000);
		assertEquals(NeonActivity.class, main.getClass());
		assertEquals(CryptoUtil.encrypt("newpass5").replaceAll("\r|\n", ""), PrefManager.getInstance().getString("password"));
		assertTrue(PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN"));
	}

	/** The password screen left by logging out logs the user in again; a second tap within a second is ignored. */
	@Test
	public void logInOnPasswordScreen() {
		AppHost host = AppHost.start();
		host.register("13816000061", PASSWORD, "Lin", 1);
		FindPSWActivity login = logOut(host, mainScreen(host));
		login.findViewById(R.id.btn_right).performClick();
		assertEquals(login.getString(R.string.customtoast_psw_empty), AppHost.toast());
		((EditText) login.findViewById(R.id.et_psw)).setText(PASSWORD);
		login.findViewById(R.id.btn_right).performClick();
		assertTrue(!host.runUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null, 500));
		host.runUntil(() -> false, 600);
		login.findViewById(R.id.btn_right).performClick();
		Activity main = host.follow(10000);
		assertEquals(NeonActivity.class, main.getClass());
		assertTrue(PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN"));
	}

	/** At the start an expired token is renewed by logging in again with the stored number and password. */
	@Test
	public void restoreSessionSilently() throws Exception {
		AppHost host = AppHost.start();
		long userId = host.register("13816000071", PASSWORD, "Lin", 1);
		PrefManager.getInstance().setString("token", "expired");
		Activity main = mainScreen(host);
		assertEquals(NeonActivity.class, main.getClass());
		String token = PrefManager.getInstance().getString("token");
		JSONObject valid = new JSONObject(ConnectUtil.getInstance().validateToken(token));
		assertEquals("0", valid.getString("code"));
		assertEquals(userId, valid.getJSONObject("data").getLong("userId"));
	}

	/** Settings, Safety, bound number: the password prompt, then a new number with its code. */
	@Test
	public void changeBoundNumber() throws Exception {
		AppHost host = AppHost.start();
		host.register("13816000081", PASSWORD, "Lin", 1);
		SafetyActivity safety = safety(host, mainScreen(host));
		safety.findViewById(R.id.rl_bind).performClick();
		confirmInput(host, "wrong");
		assertEquals(safety.getString(R.string.safety_psw_wrong), AppHost.toast());
		confirmInput(host, PASSWORD);
		FindPSWActivity change = (FindPSWActivity) host.follow(5000);
		assertEquals(change.getString(R.string.findpsw_title_modifynum), ((TextView) change.findViewById(R.id.tv_title)).getText());
		((EditText) change.findViewById(R.id.et_number)).setText("13816000082");
		String sms = requestCode(host, change, "13816000082");
		((EditText) change.findViewById(R.id.et_check)).setText(sms);
		change.findViewById(R.id.btn_right).performClick();
		host.runUntil(change::isFinishing, 10000);
		host.returnResult(change, safety);
		assertEquals("13816000082", ((TextView) safety.findViewById(R.id.tv_number)).getText().toString());
		assertEquals("10003", new JSONObject(ConnectUtil.getInstance().checkTelNum("13816000082", "86")).getString("code"));
		assertEquals("0", new JSONObject(ConnectUtil.getInstance().checkTelNum("13816000081", "86")).getString("code"));
	}

	/** Settings, Safety, change password: the old one is checked on the phone, the new one saved on the server. */
	@Test
	public void changePassword() throws Exception {
		AppHost host = AppHost.start();
		host.register("13816000091", PASSWORD, "Lin", 1);
		SafetyActivity safety = safety(host, mainScreen(host));
		safety.findViewById(R.id.rl_modify).performClick();
		ModifyPSWActivity modify = (ModifyPSWActivity) host.follow(5000);
		((EditText) modify.findViewById(R.id.et_old)).setText("wrong");
		((EditText) modify.findViewById(R.id.et_new)).setText("newpass9");
		modify.findViewById(R.id.btn_complete).performClick();
		assertEquals(modify.getString(R.string.modifypsw_wrong_originpsw), AppHost.toast());
		((EditText) modify.findViewById(R.id.et_old)).setText(PASSWORD);
		host.runUntil(() -> false, 1100);
		modify.findViewById(R.id.btn_complete).performClick();
		host.runUntil(modify::isFinishing, 10000);
		assertEquals(modify.getString(R.string.modifypsw_modi_psw_suc), AppHost.toast());
		String login = ConnectUtil.getInstance().login(new IFLogin("13816000091", "86", CryptoUtil.encrypt("newpass9").replaceAll("\r|\n", ""), 39.9, 116.4, "", "", "", ""));
		assertEquals("0", new JSONObject(login).getString("code"));
	}

	/** Settings, Exit, confirm: the login is dropped and the password screen opens. */
	@Test
	public void logOutFromSettings() {
		AppHost host = AppHost.start();
		host.register("13816000101", PASSWORD, "Lin", 1);
		NeonActivity main = mainScreen(host);
		FindPSWActivity login = logOut(host, main);
		assertEquals(login.getString(R.string.findpsw_title_pswlogin), ((TextView) login.findViewById(R.id.tv_title)).getText());
		assertEquals("13816000101", ((EditText) login.findViewById(R.id.et_number)).getText().toString());
		assertTrue(main.isFinishing());
		assertTrue(!PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN"));
	}

	/** A wrong SMS code and a wrong password are refused with the app's messages; a resend waits for the countdown. */
	@Test
	public void wrongCodeAndPasswordAreRefused() {
		AppHost host = AppHost.start();
		host.register("13816000111", PASSWORD, "Lin", 1);
		PrefManager.getInstance().setBoolean("KEY_BOL_HASLOGIN", false);
		host.launch();
		IPNumActivity number = (IPNumActivity) host.follow(10000);
		EditText numberInput = number.findViewById(R.id.et_number);
		numberInput.setText("13816000112");
		IPCodeActivity code = (IPCodeActivity) host.follow(10000);
		code.findViewById(R.id.btn_requestCode).performClick();
		assertEquals(code.getString(R.string.customtoast_frequentrequest), AppHost.toast());
		String right = smsCode("13816000112");
		((EditText) code.findViewById(R.id.et_check)).setText(right.equals("1111") ? "2222" : "1111");
		assertTrue(host.runUntil(() -> code.getString(R.string.if_sms_wrong).equals(AppHost.toast()), 5000));
		code.onBackPressed();
		numberInput.setText("13816000111");
		IPPSWActivity password = (IPPSWActivity) host.follow(10000);
		((EditText) password.findViewById(R.id.et_psw)).setText("wrong");
		password.findViewById(R.id.tv_next).performClick();
		assertTrue(host.runUntil(() -> password.getString(R.string.neon_wrong_psw).equals(AppHost.toast()), 5000));
		// The password typed is shown so it can be corrected; the user stays logged out.
		assertTrue(password.findViewById(R.id.iv_perspect).isSelected());
		assertTrue(!PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN"));
	}

	/**
	 * A stored password the server no longer takes (changed on another phone) ends the session:
	 * at the start after an expired token the number screen opens; on coming back to the main
	 * tabs the password screen opens with its notice.
	 */
	@Test
	public void refusedSessionSendsToLogin() throws Exception {
		AppHost host = AppHost.start();
		host.register("13816000121", PASSWORD, "Lin", 1);
		PrefManager.getInstance().setString("token", "expired");
		PrefManager.getInstance().setString("password", CryptoUtil.encrypt("other").replaceAll("\r|\n", ""));
		host.launch();
		assertEquals(IPNumActivity.class, host.follow(10000).getClass());
		assertTrue(!PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN"));
		// Logged in again with a valid token; the app went to the background before.
		String login = ConnectUtil.getInstance().login(new IFLogin("13816000121", "86",
				CryptoUtil.encrypt(PASSWORD).replaceAll("\r|\n", ""), 39.9, 116.4, "", "", "", ""));
		assertEquals("0", new JSONObject(login).getString("code"));
		PrefManager.getInstance().setString("password", CryptoUtil.encrypt("other").replaceAll("\r|\n", ""));
		PrefManager.getInstance().setBoolean("KEY_BOL_BG_LOGIN", true);
		host.launch();
		assertEquals(NeonActivity.class, host.follow(10000).getClass());
		FindPSWActivity again = (FindPSWActivity) host.follow(10000);
		assertEquals(again.getString(R.string.findpsw_title_pswlogin), ((TextView) again.findViewById(R.id.tv_title)).getText());
		TextView notice = (TextView) dialogButton(host, R.id.tv_message);
		assertEquals(again.getString(R.string.neon_wrong_psw), notice.getText().toString());
		assertTrue(!PrefManager.getInstance().getBoolean("KEY_BOL_HASLOGIN"));
	}

	/** Reset needs a registered number, sign-up a free one: each screen says so and sends no code. */
	@Test
	public void codeScreensCheckTheNumber() {
		AppHost host = AppHost.start();
		host.register("13816000131", PASSWORD, "Lin", 1);
		FindPSWActivity login = logOut(host, mainScreen(host));
		login.findViewById(R.id.tv_right).performClick();
		FindPSWActivity reset = (FindPSWActivity) host.follow(5000);
		((EditText) reset.findViewById(R.id.et_number)).setText("13816000132");
		reset.findViewById(R.id.btn_requestCode).performClick();
		assertTrue(host.runUntil(() -> reset.accountState != 0, 5000));
		reset.findViewById(R.id.btn_requestCode).performClick();
		assertEquals(reset.getString(R.string.customtoast_not_registered), AppHost.toast());
		reset.onBackPressed();
		((EditText) login.findViewById(R.id.et_number)).setText("13816000132");
		((EditText) login.findViewById(R.id.et_psw)).setText(PASSWORD);
		login.findViewById(R.id.btn_right).performClick();
		assertEquals(login.getString(R.string.warning_go_register), ((TextView) dialogButton(host, R.id.btn_ok)).getText());
		dialogButton(host, R.id.btn_ok).performClick();
		FindPSWActivity register = (FindPSWActivity) host.follow(5000);
		((EditText) register.findViewById(R.id.et_number)).setText("13816000131");
		register.findViewById(R.id.btn_requestCode).performClick();
		assertTrue(host.runUntil(() -> register.getString(R.string.connectutil_already_register).equals(AppHost.toast()), 5000));
		assertEquals(null, smsCode("13816000132"));
	}

	private static NeonActivity mainScreen(AppHost host) {
		host.launch();
		return (NeonActivity) host.follow(10000);
	}

	/** The Me tab's gear, then the row of the Settings list. */
	private static Activity settingsRow(AppHost host, NeonActivity main, int row) {
		tap(host, main.getWindow().getDecorView(), main.getString(R.string.neon_self));
		host.runUntil(() -> main.findViewById(R.id.rl_set) != null, 5000);
		main.findViewById(R.id.rl_set).performClick();
		SettingActivity settings = (SettingActivity) host.follow(5000);
		tap(host, settings.getWindow().getDecorView(), settings.getString(row));
		return settings;
	}

	private static SafetyActivity safety(AppHost host, NeonActivity main) {
		settingsRow(host, main, R.string.setting_safe_private);
		return (SafetyActivity) host.follow(5000);
	}

	/** Settings, Exit, OK. */
	private static FindPSWActivity logOut(AppHost host, NeonActivity main) {
		settingsRow(host, main, R.string.setting_exit);
		dialogButton(host, R.id.btn_ok).performClick();
		return (FindPSWActivity) host.follow(5000);
	}

	/** Taps "get code" and waits for the SMS with the code, which it returns. */
	private static String requestCode(AppHost host, FindPSWActivity screen, String number) {
		String before = smsCode(number);
		screen.findViewById(R.id.btn_requestCode).performClick();
		assertTrue(host.runUntil(() -> smsCode(number) != null && !smsCode(number).equals(before), 5000));
		return smsCode(number);
	}

	/** Types into the input dialog on screen and taps OK. */
	private static void confirmInput(AppHost host, String text) {
		View ok = dialogButton(host, R.id.tv_ok);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText(text);
		ok.performClick();
	}

	/** The avatar: the album returns the photo picked, the crop screen cuts it square. */
	private static void avatar(AppHost host, UserInfoActivity info) throws Exception {
		info.findViewById(R.id.rl_add).performClick();
		clickMenu(host, info.getString(R.string.middlemenu_album));
		Intent album = shadowOf(host.app).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		ArrayList<MediaInfo> picked = new ArrayList<MediaInfo>();
		picked.add(new MediaInfo("1", host.photo("photo" + System.nanoTime() + ".png", 800, 800).getAbsolutePath(), null, "1000", "image/png", 800, 800, 0));
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selections", picked));
		CropActivity crop = (CropActivity) host.follow(5000);
		crop.findViewById(R.id.btn_ok).performClick();
		host.returnResult(crop, info);
	}

	/** Waits until a view showing the text is on screen, then clicks it or the nearest ancestor that listens. */
	private static void tap(AppHost host, View root, String text) {
		View[] target = new View[1];
		assertTrue(text, host.runUntil(() -> (target[0] = clickable(root, text)) != null, 3000));
		target[0].performClick();
	}

	private static View clickable(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
				if (((View) v).hasOnClickListeners()) {
					return (View) v;
				}
			}
		}
		return null;
	}

	private static String smsCode(String number) {
		return StandInServers.backend().smsCode(number, "86");
	}

	/** The button of the dialog on screen, once it shows. */
	private static View dialogButton(AppHost host, int id) {
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null, 5000));
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** Taps the item of the menu dialog on screen that shows the text. */
	private static void clickMenu(AppHost host, String text) {
		View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		assertTrue(host.runUntil(() -> {
			decor.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			return !found.isEmpty();
		}, 3000));
		View row = found.get(0);
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
	}
}
