package com.obvetro.socialgram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetro.socialgram.AppHost;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.MediaInfo;
import com.obvetro.socialgram.standin.StandInServers;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.PrefManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Jobs 1-10 of jobs.md: account and login, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/** Job 1: a new install signs up with number, SMS code, avatar, birthday, nick and password. */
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
		assertEquals(number.getString(R.string.ipnum_wrong_format_telnum), toast());
		numberInput.setText("13816000011");
		IPCodeActivity code = (IPCodeActivity) host.follow(10000);
		assertNotNull(code);
		((EditText) code.findViewById(R.id.et_check)).setText(smsCode("13816000011"));
		UserInfoActivity info = (UserInfoActivity) host.follow(10000);
		assertNotNull(info);
		info.findViewById(R.id.btn_enter).performClick();
		assertEquals(info.getString(R.string.userinfo_portrait_empty), toast());
		// The avatar: the album returns the photo picked, the crop screen cuts it square.
		info.findViewById(R.id.rl_add).performClick();
		clickMenu(info.getString(R.string.middlemenu_album));
		Intent album = shadowOf(host.app).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		ArrayList<MediaInfo> picked = new ArrayList<MediaInfo>();
		String photo = photo(info, 800, 800);
		picked.add(new MediaInfo("1", photo, null, "1000", "image/png", 800, 800, 0));
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selections", picked));
		CropActivity crop = (CropActivity) host.follow(5000);
		crop.findViewById(R.id.btn_ok).performClick();
		host.runUntil(() -> crop.isFinishing(), 5000);
		returnTo(info, crop);
		info.findViewById(R.id.rl_age).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		((EditText) info.findViewById(R.id.et_nick)).setText("Mei");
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

	private static String smsCode(String number) {
		return StandInServers.backend().smsCode(number, "86");
	}

	/** The text of the app's last warning toast. */
	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_message)).getText().toString();
	}

	/** Taps the item of the menu dialog on screen that shows the text. */
	private static void clickMenu(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> found = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View row = found.get(0);
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** Hands the result a finished screen set back to the screen that asked for it. */
	private static void returnTo(Activity caller, Activity done) {
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** A photo in the device's storage. */
	private static String photo(Activity activity, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 80));
		File file = new File(activity.getExternalFilesDir(null), "photo" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}
}
