/*
 * Robolectric tests that drive the app from launch through posting, browsing, liking, commenting,
 * searching, sharing and tagging a place on moments, then check the results both on screen and in
 * the moments held by StandInServers.backend(). Each test starts an AppHost, signs a user in
 * through start, and walks the screens by clicking views and following each newly started activity
 * with host.follow. The album, shareScreen and publish helpers share the chain field: album resets
 * it to the main tabs and album screen, shareScreen appends the editor and share screen, and
 * publish hands results back along it in reverse. Other users act through ConnectUtil calls or
 * otherPhone, and postBy records the poster in author. The Gallery provider answers media queries
 * from the files each test adds, and tearDown clears them.
 */
package com.obvetro.socialgram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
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
import android.widget.ListView;
import android.widget.TextView;

import com.obvetro.socialgram.AppHost;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.IFLogin;
import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.model.IFMoment;
import com.obvetro.socialgram.model.PicHandle;
import com.obvetro.socialgram.service.ShareService;
import com.obvetro.socialgram.standin.StandInServers;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.CryptoUtil;
import com.obvetro.socialgram.utils.PrefManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Moments and places, each run from the program's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentJobsTest {

	/** The user whose moment postBy published last. */
	private long author;
	/** The screens from the main tabs to the share screen, in the order they were opened. */
	private final List<Activity> chain = new ArrayList<>();

	/**
	 * Runs after every test. Gallery.files is static, so without the clear one test's photos would
	 * appear in the next test's album.
	 */
	@After
	public void tearDown() {
		AppHost.reset();
		Gallery.files.clear();
	}

	/**
	 * Two photos skip the editor, so the screen host.follow reaches after Done is the share screen
	 * itself. It is appended to chain by hand, because shareScreen is not used here.
	 */
	@Test
	public void postPhotoMoment() throws Exception {
		AppHost host = AppHost.start();
		Gallery.files.add(host.photo("beach.jpg", 64, 48));
		Gallery.files.add(host.photo("dunes.jpg", 48, 64));
		NeonActivity main = start(host, "13819000271", "Pia");
		long me = PrefManager.getInstance().getLong("userId");
		FilterActivity filter = album(host, main);
		// Done with nothing selected must be refused with the hint toast before any selection is
		// made.
		filter.findViewById(R.id.tv_finish).performClick();
		assertEquals(host.app.getString(R.string.album_select_hint), AppHost.toast());
		RecyclerView grid = filter.findViewById(R.id.crv);
		thumb(grid, 0).performClick();
		thumb(grid, 1).performClick();
		filter.findViewById(R.id.tv_finish).performClick();
		ShareActivity share = (ShareActivity) host.follow(3000);
		chain.add(share);
		((EditText) share.findViewById(R.id.atet_describe)).setText("At the beach");
		// publish clicks Send on the share screen, then passes results share to album to main, two
		// hand-offs for this three-screen chain.
		publish(host, main);
		assertTrue(host.runUntil(() -> StandInServers.backend().moments(me).length() > 0, 10000));
		JSONObject moment = StandInServers.backend().moments(me).getJSONObject(0);
		assertEquals("At the beach", moment.getString("textContent"));
		assertEquals(1, moment.getInt("mediaType"));
		// Both pictures are uploaded under their own keys, and the media host serves each.
		JSONArray media = moment.getJSONArray("media_list");
		assertEquals(2, media.length());
		String first = media.getJSONObject(0).getString("imageUrl");
		String second = media.getJSONObject(1).getString("imageUrl");
		// The message carries both URLs, so a failure shows which key was reused.
		assertTrue(first + " " + second, !first.equals(second));
		assertTrue(host.download(first).length > 0 && host.download(second).length > 0);
		assertTrue(host.runUntil(() -> AppHost.texts(main).contains(host.app.getString(R.string.personal_dongtai, "1")), 3000));
		// After publishing, the local database must keep no media record for the value 1 that
		// getMediaByPublic is called with.
		assertTrue(new DBAdapter(host.app).getMediaByPublic(1).isEmpty());
	}

	/**
	 * Only one video may be picked, and a failed balance fetch leaves the reward at zero, so the
	 * moment is posted free as media type 2.
	 */
	@Test
	public void postVideoMoment() throws Exception {
		AppHost host = AppHost.start();
		Gallery.files.add(host.photo("cat.jpg", 64, 48));
		Gallery.files.add(video(host, "clip.mp4"));
		NeonActivity main = start(host, "13819000281", "Pia");
		long me = PrefManager.getInstance().getLong("userId");
		// She has looked at her own page before: it shows the post while it uploads.
		AppHost.tapTab(main, 4);
		assertTrue(host.runUntil(() -> main.findViewById(R.id.zrv_picWall) != null, 3000));
		FilterActivity filter = album(host, main);
		RecyclerView grid = filter.findViewById(R.id.crv);
		thumb(grid, 1).performClick();
		thumb(grid, 0).performClick();
		// Picking a photo after the video is refused with the one-video toast.
		assertEquals(host.app.getString(R.string.album_only_one_video), AppHost.toast());
		thumb(grid, 1).performClick();
		// The selection counter is already visible after these taps, so shareScreen does not tap
		// position 0 again. It clicks Done and then Next in the editor, and chain becomes main,
		// album, editor, share.
		ShareActivity share = shareScreen(host, filter, 0);
		assertEquals(HandleVideoActivity.class, chain.get(2).getClass());
		((EditText) share.findViewById(R.id.atet_describe)).setText("My cat");
		share.findViewById(R.id.iv_add).performClick();
		// The plus button asks for the balance. Here the fetch fails, so a toast appears and the
		// reward field stays at "0".
		assertEquals(host.app.getString(R.string.customtoast_getbalance_fail), AppHost.toast());
		assertEquals("0", ((EditText) share.findViewById(R.id.et_reward)).getText().toString());
		publish(host, main);
		assertTrue(host.runUntil(() -> StandInServers.backend().moments(me).length() > 0, 15000));
		JSONObject moment = StandInServers.backend().moments(me).getJSONObject(0);
		assertEquals("My cat", moment.getString("textContent"));
		assertEquals(2, moment.getInt("mediaType"));
		assertTrue(moment.getJSONArray("media_list").getJSONObject(0).getString("videoUrl").length() > 0);
		assertEquals(0, moment.getInt("price"));
		// It shows on her own page, and its detail plays it.
		assertTrue(host.runUntil(() -> AppHost.texts(main).contains(host.app.getString(R.string.personal_dongtai, "1")), 3000));
		RecyclerView wall = main.findViewById(R.id.zrv_picWall);
		// The new moment is clicked at adapter position 1 of the wall.
		wall.findViewHolderForAdapterPosition(1).itemView.performClick();
		Activity detail = host.follow(3000);
		assertEquals(PostDetailActivity.class, detail.getClass());
		assertTrue(host.runUntil(() -> shownWithText(detail, "My cat") != null, 3000));
		assertTrue(detail.findViewById(R.id.video_item_player).isShown());
	}

	/**
	 * Ola posts three moments and gets ten followers who each view and like one of them. She then
	 * logs back in and posts a video with a reward of 1.
	 */
	@Test
	public void priceOnVideoMoment() throws Exception {
		AppHost host = AppHost.start();
		long ola = host.register("13819000291", "secret", "Ola", 2);
		String first = "";
		// Each pass overwrites first, so after the loop it holds the id of "Walk 2", the last of
		// the three moments.
		for (int i = 0; i < 3; i++) {
			first = postAs("Walk " + i, 0);
		}
		// Ten people like her and her first moment, each after seeing it.
		for (int i = 0; i < 10; i++) {
			// The numbers run from 13819000250 to 13819000259. Each register switches the client
			// to that fan, and the follow, view and like calls that follow are made as that fan.
			host.register("138190002" + (50 + i), "secret", "Fan" + i, 1);
			ConnectUtil.getInstance().followUser(ola, 1);
			ConnectUtil.getInstance().getMomentInfo(first, String.valueOf(ola));
			ConnectUtil.getInstance().momentLike(first, ola, 1);
		}
		// Logs the client back in as Ola. Newlines are stripped from the encrypted password before
		// it is sent.
		ConnectUtil.getInstance().login(new IFLogin("13819000291", "86", CryptoUtil.encrypt("secret").replaceAll("\r|\n", ""), 39.9, 116.4,
				"", "", "", ""));
		Gallery.files.add(video(host, "clip.mp4"));
		NeonActivity main = start(host, "13819000291", "Ola");
		ShareActivity share = shareScreen(host, album(host, main), 0);
		// Two plus taps and one minus tap leave the reward at 2 − 1 = 1.
		share.findViewById(R.id.iv_add).performClick();
		share.findViewById(R.id.iv_add).performClick();
		share.findViewById(R.id.iv_minus).performClick();
		assertEquals("1", ((EditText) share.findViewById(R.id.et_reward)).getText().toString());
		publish(host, main);
		assertTrue(host.runUntil(() -> StandInServers.backend().moments(ola).length() > 3, 15000));
		// The new video is read as the fourth entry, after the three walks.
		JSONObject moment = StandInServers.backend().moments(ola).getJSONObject(3);
		assertEquals(2, moment.getInt("mediaType"));
		assertEquals(1, moment.getInt("price"));
	}

	/**
	 * Backing out of the editor and keeping a draft stores one media record and marks the
	 * thumbnail. Deleting the draft from the album removes both.
	 */
	@Test
	public void draftKeptThenDeleted() throws Exception {
		AppHost host = AppHost.start();
		Gallery.files.add(host.photo("tree.jpg", 64, 48));
		NeonActivity main = start(host, "13819000301", "Pia");
		FilterActivity filter = album(host, main);
		RecyclerView grid = filter.findViewById(R.id.crv);
		thumb(grid, 0).performClick();
		filter.findViewById(R.id.tv_finish).performClick();
		Activity handle = host.follow(3000);
		handle.onBackPressed();
		tap(host.app.getString(R.string.warning_to_draft));
		// The editor's result reaches the album screen only when it is handed back explicitly.
		host.returnResult(handle, filter);
		assertEquals(1, new DBAdapter(host.app).getAllMedia().size());
		// The draft label is looked up in the thumbnail's parent, because thumb returns only the
		// image inside the item.
		assertTrue(host.runUntil(() -> thumb(grid, 0) != null
				&& ((View) thumb(grid, 0).getParent()).findViewById(R.id.tv_draft).isShown(), 3000));
		thumb(grid, 0).performClick();
		tap(host.app.getString(R.string.album_delete_draft));
		assertTrue(new DBAdapter(host.app).getAllMedia().isEmpty());
		assertTrue(host.runUntil(() -> !((View) thumb(grid, 0).getParent()).findViewById(R.id.tv_draft).isShown(), 3000));
	}

	/**
	 * Ben follows Ola, finds her moment on the tab at index 1 and again on the fragment's second
	 * sub-tab, and opens its detail, which shows her nick.
	 */
	@Test
	public void browseFeedsAndOpenDetail() throws Exception {
		AppHost host = AppHost.start();
		postBy(host, "13819000311", "Ola", "Morning run", 0);
		long ola = author;
		NeonActivity main = start(host, "13819000312", "Ben");
		ConnectUtil.getInstance().followUser(ola, 1);
		AppHost.tapTab(main, 1);
		assertTrue(host.runUntil(() -> shownWithText(main, "Morning run") != null, 8000));
		// The fragment behind tab index 1 is found by the tag "tab2".
		ProbeFragment probe = (ProbeFragment) main.getSupportFragmentManager().findFragmentByTag("tab2");
		((ViewGroup) probe.getView().findViewById(R.id.ctw)).getChildAt(1).performClick();
		assertTrue(host.runUntil(() -> shownWithText(probe.getView().findViewById(R.id.child2), "Morning run") != null, 8000));
		shownWithText(probe.getView().findViewById(R.id.child2), "Morning run").performClick();
		Activity detail = host.follow(3000);
		assertEquals(PostDetailActivity.class, detail.getClass());
		assertTrue(host.runUntil(() -> shownWithText(detail, "Morning run") != null, 3000));
		assertTrue(AppHost.texts(detail).contains("Ola"));
	}

	/**
	 * An empty query is refused with a toast, a query with no match shows the empty view, and a
	 * matching word lists the moment and opens it.
	 */
	@Test
	public void searchMoments() throws Exception {
		AppHost host = AppHost.start();
		postBy(host, "13819000321", "Ola", "Lakeside picnic", 0);
		NeonActivity main = start(host, "13819000322", "Ben");
		AppHost.tapTab(main, 1);
		ProbeFragment probe = (ProbeFragment) main.getSupportFragmentManager().findFragmentByTag("tab2");
		probe.getView().findViewById(R.id.iv_search).performClick();
		Activity search = host.follow(3000);
		assertEquals(SearchInterestActivity.class, search.getClass());
		search.findViewById(R.id.iv_search).performClick();
		assertEquals(host.app.getString(R.string.searchsb_pls_input), AppHost.toast());
		((EditText) search.findViewById(R.id.et_input)).setText("volcano");
		search.findViewById(R.id.iv_search).performClick();
		assertTrue(host.runUntil(() -> search.findViewById(R.id.tv_empty).isShown(), 5000));
		((EditText) search.findViewById(R.id.et_input)).setText("picnic");
		search.findViewById(R.id.iv_search).performClick();
		assertTrue(host.runUntil(() -> shownWithText(search, "Lakeside picnic") != null, 5000));
		shownWithText(search, "Lakeside picnic").performClick();
		Activity detail = host.follow(3000);
		assertEquals(PostDetailActivity.class, detail.getClass());
		assertTrue(host.runUntil(() -> shownWithText(detail, "Lakeside picnic") != null, 3000));
	}

	/**
	 * One like from the detail screen raises the server's likedCount to 1, and the counter on the
	 * screen then reads "1".
	 */
	@Test
	public void likeMoment() throws Exception {
		AppHost host = AppHost.start();
		String momentId = postBy(host, "13819000331", "Ola", "Sunset", 0);
		NeonActivity main = start(host, "13819000332", "Ben");
		PostDetailActivity detail = openFromRecommend(host, main, "Sunset");
		detail.findViewById(R.id.ll_zan).performClick();
		assertTrue(host.runUntil(() -> moment(author, momentId).optInt("likedCount") == 1, 5000));
		assertTrue(host.runUntil(() -> "1".equals(((TextView) detail.findViewById(R.id.tv_zan)).getText().toString()), 3000));
	}

	/**
	 * Comments and replies are sent from the input window the comment button opens. A comment's
	 * menu can reply to it or copy its text.
	 */
	@Test
	public void commentAndReply() throws Exception {
		AppHost host = AppHost.start();
		String momentId = postBy(host, "13819000341", "Ola", "New shoes", 0);
		NeonActivity main = start(host, "13819000342", "Ben");
		PostDetailActivity detail = openFromRecommend(host, main, "New shoes");
		detail.findViewById(R.id.ll_comment).performClick();
		assertTrue(host.runUntil(() -> top(R.id.et_input) != null, 3000));
		// The send button is absent while the input is empty, and the gift button is shown in its
		// place.
		assertNull(top(R.id.tv_send));
		assertNotNull(top(R.id.iv_gift));
		((EditText) top(R.id.et_input)).setText("Nice ones");
		top(R.id.tv_send).performClick();
		// The server's comment count is polled through comments rather than read once, because the
		// send completes asynchronously.
		assertTrue(host.runUntil(() -> comments(momentId).length() == 1, 5000));
		// The sent text leaves the input when the answer comes; then only the new comment reads it.
		assertTrue(host.runUntil(() -> ((EditText) top(R.id.et_input)).length() == 0 && textShown("Nice ones"), 3000));
		// Tapping the comment's own text opens its menu, and tap picks the reply entry from that
		// menu.
		tap("Nice ones");
		tap(host.app.getString(R.string.middlemenu_feedback));
		// The inset is moved before typing so the reply is written and sent with the window laid
		// out as it is on a device with the keyboard up.
		keyboardUp(top(R.id.et_input));
		((EditText) top(R.id.et_input)).setText("Thanks");
		top(R.id.tv_send).performClick();
		assertTrue(host.runUntil(() -> comments(momentId).optJSONObject(0).optInt("subCommentsCount") == 1, 5000));
		assertEquals("Thanks", comments(momentId).optJSONObject(0).optJSONArray("subComments").optJSONObject(0).optString("content"));
		// The reply is nested under the first comment and is not counted as a second top-level
		// comment.
		assertEquals(1, comments(momentId).length());
		// Copy in a comment's menu takes that comment's text.
		tap("Nice ones");
		tap(host.app.getString(R.string.middlemenu_copy));
		ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Nice ones", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/**
	 * postBy and start use the same number, so start skips registration and Ola opens her own
	 * moment from her wall. She makes it private and then deletes it.
	 */
	@Test
	public void ownMomentPrivateThenDeleted() throws Exception {
		AppHost host = AppHost.start();
		String momentId = postBy(host, "13819000351", "Ola", "Mine only", 0);
		NeonActivity main = start(host, "13819000351", "Ola");
		AppHost.tapTab(main, 4);
		RecyclerView wall = main.findViewById(R.id.zrv_picWall);
		assertTrue(host.runUntil(() -> wall.findViewHolderForAdapterPosition(1) != null, 8000));
		wall.findViewHolderForAdapterPosition(1).itemView.performClick();
		Activity detail = host.follow(3000);
		assertEquals(PostDetailActivity.class, detail.getClass());
		assertTrue(host.runUntil(() -> detail.findViewById(R.id.iv_more) != null, 3000));
		detail.findViewById(R.id.iv_more).performClick();
		tap(host.app.getString(R.string.sexpopup_turn_private));
		long me = PrefManager.getInstance().getLong("userId");
		// moment is checked for null first, because the list it reads may not yet hold the moment
		// when polling starts.
		assertTrue(host.runUntil(() -> moment(me, momentId) != null && moment(me, momentId).optInt("isPublic") == 0, 5000));
		detail.findViewById(R.id.iv_more).performClick();
		tap(host.app.getString(R.string.sexpopup_delete_post));
		tap(host.app.getString(R.string.warning_ok));
		assertTrue(host.runUntil(() -> moment(me, momentId) == null, 5000));
	}

	/**
	 * A price of 5 makes postAs publish a video. The viewer has no beans, so unlocking leads to
	 * the account screen and the server still reports the moment as unpaid.
	 */
	@Test
	public void paidVideoStaysLockedWithoutBeans() throws Exception {
		AppHost host = AppHost.start();
		String momentId = postBy(host, "13819000361", "Ola", "Dance", 5);
		NeonActivity main = start(host, "13819000362", "Ben");
		PostDetailActivity detail = openFromRecommend(host, main, "Dance");
		assertTrue(detail.findViewById(R.id.rl_pay).isShown());
		detail.findViewById(R.id.btn_unLock).performClick();
		assertTrue(textShown(host.app.getString(R.string.warning_bean_not_enough)));
		tap(host.app.getString(R.string.warning_ok));
		assertEquals(AccountActivity.class, host.follow(3000).getClass());
		assertEquals(0, new JSONObject(ConnectUtil.getInstance().getMomentInfo(momentId, String.valueOf(author)))
				.getJSONObject("data").getInt("payed"));
	}

	/**
	 * The first share target shows the not-installed toast. Copying puts a link on the clipboard
	 * whose tail is the share domain, then the moment id, then the viewer's id, not the author's.
	 */
	@Test
	public void shareMomentLink() throws Exception {
		AppHost host = AppHost.start();
		String momentId = postBy(host, "13819000371", "Ola", "Rainbow", 0);
		NeonActivity main = start(host, "13819000372", "Ben");
		long me = PrefManager.getInstance().getLong("userId");
		PostDetailActivity detail = openFromRecommend(host, main, "Rainbow");
		detail.findViewById(R.id.ll_share).performClick();
		tap(host.app.getString(R.string.sharepopup_weibo));
		assertTrue(host.runUntil(() -> host.app.getString(R.string.sharepopup_weibo_notinstalled).equals(AppHost.toast()), 3000));
		detail.findViewById(R.id.ll_share).performClick();
		tap(host.app.getString(R.string.sharepopup_copy));
		assertTrue(host.runUntil(() -> host.app.getString(R.string.customtoast_copied).equals(AppHost.toast()), 3000));
		ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
				.endsWith(host.settings.get("sharedomain") + "iv.html/" + momentId + "/" + me));
	}

	/**
	 * The place is chosen by searching in a second screen. Each choice is handed back screen by
	 * screen, and the share screen then shows the coordinates that the published moment carries.
	 */
	@Test
	public void placeOnMoment() throws Exception {
		AppHost host = AppHost.start();
		Gallery.files.add(host.photo("lake.jpg", 64, 48));
		NeonActivity main = start(host, "13819000541", "Pia");
		long me = PrefManager.getInstance().getLong("userId");
		ShareActivity share = shareScreen(host, album(host, main), 0);
		share.findViewById(R.id.rl_pos).performClick();
		PositionActivity position = (PositionActivity) host.follow(3000);
		assertTrue(host.runUntil(() -> textShown(host.app.getString(R.string.position_locatepos)), 5000));
		position.findViewById(R.id.et_search).performClick();
		Activity search = host.follow(3000);
		assertEquals(SearchPosActivity.class, search.getClass());
		search.findViewById(R.id.tv_search).performClick();
		// Searching with empty input is refused with a toast before any query is sent.
		assertEquals(host.app.getString(R.string.searchpos_pls_input), AppHost.toast());
		((EditText) search.findViewById(R.id.edit_input_number)).setText("Lakeside Cafe");
		search.findViewById(R.id.tv_search).performClick();
		ListView results = search.findViewById(R.id.lv_searchContact);
		assertTrue(host.runUntil(() -> shownWithText(results, "Lakeside Cafe") != null, 3000));
		// The first result row is clicked through the ListView with position 0 and id 0.
		results.performItemClick(results.getChildAt(0), 0, 0);
		host.returnResult(search, position);
		assertTrue(host.runUntil(() -> textShown(host.app.getString(R.string.position_selectpos)), 3000));
		position.findViewById(R.id.rl_send).performClick();
		host.returnResult(position, share);
		// The shown place is both coordinates printed with six decimals each, joined by a comma
		// and a space.
		String place = "39.900000, 116.400000";
		assertEquals(place, ((TextView) share.findViewById(R.id.tv_pos)).getText().toString());
		publish(host, main);
		assertTrue(host.runUntil(() -> StandInServers.backend().moments(me).length() > 0, 10000));
		JSONObject moment = StandInServers.backend().moments(me).getJSONObject(0);
		assertEquals(place, moment.getString("location"));
		// The server keeps the latitude as a number, compared within 1e-6.
		assertEquals(39.9, moment.getDouble("lat"), 1e-6);
	}

	/** Signs a user up, taps the launcher icon and returns the main tabs. */
	private static NeonActivity start(AppHost host, String number, String nick) {
		// Registers only when the stored number differs. A user who has just posted with the same
		// number, as in ownMomentPrivateThenDeleted, keeps that account and session.
		if (!number.equals(PrefManager.getInstance().getString("number"))) {
			host.register(number, "secret", nick, 2);
		}
		// A user who allowed the location the nearby tab asks for.
		AppHost.allowLocation();
		// The launcher can take longer than the other screens to reach the main tabs, so the wait
		// is 10 seconds.
		host.launch();
		Activity main = host.follow(10000);
		assertEquals(NeonActivity.class, main.getClass());
		return (NeonActivity) main;
	}

	// ---- the rules and error paths these jobs rest on ----

	@Test
	public void commentRefusedToStrangersAndMomentGoneAnswersDeleted() throws Exception {
		// Ola changes her privacy settings right after registering, so the change applies to her
		// account. Ben's comment is then refused. When her other phone removes the moment, his
		// like is answered with the deleted toast and the count stays 0.
		AppHost host = AppHost.start();
		author = host.register("13819000901", "secret", "Ola", 1);
		ConnectUtil.getInstance().updatePrivacy(0, 1, 0);
		String momentId = postAs("Quiet day", 0);
		NeonActivity main = start(host, "13819000902", "Ben");
		PostDetailActivity detail = openFromRecommend(host, main, "Quiet day");
		detail.findViewById(R.id.ll_comment).performClick();
		assertTrue(host.runUntil(() -> top(R.id.et_input) != null, 3000));
		((EditText) top(R.id.et_input)).setText("Hello");
		top(R.id.tv_send).performClick();
		assertEquals(host.app.getString(R.string.customtoast_forbid_comment), AppHost.toast());
		assertEquals(0, comments(momentId).length());
		// Her phone deletes the moment while his detail screen still shows it.
		otherPhone(host, "momentRemove/" + momentId + "/" + author + "/1");
		// The comment window is closed first so the like button on the detail screen can be
		// clicked.
		top(R.id.iv_close).performClick();
		detail.findViewById(R.id.ll_zan).performClick();
		assertTrue(host.runUntil(() -> host.app.getString(R.string.if_post_deleted).equals(AppHost.toast()), 5000));
		assertEquals("0", ((TextView) detail.findViewById(R.id.tv_zan)).getText().toString());
	}

	@Test
	public void albumSelectionLimitsAndMissingFiles() throws Exception {
		// Ten photos, one more than the limit of 9 that the test expects to find in preferences.
		AppHost host = AppHost.start();
		for (int i = 0; i < 10; i++) {
			Gallery.files.add(host.photo("p" + i + ".jpg", 64, 48));
		}
		NeonActivity main = start(host, "13819000911", "Pia");
		FilterActivity filter = album(host, main);
		RecyclerView grid = filter.findViewById(R.id.crv);
		int max = PrefManager.getInstance().getInt("ALBUM_PHOTO_MAX_SEL_COUNT");
		assertEquals(9, max);
		// The tenth tap goes past the limit, so it is refused with the toast and the counter stays
		// at 9.
		for (int i = 0; i < 10; i++) {
			thumb(grid, i).performClick();
		}
		assertEquals(host.app.getString(R.string.album_max_pic_num, max), AppHost.toast());
		assertEquals("9", ((TextView) filter.findViewById(R.id.tv_selectCount)).getText().toString());
		// Taps 8 down to 2 unselect seven photos, leaving items 0 and 1 selected.
		for (int i = 8; i >= 2; i--) {
			thumb(grid, i).performClick();
		}
		// The file behind item 9 is deleted from disk, so selecting it now reports the picture as
		// missing.
		assertTrue(new File(AlbumFragment.getInstance().thumbMedias.get(9).getPath()).delete());
		thumb(grid, 9).performClick();
		assertEquals(host.app.getString(R.string.warning_pic_not_found), AppHost.toast());
		// Two photos skip the editor and go straight to the share screen.
		filter.findViewById(R.id.tv_finish).performClick();
		Activity share = host.follow(3000);
		assertEquals(ShareActivity.class, share.getClass());
		assertEquals(2, ((ShareActivity) share).picHandle.getPaths().size());
		assertTrue(share.findViewById(R.id.view_shader1).isShown());
		// A picture job that holds an empty entry and a missing file drops both, without a crash.
		PicHandle handle = new PicHandle();
		handle.setPaths(new ArrayList<>(Arrays.asList(null, AlbumFragment.getInstance().thumbMedias.get(9).getPath())));
		// The PicHandle goes to ShareService as the "data" extra. The test then polls that same
		// object's path list until it is empty.
		host.app.startService(new Intent(host.app, ShareService.class).putExtra("data", handle));
		assertTrue(host.runUntil(() -> handle.getPaths().isEmpty(), 3000));
	}

	/** Taps the centre button and the album tab. */
	private FilterActivity album(AppHost host, NeonActivity main) {
		// Registers Gallery under the media store authority before the album opens, so the album's
		// queries are answered from Gallery.files.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		main.findViewById(R.id.rl_filter).performClick();
		FilterActivity filter = (FilterActivity) host.follow(3000);
		((ViewGroup) filter.findViewById(R.id.ctw)).getChildAt(0).performClick();
		// The grid is loaded asynchronously, so the wait is for at least one child and not just
		// for the view to exist.
		assertTrue(host.runUntil(() -> filter.findViewById(R.id.crv) != null
				&& ((RecyclerView) filter.findViewById(R.id.crv)).getChildCount() > 0, 5000));
		// The chain is reset here, so every flow that opens the album starts it as main tabs, then
		// album screen.
		chain.clear();
		chain.add(main);
		chain.add(filter);
		return filter;
	}

	/** The album grid's thumbnail at position, which the user taps to select it. */
	private static View thumb(RecyclerView grid, int position) {
		// A holder exists only for an item that is laid out. For one off-screen, the grid scrolls
		// to it and the main looper is idled so layout runs, and then the lookup is tried again. A
		// position at or past the item count, such as 10 in a ten-item grid, returns null without
		// scrolling.
		RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
		if (holder == null && position < grid.getAdapter().getItemCount()) {
			grid.scrollToPosition(position);
			shadowOf(Looper.getMainLooper()).idle();
			holder = grid.findViewHolderForAdapterPosition(position);
		}
		return holder == null ? null : holder.itemView.findViewById(R.id.iv_thumb);
	}

	/** Selects the album's item at position, taps Done and Next in its editor: the share screen. */
	private ShareActivity shareScreen(AppHost host, FilterActivity filter, int position) {
		// When the selection counter is already visible, the caller has selected items itself and
		// position is not tapped.
		RecyclerView grid = filter.findViewById(R.id.crv);
		if (filter.findViewById(R.id.tv_selectCount).getVisibility() != View.VISIBLE) {
			thumb(grid, position).performClick();
		}
		filter.findViewById(R.id.tv_finish).performClick();
		Activity editor = host.follow(3000);
		chain.add(editor);
		editor.findViewById(R.id.tv_next).performClick();
		Activity share = host.follow(5000);
		assertEquals(ShareActivity.class, share.getClass());
		chain.add(share);
		return (ShareActivity) share;
	}

	/** Taps Send on the share screen; each screen of the way hands its result back to the main tabs. */
	private void publish(AppHost host, NeonActivity main) {
		// The last screen in chain is the share screen, and its tv_next is the Send button.
		chain.get(chain.size() - 1).findViewById(R.id.tv_next).performClick();
		// Hands results back from the end of the chain, each screen to the one before it. A
		// four-screen chain makes three calls: share to editor, editor to album, album to main
		// tabs.
		for (int i = chain.size() - 1; i > 0; i--) {
			host.returnResult(chain.get(i), chain.get(i - 1));
		}
	}

	/**
	 * Another user publishes a public moment through the app's client, as their phone does: a photo,
	 * or a video when it has a price.
	 */
	private String postBy(AppHost host, String number, String nick, String text, int price) throws Exception {
		// The new poster's id is kept in author for later server lookups such as moment(author,
		// id).
		author = host.register(number, "secret", nick, 1);
		return postAs(text, price);
	}

	/**
	 * Publishes through the client's current session, so the moment belongs to whoever registered
	 * or logged in last. A positive price makes it media type 2 with a clip URL. Otherwise it is
	 * type 1 with an empty video URL. Both use the user's resource domain and a 48 by 64 cover.
	 * The returned string is the response's "data" field, which the tests use as the moment id.
	 */
	private static String postAs(String text, int price) throws Exception {
		String media = PrefManager.getInstance().getString("userResdomain");
		List<IFMedia> list = new ArrayList<>();
		list.add(new IFMedia(price > 0 ? 2 : 1, media + "cover.jpg", price > 0 ? media + "clip.mp4" : "", 48, 64));
		String result = ConnectUtil.getInstance().publishMoment(new IFMoment(price > 0 ? 2 : 1, list, text,
				new ArrayList<>(), new ArrayList<>(), "", 39.9, 116.4, 1, price, System.currentTimeMillis()));
		return new JSONObject(result).getString("data");
	}

	/**
	 * Uses the tab at index 1, clicks the list row that holds the text, and waits until the
	 * detail's view counter is shown.
	 */
	private static PostDetailActivity openFromRecommend(AppHost host, NeonActivity main, String text) {
		AppHost.tapTab(main, 1);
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
		// Scans the owner's whole list and returns the first entry whose momentId matches, or null
		// when none does, which the deletion test waits for.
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
		// Starts from the activity's decor view, so only that window is searched.
		return find(activity.getWindow().getDecorView(), text);
	}

	private static View shownWithText(View root, String text) {
		return find(root, text);
	}

	/**
	 * Depth-first search that skips hidden subtrees. When the match sits inside a RecyclerView or
	 * AdapterView, the list's direct child is returned instead, so a click lands on the item. A
	 * TextView in a feed row yields that row. If lists are nested, the outermost list's child
	 * wins, because each list level on the way up replaces the result.
	 */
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
		// The looper is idled first so that a menu or dialog opened by the previous click is
		// attached before the windows are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// The window list is walked from its end, so the most recently added window, such as a
		// popup over the screen, is searched first.
		for (int i = windows.size() - 1; i >= 0; i--) {
			View found = find(windows.get(i), text);
			// A menu row without its own click listener responds only through its list, so it is
			// clicked with its position and id rather than performClick.
			if (found != null && !found.hasOnClickListeners() && found.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) found.getParent();
				int position = list.getPositionForView(found);
				list.performItemClick(found, position, list.getItemIdAtPosition(position));
				return;
			} else if (found != null) {
				found.performClick();
				return;
			}
		}
		// Fails the test when no window shows the text, instead of silently skipping the tap.
		throw new AssertionError("nothing shown reads " + text);
	}

	/** A moment's comments as the app's client loads them (latest first, each with its first replies). */
	private static JSONArray comments(String momentId) {
		// Any failure becomes an unchecked exception, so callers, including the polling lambdas,
		// need not handle checked exceptions.
		try {
			return new JSONObject(ConnectUtil.getInstance().removeComment(momentId, 0)).getJSONArray("data");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The shown view with this id in the topmost window that has one. */
	private static View top(int id) {
		// Searches windows from the most recent back and returns the first match that is shown. A
		// view that exists but is hidden, such as tv_send with empty input, counts as absent.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View view = windows.get(i).findViewById(id);
			if (view != null && view.isShown()) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Unlike tap and top, every window counts here, in any order.
	 */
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
		// The view must be attached, because the visible insets live in its attach info. The
		// bottom inset is set to half the root view's height, and a layout is then requested so
		// the window re-lays itself out around the covered half.
		Field attachInfo = View.class.getDeclaredField("mAttachInfo");
		attachInfo.setAccessible(true);
		Object info = attachInfo.get(view);
		Field insets = info.getClass().getDeclaredField("mVisibleInsets");
		insets.setAccessible(true);
		((Rect) insets.get(info)).bottom = view.getRootView().getHeight() / 2;
		view.getRootView().requestLayout();
	}

	/** A call another user's phone makes to the backend. */
	private static String otherPhone(AppHost host, String path) throws Exception {
		// Requests interfacedomain plus the path as a plain GET and returns the body decoded as
		// UTF-8.
		try (InputStream in = new URL(host.settings.get("interfacedomain") + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}


	/** A video on the device (the native stand-in reads any file as a ten-second clip). */
	private static File video(AppHost host, String name) throws Exception {
		// Writes 4096 zero bytes to a file in the app's external files directory. The .mp4 name is
		// what makes Gallery list it as a video.
		File file = new File(host.app.getExternalFilesDir(null), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[4096]);
		}
		return file;
	}

	/** The device's media store: the photos and videos the test put on the device. */
	public static class Gallery extends ContentProvider {
		/**
		 * The files are shared by all queries and kept in insertion order. Names ending in .mp4
		 * are listed as videos and all others as images.
		 */
		static final List<File> files = new ArrayList<>();

		/**
		 * Only paths ending in "/media" return rows, and a path containing "/video/" selects
		 * videos. Ids start at 1 and count only the listed files, so with cat.jpg and clip.mp4
		 * each query returns one row, both with id 1. Width, height and duration are fixed values.
		 * Any other requested column gets the file's modification time in seconds.
		 */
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
