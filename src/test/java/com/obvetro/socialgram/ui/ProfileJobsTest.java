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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obvetro.socialgram.AppHost;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.MediaInfo;
import com.obvetro.socialgram.standin.StandInServers;
import com.obvetro.socialgram.utils.ConnectUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Jobs 11–18: the own profile, its media and tests, the level and the shared home page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ProfileJobsTest.RealTabHost.class, ProfileJobsTest.RealTabSpec.class })
public class ProfileJobsTest {

	/**
	 * Robolectric's own TabHost shadow keeps the tab views out of the TabWidget, where the app binds
	 * its tab taps; these let the real TabHost run.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	private AppHost host;

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/** Job 11: Me tab, edit, a new nickname and a first photo, save; the next load reads them back. */
	@Test
	public void editProfileSavesFieldsAndPhoto() throws Exception {
		long me = signIn("13817000011", "Nick11");
		EditInfoActivity edit = openEditInfo();
		// Saving without a first photo: the app's own warning, nothing sent.
		edit.findViewById(R.id.tv_send).performClick();
		clickDialog(R.id.tv_cancel);
		assertEquals(edit.getString(R.string.editinfo_at_least_one), toast());

		row(edit, R.string.editinfo_menu_nick).performClick();
		((EditText) dialogView(R.id.et_input)).setText("Mira");
		clickDialog(R.id.tv_ok);
		assertTrue(host.runUntil(() -> "Mira".equals(subText(row(edit, R.string.editinfo_menu_nick))), 2000));
		pickPhoto(edit, 0, 800);

		edit.findViewById(R.id.tv_send).performClick();
		clickDialog(R.id.tv_cancel);
		assertTrue(host.runUntil(edit::isFinishing, 10000));
		JSONObject info = userInfo(me);
		assertEquals("Mira", info.getString("nickname"));
		String photo = info.getString("infoImageAndVideoUrls");
		assertTrue(photo, photo.length() > 0);

		EditInfoActivity again = openEditInfo();
		assertEquals("Mira", subText(row(again, R.string.editinfo_menu_nick)));
		assertTrue(again.dragSquare.getItemViewByStatus(0).isDraggable());
	}

	// ---- the user's way there ----

	/** A user who signed up earlier opens the app on the Me tab. */
	private long signIn(String number, String nick) {
		host = AppHost.start();
		long me = host.register(number, "secret1", nick, 2);
		host.launch();
		Activity main = host.follow(10000);
		assertEquals(NeonActivity.class, main.getClass());
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(4).performClick();
		host.runUntil(() -> main.findViewById(R.id.tv_edit) != null, 5000);
		this.main = main;
		return me;
	}

	private Activity main;

	private EditInfoActivity openEditInfo() {
		main.findViewById(R.id.tv_edit).performClick();
		EditInfoActivity edit = (EditInfoActivity) host.follow(5000);
		assertTrue(host.runUntil(() -> edit.menuAdapter != null, 10000));
		return edit;
	}

	/** The profile as the server gives it to another client. */
	private JSONObject userInfo(long userId) throws Exception {
		return new JSONObject(ConnectUtil.getInstance().getUserInfo(userId)).getJSONObject("data");
	}

	/** Slot → album menu → the picker returns a photo of the given size → crop → done. */
	private void pickPhoto(EditInfoActivity edit, int slot, int size) throws Exception {
		edit.dragSquare.getItemViewByStatus(slot).findViewById(R.id.drag_item_mask_view).performClick();
		ListView menu = (ListView) dialogView(R.id.lv_menu);
		menu.performItemClick(null, 0, 0);
		Intent album = shadowOf(edit.getApplication()).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		File file = new File(edit.getCacheDir(), "photo" + System.nanoTime() + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ArrayList<MediaInfo> picked = new ArrayList<MediaInfo>();
		picked.add(new MediaInfo("1", file.getAbsolutePath(), file.getAbsolutePath(), String.valueOf(file.length()),
				"image/jpeg", size, size, file.lastModified()));
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selections", picked));
		Intent cropIntent = shadowOf(edit.getApplication()).getNextStartedActivity();
		Activity crop = host.open(cropIntent);
		crop.findViewById(R.id.btn_ok).performClick();
		assertTrue(host.runUntil(crop::isFinishing, 5000));
		shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		assertTrue(edit.dragSquare.getItemViewByStatus(slot).isDraggable());
	}

	// ---- reading the screen ----

	/** The menu row whose label is the given string. */
	private static View row(EditInfoActivity edit, int label) {
		RecyclerView list = (RecyclerView) edit.findViewById(R.id.nestedRCV);
		String text = edit.getString(label);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView menu = (TextView) list.getChildAt(i).findViewById(R.id.tv_menu);
			if (menu != null && text.equals(menu.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static String subText(View row) {
		return ((TextView) row.findViewById(R.id.tv_subMenu)).getText().toString();
	}

	private static View dialogView(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog.findViewById(id);
	}

	private static void clickDialog(int id) {
		dialogView(id).performClick();
	}

	/** The text of the app's last warning toast. */
	private static String toast() {
		View view = ShadowToast.getLatestToast().getView();
		return ((TextView) view.findViewById(R.id.tv_message)).getText().toString();
	}
}
