package com.obvetro.socialgram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetro.socialgram.AppHost;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.standin.StandInServers;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.widget.CardItemView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 19–26, 41 and 47 (discovering people, notifications, rewards), each run from the launcher
 * against the stand-in servers. Each test has its own place, so the people nearby are its own.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	@Test
	public void nearbyCardSwipedRightLikesThatUser() throws Exception {
		AppHost host = start(31.01, 121.01);
		long mia = other(host, "13818000011", "Mia", 2);
		me(host, "13818000010");
		NeonActivity main = main(host);
		CardFragment cards = (CardFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
		assertTrue(host.runUntil(() -> cards.cardPanel.getVisibility() == View.VISIBLE, 10000));
		CardItemView top = (CardItemView) cards.cardPanel.getChildAt(cards.cardPanel.getChildCount() - 1);
		assertEquals("Mia", top.nickNameText.getText().toString());
		drag(cards.cardPanel, cards.cardPanel.getWidth());
		assertTrue(host.runUntil(() -> ConnectUtil.getInstance().getMyLikeList(0).contains("\"userId\":" + mia), 5000));
	}

	@Test
	public void deniedLocationSaysSoAndStillShowsPeople() throws Exception {
		AppHost host = start(31.02, 121.02);
		other(host, "13818000021", "Ada", 2);
		host.register("13818000020", "secret1", "Leo", 1);
		NeonActivity main = main(host);
		CardFragment cards = (CardFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
		assertTrue(host.runUntil(() -> shadowOf(main).getLastRequestedPermission() != null, 5000));
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertTrue(host.runUntil(() -> cards.cardPanel.getVisibility() == View.VISIBLE, 10000));
		assertEquals(main.getString(R.string.card_loc_right_close), toast());
	}

	// ---- helpers ----

	/** The device is at the given place: each test has its own, so the people nearby are its own. */
	private static AppHost start(double lat, double lon) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("stub_lat", String.valueOf(lat)).putString("stub_lon", String.valueOf(lon)).commit();
		return AppHost.start();
	}

	/** Another user, signed up through the stand-in server's own API where the device is. */
	private static long other(AppHost host, String number, String nick, int sex) throws Exception {
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
		double lat = Double.parseDouble(prefs.getString("stub_lat", ""));
		double lon = Double.parseDouble(prefs.getString("stub_lon", ""));
		String api = host.settings.get("interfacedomain");
		ConnectUtil connect = ConnectUtil.getInstance();
		connect.httpGet(api + "getVerifyCode/telNum/" + number + "?countryCode=86");
		connect.httpPost(api + "verifySMSCode", new JSONObject().put("countryCode", "86").put("telNum", number)
				.put("code", StandInServers.backend().smsCode(number, "86")).toString());
		String answer = connect.httpPost(api + "signUp", new JSONObject().put("countryCode", "86").put("telNum", number)
				.put("password", "x").put("nicknameZh", nick).put("sex", sex).put("birthdayTimezone", 631152000L)
				.put("lat", lat).put("lon", lon).toString());
		return new JSONObject(answer).getJSONObject("data").getLong("userId");
	}

	/** The app's user, signed up with a photo that shows a face. */
	private static long me(AppHost host, String number) {
		long id = host.register(number, "secret1", "Leo", 1);
		PrefManager.getInstance().setBoolean("hasFace", true);
		shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		return id;
	}

	private static NeonActivity main(AppHost host) {
		host.launch();
		return (NeonActivity) host.follow(10000);
	}

	/** The text of the warning the app showed last. */
	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_message)).getText().toString();
	}

	/** A finger drags across the view by dx pixels. */
	private static void drag(View view, float dx) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 4f;
		float y = view.getHeight() / 3f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
	}
}
