package com.obvetro.socialgram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.obvetro.socialgram.AppHost;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.model.IFMoment;
import com.obvetro.socialgram.standin.StandInServers;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.PrefManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Moments and places (jobs 27-37, 54), each run from the program's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentJobsTest {

	/** The user whose moment postBy published last. */
	private long author;

	@After
	public void tearDown() {
		AppHost.reset();
		Gallery.files.clear();
	}

	@Test
	public void job27PostPhotoMoment() throws Exception {
		AppHost host = AppHost.start();
		long me = host.register("13819000271", "secret27", "Pia", 2);
		Gallery.files.add(picture(host, "beach.jpg", Color.BLUE));
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		host.launch();
		Activity main = host.follow(10000);
		main.findViewById(R.id.rl_filter).performClick();
		FilterActivity filter = (FilterActivity) host.follow(3000);
		((ViewGroup) filter.findViewById(R.id.ctw)).getChildAt(0).performClick();
		assertTrue(host.runUntil(() -> filter.findViewById(R.id.crv) != null
				&& ((RecyclerView) filter.findViewById(R.id.crv)).getChildCount() > 0, 5000));
		RecyclerView grid = filter.findViewById(R.id.crv);
		grid.getChildAt(0).findViewById(R.id.iv_thumb).performClick();
		filter.findViewById(R.id.tv_finish).performClick();
		Activity handle = host.follow(3000);
		assertEquals(HandleIMGActivity.class, handle.getClass());
		handle.findViewById(R.id.tv_next).performClick();
		Activity share = host.follow(3000);
		assertEquals(ShareActivity.class, share.getClass());
		((EditText) share.findViewById(R.id.atet_describe)).setText("At the beach");
		share.findViewById(R.id.tv_next).performClick();
		giveBack(share, handle);
		giveBack(handle, filter);
		giveBack(filter, main);
		assertTrue(host.runUntil(() -> StandInServers.backend().moments(me).length() > 0, 10000));
		JSONObject moment = StandInServers.backend().moments(me).getJSONObject(0);
		assertEquals("At the beach", moment.getString("textContent"));
		assertEquals(1, moment.getJSONArray("media_list").length());
		host.runUntil(() -> false, 1000);
		System.out.println("TOAST " + toast());
		System.out.println(AppHost.texts(main));
	}

	@Test
	public void job31BrowseFeedsAndOpenDetail() throws Exception {
		AppHost host = AppHost.start();
		postBy(host, "13819000311", "Ola", "Morning run", 0);
		long ola = author;
		NeonActivity main = start(host, "13819000312", "Ben");
		ConnectUtil.getInstance().followUser(ola, 1);
		tab(main, 1);
		assertTrue(host.runUntil(() -> shownWithText(main, "Morning run") != null, 8000));
		ProbeFragment probe = (ProbeFragment) main.getSupportFragmentManager().findFragmentByTag("tab2");
		((ViewGroup) probe.getView().findViewById(R.id.ctw)).getChildAt(1).performClick();
		assertTrue(host.runUntil(() -> shownWithText(probe.getView().findViewById(R.id.child2), "Morning run") != null, 8000));
		shownWithText(probe.getView().findViewById(R.id.child2), "Morning run").performClick();
		Activity detail = host.follow(3000);
		assertEquals(PostDetailActivity.class, detail.getClass());
		assertTrue(host.runUntil(() -> shownWithText(detail, "Morning run") != null, 3000));
		assertTrue(AppHost.texts(detail).contains("Ola"));
	}

	@Test
	public void job33LikeMoment() throws Exception {
		AppHost host = AppHost.start();
		String momentId = postBy(host, "13819000331", "Ola", "Sunset", 0);
		NeonActivity main = start(host, "13819000332", "Ben");
		long me = PrefManager.getInstance().getLong("userId");
		PostDetailActivity detail = openFromRecommend(host, main, "Sunset");
		detail.findViewById(R.id.ll_zan).performClick();
		assertTrue(host.runUntil(() -> moment(author, momentId).optInt("likedCount") == 1, 5000));
		assertTrue(host.runUntil(() -> "1".equals(((TextView) detail.findViewById(R.id.tv_zan)).getText().toString()), 3000));
	}

	@Test
	public void job35OwnMomentPrivateThenDeleted() throws Exception {
		AppHost host = AppHost.start();
		String momentId = postBy(host, "13819000351", "Ola", "Mine only", 0);
		NeonActivity main = start(host, "13819000351", "Ola");
		tab(main, 4);
		RecyclerView wall = main.findViewById(R.id.zrv_picWall);
		assertTrue(host.runUntil(() -> wall.findViewHolderForAdapterPosition(1) != null, 8000));
		wall.findViewHolderForAdapterPosition(1).itemView.performClick();
		Activity detail = host.follow(3000);
		assertEquals(PostDetailActivity.class, detail.getClass());
		assertTrue(host.runUntil(() -> detail.findViewById(R.id.iv_more) != null, 3000));
		detail.findViewById(R.id.iv_more).performClick();
		tap(host.app.getString(R.string.sexpopup_turn_private));
		long me = PrefManager.getInstance().getLong("userId");
		assertTrue(host.runUntil(() -> moment(me, momentId) != null && moment(me, momentId).optInt("isPublic") == 0, 5000));
		detail.findViewById(R.id.iv_more).performClick();
		tap(host.app.getString(R.string.sexpopup_delete_post));
		tap(host.app.getString(R.string.warning_ok));
		assertTrue(host.runUntil(() -> moment(me, momentId) == null, 5000));
	}

	@Test
	public void job34CommentAndReply() throws Exception {
		AppHost host = AppHost.start();
		String momentId = postBy(host, "13819000341", "Ola", "New shoes", 0);
		NeonActivity main = start(host, "13819000342", "Ben");
		PostDetailActivity detail = openFromRecommend(host, main, "New shoes");
		detail.findViewById(R.id.ll_comment).performClick();
		assertTrue(host.runUntil(() -> top(R.id.et_input) != null, 3000));
		assertNull(top(R.id.tv_send));
		assertNotNull(top(R.id.iv_gift));
		((EditText) top(R.id.et_input)).setText("Nice ones");
		top(R.id.tv_send).performClick();
		assertTrue(host.runUntil(() -> comments(momentId).length() == 1, 5000));
		assertTrue(host.runUntil(() -> textShown("Nice ones"), 3000));
		tap("Nice ones");
		tap(host.app.getString(R.string.middlemenu_feedback));
		keyboardUp(top(R.id.et_input));
		((EditText) top(R.id.et_input)).setText("Thanks");
		top(R.id.tv_send).performClick();
		assertTrue(host.runUntil(() -> comments(momentId).optJSONObject(0).optInt("subCommentsCount") == 1, 5000));
		assertEquals("Thanks", comments(momentId).optJSONObject(0).optJSONArray("subComments").optJSONObject(0).optString("content"));
		assertEquals(1, comments(momentId).length());
	}

	/** Signs a user up, taps the launcher icon and returns the main tabs. */
	private static NeonActivity start(AppHost host, String number, String nick) {
		if (!number.equals(PrefManager.getInstance().getString("number"))) {
			host.register(number, "secret", nick, 2);
		}
		host.launch();
		Activity main = host.follow(10000);
		assertEquals(NeonActivity.class, main.getClass());
		return (NeonActivity) main;
	}

	/** Another user publishes a public photo moment through the app's client, as their phone does. */
	private String postBy(AppHost host, String number, String nick, String text, int price) throws Exception {
		author = host.register(number, "secret", nick, 1);
		List<IFMedia> media = new ArrayList<>();
		media.add(new IFMedia(1, host.settings.get("userResdomain") + "none.jpg", "", 48, 64));
		String result = ConnectUtil.getInstance().publishMoment(new IFMoment(1, media, text, new ArrayList<>(),
				new ArrayList<>(), "", 39.9, 116.4, 1, price, System.currentTimeMillis()));
		return new JSONObject(result).getString("data");
	}

	/** Taps the main screen's tab (0 nearby ... 4 me). */
	private static void tab(NeonActivity main, int index) {
		// Robolectric's TabHost keeps the tab views out of its TabWidget, where the app binds its tab
		// listener; the tap goes to that listener as the tab view with its index would.
		View tabView = new View(main);
		tabView.setId(index);
		new TabClickListener(main.tabManager).onClick(tabView);
	}

	private static PostDetailActivity openFromRecommend(AppHost host, NeonActivity main, String text) {
		tab(main, 1);
		assertTrue(host.runUntil(() -> shownWithText(main, text) != null, 8000));
		shownWithText(main, text).performClick();
		Activity detail = host.follow(3000);
		assertEquals(PostDetailActivity.class, detail.getClass());
		// The detail loads once shown, counting this view.
		assertTrue(host.runUntil(() -> detail.findViewById(R.id.tv_eyeCount).isShown(), 5000));
		assertTrue(shownWithText(detail, text) != null);
		return (PostDetailActivity) detail;
	}


	/** The moment as its owner's client reads it from the server, or null once deleted. */
	private static JSONObject moment(long owner, String momentId) {
		JSONArray all = StandInServers.backend().moments(owner);
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optString("momentId").equals(momentId)) {
				return all.optJSONObject(i);
			}
		}
		return null;
	}

	/** The shown view, in any window, whose own text is text, or whose child's is (then the item). */
	private static View shownWithText(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	private static View shownWithText(View root, String text) {
		return find(root, text);
	}

	private static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return view instanceof RecyclerView || view instanceof AdapterView ? group.getChildAt(i) : found;
				}
			}
		}
		return null;
	}

	/** Taps the shown entry that reads text in the topmost window that has one (menu, dialog, screen). */
	private static void tap(String text) {
		shadowOf(Looper.getMainLooper()).idle();
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View found = find(windows.get(i), text);
			if (found != null && found.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) found.getParent();
				int position = list.getPositionForView(found);
				list.performItemClick(found, position, list.getItemIdAtPosition(position));
				return;
			} else if (found != null) {
				found.performClick();
				return;
			}
		}
		throw new AssertionError("nothing shown reads " + text);
	}

	/** A moment's comments as the app's client loads them (latest first, each with its first replies). */
	private static JSONArray comments(String momentId) {
		try {
			return new JSONObject(ConnectUtil.getInstance().removeComment(momentId, 0)).getJSONArray("data");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The shown view with this id in the topmost window that has one. */
	private static View top(int id) {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View view = windows.get(i).findViewById(id);
			if (view != null && view.isShown()) {
				return view;
			}
		}
		return null;
	}

	private static boolean textShown(String text) {
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (find(window, text) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The soft keyboard the app asked for covers the bottom of the window, as on a device (Robolectric
	 * shows none, so the window's visible frame keeps its full height).
	 */
	private static void keyboardUp(View view) throws Exception {
		Field attachInfo = View.class.getDeclaredField("mAttachInfo");
		attachInfo.setAccessible(true);
		Object info = attachInfo.get(view);
		Field insets = info.getClass().getDeclaredField("mVisibleInsets");
		insets.setAccessible(true);
		((Rect) insets.get(info)).bottom = view.getRootView().getHeight() / 2;
		view.getRootView().requestLayout();
	}

	/** The text of the app's last toast. */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
	}

	/** Hands a finished activity's result to the activity that started it, as Android does. */
	private static void giveBack(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		ShadowActivity shadow = shadowOf(child);
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	/** A photo on the device, as the camera left it. */
	private static File picture(AppHost host, String name, int color) throws Exception {
		File file = new File(host.app.getExternalFilesDir(null), name);
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The device's media store: the photos and videos the test put on the device. */
	public static class Gallery extends ContentProvider {
		static final List<File> files = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			boolean videos = uri.getPath().contains("/video/");
			if (!uri.getPath().endsWith("/media")) {
				return cursor;
			}
			long id = 1;
			for (File file : files) {
				if (file.getName().endsWith(".mp4") != videos) {
					continue;
				}
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					switch (projection[i]) {
					case "_data": row[i] = file.getPath(); break;
					case "_id": row[i] = id++; break;
					case "mime_type": row[i] = videos ? "video/mp4" : "image/jpeg"; break;
					case "_size": row[i] = file.length(); break;
					case "width": row[i] = 64; break;
					case "height": row[i] = 48; break;
					case "duration": row[i] = "3000"; break;
					default: row[i] = file.lastModified() / 1000;
					}
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() { return true; }
		@Override
		public String getType(Uri uri) { return null; }
		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
