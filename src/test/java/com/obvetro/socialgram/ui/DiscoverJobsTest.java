package com.obvetro.socialgram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvetro.socialgram.AppHost;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.RTNearBy;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Discovering people, notifications and rewards, each run from the launcher
 * against the stand-in servers. Each test has its own place, so the people nearby are its own.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

	/**
	 * One day in milliseconds, 86,400,000; dividing the age of a stored show time by it gives
	 * whole days, rounded down.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@After
	public void tearDown() {
		// JUnit runs this after every test, passed or failed, so each test's start begins from a
		// reset host.
		AppHost.reset();
	}

	/**
	 * With one user nearby she is the top card; a drag to the right by the panel's full width
	 * should count as a like on the server.
	 */
	@Test
	public void nearbyCardSwipedRightLikesThatUser() throws Exception {
		AppHost host = start(31.01, 121.01);
		long mia = other(host, "13818000011", "Mia", 2);
		me(host, "13818000010");
		NeonActivity main = main(host);
		CardFragment cards = cards(host, main);
		assertEquals("Mia", top(cards).nickNameText.getText().toString());
		drag(cards.cardPanel, cards.cardPanel.getWidth());
		// getMyLikeList returns JSON text, so this is a substring match on "userId":<id> and
		// relies on the id being written unquoted and without spaces.
		assertTrue(host.runUntil(() -> ConnectUtil.getInstance().getMyLikeList(0).contains("\"userId\":" + mia), 5000));
	}

	@Test
	public void swipeHintsFollowTheServersCounts() throws Exception {
		// SLIDE_COMPLETE_INFO_NUM 5: past 5 swipes an incomplete profile is hinted at once;
		// SLIDE_GIFT_NOTICE_NUM 10: past 10, the next right swipe suggests a gift for that user
		AppHost host = start(31.20, 121.20);
		// Twelve others, numbered 13818000210 to 13818000221, so cards remain for eleven left
		// swipes and one right swipe.
		for (int i = 0; i < 12; i++) {
			other(host, "138180002" + (10 + i), "Ann" + i, 2);
		}
		me(host, "13818000200");
		CardFragment cards = cards(host, main(host));
		for (int i = 1; i <= 11; i++) {
			swipe(host, cards, -1);
			// hint() returns 0 when no dialog is showing, so the info picture is expected on the
			// seventh left swipe only, and no hint on the swipes before or after it.
			assertEquals(i == 7 ? R.drawable.detaileddialog_info : 0, hint());
			if (i == 7) {
				// Dismissed so the later hint() calls, which read the latest dialog, see nothing
				// showing.
				ShadowDialog.getLatestDialog().dismiss();
			}
		}
		// The twelfth swipe, and the first to the right, comes after more than ten swipes, so it
		// should bring the gift picture.
		swipe(host, cards, 1);
		assertEquals(R.drawable.detaileddialog_gift, hint());
		ShadowDialog.getLatestDialog().findViewById(R.id.iv).performClick();
		// A tap on the gift picture should leave a showing dialog that holds the vp_ads pager.
		assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.vp_ads) != null);
	}

	@Test
	public void distanceFilterReloadsNearbyWithinIt() throws Exception {
		// far from the other tests' places: the default limit (100 km) keeps their people out
		AppHost host = start(35.0, 121.0);
		// Near shares the device's place; Far is 0.5 degrees of latitude north, about 55 km,
		// inside the default limit, so both are listed and Near comes first.
		other(host, "13818000231", "Near", 2);
		other(host, "13818000232", "Far", 2, 0.5);
		me(host, "13818000230");
		NeonActivity main = main(host);
		CardFragment cards = cards(host, main);
		assertEquals(Arrays.asList("Near", "Far"), names(cards));
		main.findViewById(R.id.iv_filter).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		View distance = filter.findViewById(R.id.sss_dis);
		// Waits for layout so the slider has a width; the result is ignored, and a slider that
		// never lays out shows up in the label check below.
		host.runUntil(() -> distance.getWidth() > 0, 1000);
		// Slides from 15 px short of the right end to 16 px from the left, to the slider's low
		// end, which should read "<1km" and be stored as a maxDistance of 1.
		slide(distance, distance.getWidth() - 15, 16);
		assertEquals("<1km", ((TextView) filter.findViewById(R.id.tv_disSelect)).getText().toString());
		filter.findViewById(R.id.tv_ok).performClick();
		assertTrue(host.runUntil(() -> names(cards).equals(Arrays.asList("Near")), 5000));
		assertEquals(1, PrefManager.getInstance().getInt("maxDistance"));
	}

	@Test
	public void deniedLocationSaysSoAndStillShowsPeople() throws Exception {
		// The denied case: both permissions come back denied.
		locationAnswered(31.02, 121.02, "13818000021", "13818000020", false);
	}

	@Test
	public void dismissedLocationRequestSaysSoAndStillShowsPeople() throws Exception {
		// The dismissed case: the result arrives with empty arrays, as Android delivers a
		// cancelled request.
		locationAnswered(31.021, 121.021, "13818000023", "13818000022", true);
	}

	@Test
	public void mutualLikeBringsMatchDialogThatOpensChat() throws Exception {
		AppHost host = start(31.03, 121.03);
		long zoe = other(host, "13818000031", "Zoe", 2);
		long me = me(host, "13818000030");
		// In the slide call uid is the one who swipes and fid the one swiped; Zoe likes me first,
		// so my right swipe makes the like mutual.
		api(host, "slide", new JSONObject().put("uid", zoe).put("fid", me).put("isLike", 1));
		NeonActivity main = main(host);
		CardFragment cards = cards(host, main);
		drag(cards.cardPanel, cards.cardPanel.getWidth());
		// The latest dialog could be some other dialog, so the wait also needs the chat button
		// before the match dialog is used.
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_chat) != null, 8000));
		Dialog match = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.dialog_bothlike_hint, "Zoe"),
				((TextView) match.findViewById(R.id.tv_hint)).getText().toString());
		match.findViewById(R.id.tv_chat).performClick();
		Intent chat = shadowOf(host.app).getNextStartedActivity();
		assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen is started for Zoe, carried under ChatDetailActivity.friendIdKey; 0 is
		// the default if the extra is missing.
		assertEquals(zoe, chat.getLongExtra(ChatDetailActivity.friendIdKey, 0));
	}

	@Test
	public void searchFindsUserByNameAndLikesFromTheList() throws Exception {
		AppHost host = start(31.04, 121.04);
		long kai = other(host, "13818000041", "Kai Search", 1);
		me(host, "13818000040");
		NeonActivity main = main(host);
		main.findViewById(R.id.iv_search).performClick();
		SearchSBActivity search = (SearchSBActivity) host.follow(3000);
		search.findViewById(R.id.iv_search).performClick();
		// An empty query is refused with a toast before any search is made.
		assertEquals(search.getString(R.string.searchsb_pls_input), AppHost.toast());
		search.etInput.setText("nobody by this name");
		search.findViewById(R.id.iv_search).performClick();
		TextView empty = search.findViewById(R.id.tv_empty);
		// A query that matches no one shows the empty view with the searchsb_empty text.
		assertTrue(host.runUntil(() -> empty.isShown(), 5000));
		assertEquals(search.getString(R.string.searchsb_empty), empty.getText().toString());
		// The lower-case query is expected to find the nickname "Kai Search".
		search.etInput.setText("kai search");
		search.findViewById(R.id.iv_search).performClick();
		assertTrue(host.runUntil(() -> search.recyclerView.getChildCount() > 0, 5000));
		View row = search.recyclerView.getChildAt(0);
		assertEquals("Kai Search", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		row.findViewById(R.id.tv_like).performClick();
		assertTrue(host.runUntil(() -> ConnectUtil.getInstance().getMyLikeList(0).contains("\"userId\":" + kai), 5000));
	}

	@Test
	public void profileFromCardIsLikedAndTheCardMovesOn() throws Exception {
		AppHost host = start(31.05, 121.05);
		long nia = other(host, "13818000051", "Nia", 2);
		other(host, "13818000052", "Ola", 2);
		me(host, "13818000050");
		NeonActivity main = main(host);
		CardFragment cards = cards(host, main);
		OtherInfoActivity profile = profile(host, cards);
		assertTrue(AppHost.texts(profile).contains("Nia"));
		// Loaded again (back from the nature test) after she added a tag: the new row shows, the pages stay.
		int pages = ((ViewPager) profile.findViewById(R.id.vp_pics)).getAdapter().getCount();
		// Nia's own profile gets a tag through the user-info URL, as her client would post it.
		ConnectUtil.getInstance().httpPost(ConnectUtil.updateUserInfoUrl,
				new JSONObject().put("userId", nia).put("voiceGreetingUrl", "").put("personalTags", "hiking,").toString());
		// Calls the result hook by hand with request code 5 and a cancel, as when the nature test
		// screen is left, so the profile loads again.
		profile.onActivityResult(5, Activity.RESULT_CANCELED, null);
		// The reload should add the label row to the info list, while the photo pager keeps the
		// page count read above.
		assertTrue(host.runUntil(() -> profile.infoAdapter.getMenuTypes().contains(R.string.editinfo_menu_label), 5000));
		assertEquals(pages, ((ViewPager) profile.findViewById(R.id.vp_pics)).getAdapter().getCount());
		// a chat with a stranger needs a complete profile of one's own
		profile.findViewById(R.id.iv_comment).performClick();
		// A chat with a stranger first asks the app's user to complete a profile; that hint dialog
		// is dismissed before the like.
		assertTrue(host.runUntil(() -> dialogText(R.id.tv_hint1) != null, 5000));
		assertEquals(profile.getString(R.string.msg_not_chat_hint1), dialogText(R.id.tv_hint1));
		ShadowDialog.getLatestDialog().dismiss();
		profile.findViewById(R.id.iv_like).performClick();
		// Liking from the profile finishes it.
		assertTrue(host.runUntil(profile::isFinishing, 5000));
		assertTrue(ConnectUtil.getInstance().getMyLikeList(0).contains("\"userId\":" + nia));
		// The finished profile's result is handed to the main screen by hand, and it should move
		// the cards on so Ola is on top.
		shadowOf(main).receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		assertTrue(host.runUntil(() -> top(cards).nickNameText.getText().toString().equals("Ola"), 5000));
	}

	@Test
	public void blockFromProfileThenUnblockInSettings() throws Exception {
		AppHost host = start(31.06, 121.06);
		other(host, "13818000061", "Pia", 2);
		me(host, "13818000060");
		NeonActivity main = main(host);
		OtherInfoActivity profile = profile(host, cards(host, main));
		profile.findViewById(R.id.rl_more).performClick();
		// The block choice sits in the profile's popup menu, not in a dialog.
		tap(popup(host), profile.getString(R.string.sexpopup_pullblack));
		assertTrue(host.runUntil(() -> profile.getString(R.string.customtoast_black_suc).equals(AppHost.toast()), 5000));
		assertTrue(ConnectUtil.getInstance().getBlackList(0).contains("Pia"));
		profile.onBackPressed();

		AppHost.tapTab(main, 4);
		// Waits for the profile tab's layout; the result is ignored, and a missing button fails in
		// the click below.
		host.runUntil(() -> main.findViewById(R.id.rl_set) != null, 3000);
		main.findViewById(R.id.rl_set).performClick();
		// Settings, then its safety and privacy screen, then the blacklist, each taken in turn
		// from host.next().
		Activity settings = host.next();
		tap(settings.getWindow().getDecorView(), settings.getString(R.string.setting_safe_private));
		host.next().findViewById(R.id.ll_black).performClick();
		BlackListActivity blacklist = (BlackListActivity) host.next();
		assertTrue(host.runUntil(() -> AppHost.texts(blacklist).contains("Pia"), 5000));
		tap(blacklist.getWindow().getDecorView(), "Pia");
		// A tap on the blocked user's row brings a dialog whose remove choice unblocks her; the
		// list then shows its empty text and the server's blacklist no longer names her.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), blacklist.getString(R.string.warningdialog_blacklist_remove));
		assertTrue(host.runUntil(() -> blacklist.getString(R.string.customtoast_cancelblack_suc).equals(AppHost.toast()), 5000));
		assertEquals(blacklist.getString(R.string.blacklist_black_empty), ((TextView) blacklist.findViewById(R.id.tv_empty)).getText().toString());
		assertTrue(!ConnectUtil.getInstance().getBlackList(0).contains("Pia"));
	}

	@Test
	public void reportFromProfileNeedsReasonThenReachesServer() throws Exception {
		AppHost host = start(31.07, 121.07);
		long qia = other(host, "13818000071", "Qia", 2);
		me(host, "13818000070");
		OtherInfoActivity profile = profile(host, cards(host, main(host)));
		String hint = profile.getString(R.string.input_report_man_hint);
		profile.findViewById(R.id.rl_more).performClick();
		tap(popup(host), profile.getString(R.string.sexpopup_report));
		// A report with an empty reason is refused with a hint toast and the dialog's input stays
		// empty, so a second report with a reason is needed.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertEquals(hint, AppHost.toast());
		profile.findViewById(R.id.rl_more).performClick();
		tap(popup(host), profile.getString(R.string.sexpopup_report));
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("fake photos");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertTrue(host.runUntil(() -> profile.getString(R.string.customtoast_report_suc).equals(AppHost.toast()), 5000));
		// The newest report in the backend's list is taken as the one just sent.
		JSONObject report = StandInServers.backend().reports().get(StandInServers.backend().reports().size() - 1);
		assertEquals(qia, report.getLong("accusationUserId"));
		assertEquals("fake photos", report.getString("accDesc"));
	}

	@Test
	public void likeListsShowBothWaysAndUnlikeFromProfile() throws Exception {
		AppHost host = start(31.08, 121.08);
		long[] fans = {other(host, "13818000081", "Rae", 2), other(host, "13818000082", "Sue", 2),
				other(host, "13818000083", "Tia", 2), other(host, "13818000084", "Uma", 2)};
		long me = me(host, "13818000080");
		for (long fan : fans) {
			api(host, "slide", new JSONObject().put("uid", fan).put("fid", me).put("isLike", 1));
		}
		api(host, "slide", new JSONObject().put("uid", me).put("fid", fans[0]).put("isLike", 1));
		NeonActivity main = main(host);
		AppHost.tapTab(main, 4);
		host.runUntil(() -> main.findViewById(R.id.tv_likeme) != null, 3000);
		// who likes me: a member sees all, others LIKE_ME_ALLOW_CHECK_COUNT (3) and the member row
		main.findViewById(R.id.tv_likeme).performClick();
		LikeMeActivity likeMe = (LikeMeActivity) host.next();
		// Without membership only three likers are named, so the first fan, Rae, is not expected
		// here.
		assertTrue(host.runUntil(() -> AppHost.texts(likeMe).containsAll(Arrays.asList("Uma", "Tia", "Sue")), 5000));
		// Scrolls to the last item and lets the app run 300 ms, so the member row is laid out
		// before the search; runUntil with false just waits out the time.
		likeMe.recyclerView.scrollToPosition(3);
		host.runUntil(() -> false, 300);
		assertTrue(find(likeMe.recyclerView, likeMe.getString(R.string.discover_likeme_viphint)) != null);
		// Four items: the three names plus the member row.
		assertEquals(4, likeMe.adapter.getItemCount());
		likeMe.finish();
		// whom I like; unlike from the profile's menu
		main.findViewById(R.id.tv_wolike).performClick();
		ILikeActivity iLike = (ILikeActivity) host.next();
		assertTrue(host.runUntil(() -> AppHost.texts(iLike).contains("Rae"), 5000));
		tap(iLike.getWindow().getDecorView(), "Rae");
		OtherInfoActivity profile = (OtherInfoActivity) host.next();
		assertTrue(host.runUntil(() -> profile.userInfo != null, 5000));
		profile.findViewById(R.id.rl_more).performClick();
		tap(popup(host), profile.getString(R.string.sexpopup_dislike_ta));
		assertTrue(host.runUntil(() -> profile.getString(R.string.otherinfo_set_dislike_suc).equals(AppHost.toast()), 5000));
		// After the dislike, Rae is no longer in my like list on the server.
		assertTrue(!ConnectUtil.getInstance().getMyLikeList(0).contains("\"userId\":" + fans[0]));
	}

	@Test
	public void memberSeesEveryoneWhoLikesThem() throws Exception {
		AppHost host = start(31.09, 121.09);
		// Here the app's user registers before the fans, who sign up through the API and like him
		// at once.
		long me = me(host, "13818000090");
		for (int i = 1; i <= 4; i++) {
			long fan = other(host, "1381800009" + i, "Fan" + i, 2);
			api(host, "slide", new JSONObject().put("uid", fan).put("fid", me).put("isLike", 1));
		}
		// a month of VIP, paid (only a test's own call pays an order)
		String order = api(host, "payRequire", new JSONObject().put("userId", me).put("sellPackageId", 1)
				.put("channel", "wx")).getJSONObject("data").getString("id");
		// Only the backend's markPaid completes an order; the app's payment flow is not used.
		assertTrue(StandInServers.backend().markPaid(order));
		NeonActivity main = main(host);
		AppHost.tapTab(main, 4);
		host.runUntil(() -> main.findViewById(R.id.tv_likeme) != null, 3000);
		main.findViewById(R.id.tv_likeme).performClick();
		LikeMeActivity likeMe = (LikeMeActivity) host.next();
		// A member gets all four likers and, below, no member row.
		assertTrue(host.runUntil(() -> likeMe.adapter != null && likeMe.adapter.getFriends().size() == 4, 5000));
		assertEquals(4, likeMe.adapter.getItemCount());
		likeMe.recyclerView.scrollToPosition(3);
		host.runUntil(() -> false, 300);
		assertTrue(find(likeMe.recyclerView, likeMe.getString(R.string.discover_likeme_viphint)) == null);
	}

	@Test
	public void friendsPageListsMutualLikesAndOpensProfile() throws Exception {
		AppHost host = start(31.10, 121.10);
		long vic = other(host, "13818000101", "Vic", 1);
		long wes = other(host, "13818000102", "Wes", 1);
		long emile = other(host, "13818000103", "Émile", 1);
		long me = me(host, "13818000100");
		// Each pair likes both ways, which makes them friends; the order of the likes differs from
		// the order expected on the list.
		for (long friend : new long[] {emile, wes, vic}) {
			api(host, "slide", new JSONObject().put("uid", me).put("fid", friend).put("isLike", 1));
			api(host, "slide", new JSONObject().put("uid", friend).put("fid", me).put("isLike", 1));
		}
		NeonActivity main = main(host);
		AppHost.tapTab(main, 3);
		host.runUntil(() -> false, 500);
		// Index 1 of the discover_chafri_title array is the friends page of the messages tab.
		tap(main.getWindow().getDecorView(), main.getResources().getStringArray(R.array.discover_chafri_title)[1]);
		ListView friends = main.findViewById(R.id.child2).findViewById(R.id.lv_friends);
		assertTrue(host.runUntil(() -> friends.getChildCount() == 3, 5000));
		// Friends are sorted by name, so Vic comes before Wes; a name whose first letter has no
		// pinyin goes last, under "#".
		assertTrue(find(friends.getChildAt(0), "Vic") != null && find(friends.getChildAt(1), "Wes") != null);
		// No pinyin for "É": the friend is listed last, under "#".
		assertTrue(find(friends.getChildAt(2), "Émile") != null && find(friends.getChildAt(2), "#") != null);
		// The friends should also be stored in the local database.
		assertEquals(3, new DBAdapter(main).getFriends().size());
		tap(friends, "Wes");
		Intent profile = shadowOf(host.app).getNextStartedActivity();
		assertEquals(OtherInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(wes, profile.getLongExtra("fid", 0));
	}

	@Test
	public void notificationsCountNewLikerAndOpeningClearsIt() throws Exception {
		AppHost host = start(31.11, 121.11);
		long xan = other(host, "13818000111", "Xan", 2);
		long me = me(host, "13818000110");
		api(host, "slide", new JSONObject().put("uid", xan).put("fid", me).put("isLike", 1));
		NeonActivity main = main(host);
		AppHost.tapTab(main, 3);
		host.runUntil(() -> false, 500);
		// Index 2 of the same array is the notifications page.
		tap(main.getWindow().getDecorView(), main.getResources().getStringArray(R.array.discover_chafri_title)[2]);
		RecyclerView list = main.findViewById(R.id.child3).findViewById(R.id.rcv_sysMSG);
		assertTrue(host.runUntil(() -> list.getChildCount() > 0, 3000));
		View likes = list.getChildAt(0);
		assertEquals(main.getString(R.string.newlike_title), ((TextView) likes.findViewById(R.id.tv_name)).getText().toString());
		// One new liker gives a badge of "1" on the first row, the new-likes row.
		assertEquals("1", ((TextView) likes.findViewById(R.id.tv_newMSGHint)).getText().toString());
		likes.performClick();
		NewLikeActivity newLikes = (NewLikeActivity) host.next();
		assertTrue(host.runUntil(() -> AppHost.texts(newLikes).contains("Xan"), 5000));
		// Opening the new likes clears the row's badge and sets the server's new_like_me_count to
		// 0.
		assertTrue(host.runUntil(() -> list.getChildAt(0).findViewById(R.id.tv_newMSGHint).getVisibility() != View.VISIBLE, 5000));
		assertEquals(0, new JSONObject(ConnectUtil.getInstance().getNewMsg()).getJSONObject("data").getInt("new_like_me_count"));
	}

	@Test
	public void rateAppPromptOpensStoreAndRewardsBeans() throws Exception {
		AppHost host = start(31.12, 121.12);
		NeonActivity main = ratePrompt(host, "13818000120");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent store = shadowOf(host.app).getNextStartedActivity();
		assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
		String congrats = main.getString(R.string.warning_congradu, 30, main.getString(R.string.rcvred_unit_bean));
		// The reward dialog is awaited for up to 15 s and should name 30 gold beans, which the
		// stored account then holds.
		assertTrue(host.runUntil(() -> congrats.equals(dialogText(R.id.tv_message)), 15000));
		assertEquals(30, ConnectUtil.getInstance().loadAccount().getGoldBean());
		// Rating is recorded, so the prompt is not meant to return.
		assertTrue(PrefManager.getInstance().getBoolean("KEY_BOL_COMMED"));
	}

	@Test
	public void rateAppWithoutStoreSaysSoAndAsksAgainLater() throws Exception {
		AppHost host = start(31.13, 121.13);
		NeonActivity main = ratePrompt(host, "13818000130");
		// With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
		// that no activity resolves, which makes the store link fail.
		shadowOf(host.app).checkActivities(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(main.getString(R.string.customtoast_no_market), AppHost.toast());
		long days = (System.currentTimeMillis() - PrefManager.getInstance().getLong("KEY_LON_COMM_LAST_SHOWTIME")) / DAY;
		// Without a store the show time is stored about six days back, one day short of the
		// seven-day interval; the division rounds down.
		assertEquals(6, days);
		// The rating is not recorded, since the store never opened.
		assertTrue(!PrefManager.getInstance().getBoolean("KEY_BOL_COMMED"));
	}

	@Test
	public void rateAppLaterWithAMonthsIntervalAsksAgainAMonthOn() throws Exception {
		AppHost host = start(31.131, 121.131);
		NeonActivity main = ratePrompt(host, "13818000131");
		shadowOf(host.app).checkActivities(true);
		// A 30-day interval set before the tap should put the stored show time 29 days back.
		PrefManager.getInstance().setInt("KEY_INT_COMM_LENGTH", 30);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(main.getString(R.string.customtoast_no_market), AppHost.toast());
		long days = (System.currentTimeMillis() - PrefManager.getInstance().getLong("KEY_LON_COMM_LAST_SHOWTIME")) / DAY;
		assertEquals(29, days);
	}

	// ---- helpers ----

	/**
	 * The location request denied, or dismissed (it then comes back with no results at all): the
	 * cards still show, with the hint that location is off.
	 */
	private static void locationAnswered(double lat, double lon, String other, String number, boolean dismissed) throws Exception {
		AppHost host = start(lat, lon);
		other(host, other, "Ada", 2);
		// Registered without me(), so location is not allowed and the app has to ask for it.
		host.register(number, "secret1", "Leo", 1);
		NeonActivity main = main(host);
		// Taken directly: cards() would wait for cards that only show once the request is
		// answered.
		CardFragment cards = (CardFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
		assertTrue(host.runUntil(() -> shadowOf(main).getLastRequestedPermission() != null, 5000));
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		// The denied answer passes two results, one for each permission the test expects in the
		// request.
		main.onRequestPermissionsResult(request.requestCode, dismissed ? new String[0] : request.requestedPermissions,
				dismissed ? new int[0] : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertTrue(host.runUntil(() -> cards.cardPanel.getVisibility() == View.VISIBLE, 10000));
		// Either way the cards show and the toast says location is off.
		assertEquals(main.getString(R.string.card_loc_right_close), AppHost.toast());
	}

	/** The device is at the given place: each test has its own, so the people nearby are its own. */
	private static AppHost start(double lat, double lon) {
		// commit writes at once, so the position is stored before the app starts; other() reads it
		// back from the same keys.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("stub_lat", String.valueOf(lat)).putString("stub_lon", String.valueOf(lon)).commit();
		return AppHost.start();
	}

	/** Another user, signed up through the stand-in server's own API where the device is. */
	private static long other(AppHost host, String number, String nick, int sex) throws Exception {
		return other(host, number, nick, sex, 0);
	}

	/** Another user, signed up dLat degrees north of the device. */
	private static long other(AppHost host, String number, String nick, int sex, double dLat) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
		// This request makes the server issue a code, which the backend then gives back for the
		// verify call.
		ConnectUtil.getInstance().httpGet(host.settings.get("interfacedomain") + "getVerifyCode/telNum/" + number + "?countryCode=86");
		JSONObject user = new JSONObject().put("countryCode", "86").put("telNum", number);
		// put returns the same object, so the signUp call below sends the number, country code and
		// verification code as well.
		api(host, "verifySMSCode", user.put("code", StandInServers.backend().smsCode(number, "86")));
		return api(host, "signUp", user.put("password", "x").put("nicknameZh", nick).put("sex", sex)
				.put("birthdayTimezone", 631152000L).put("lat", Double.parseDouble(prefs.getString("stub_lat", "")) + dLat)
				.put("lon", Double.parseDouble(prefs.getString("stub_lon", "")))).getJSONObject("data").getLong("userId");
	}

	/** The app's user, signed up with a photo that shows a face. */
	private static long me(AppHost host, String number) {
		long id = host.register(number, "secret1", "Leo", 1);
		// Marks the profile photo as showing a face and allows location, so the main screen makes
		// no permission request.
		PrefManager.getInstance().setBoolean("hasFace", true);
		AppHost.allowLocation();
		return id;
	}

	private static NeonActivity main(AppHost host) {
		host.launch();
		return (NeonActivity) host.follow(10000);
	}

	/**
	 * The main screen of a user who started the app more than REVIEW_COMMENT_APP_SHOW_TIME_LENGTH
	 * (7) days ago, with the rate-the-app prompt showing.
	 */
	private static NeonActivity ratePrompt(AppHost host, String number) {
		me(host, number);
		// A show time eight days back is past the seven-day interval, so the prompt should appear
		// on launch.
		PrefManager.getInstance().setLong("KEY_LON_COMM_LAST_SHOWTIME", System.currentTimeMillis() - 8 * DAY);
		NeonActivity main = main(host);
		assertTrue(host.runUntil(() -> main.getString(R.string.warning_go_comm).equals(dialogText(R.id.btn_ok)), 5000));
		// The message is compared as an English literal, so this check depends on the English
		// resources.
		assertEquals("Enjoying Socialgram? Rate it and get 30 gold beans.", dialogText(R.id.tv_message));
		return main;
	}

	/** The nearby tab, once its cards show. */
	private static CardFragment cards(AppHost host, NeonActivity main) {
		// The nearby tab is the fragment tagged "tab1"; its panel turns visible once the cards are
		// loaded.
		CardFragment cards = (CardFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
		assertTrue(host.runUntil(() -> cards.cardPanel.getVisibility() == View.VISIBLE, 10000));
		return cards;
	}

	/** The profile of the user on the top card, opened by a tap on the card, once it has loaded. */
	private static OtherInfoActivity profile(AppHost host, CardFragment cards) {
		top(cards).cardImage.performClick();
		OtherInfoActivity profile = (OtherInfoActivity) host.next();
		assertTrue(host.runUntil(() -> profile.userInfo != null, 5000));
		return profile;
	}

	/** The names on the cards to come, in order. */
	private static List<String> names(CardFragment cards) {
		List<String> names = new ArrayList<>();
		for (RTNearBy user : cards.cardPanel.getDataList()) {
			names.add(user.getNickName());
		}
		return names;
	}

	/** The card on top of the stack. */
	private static CardItemView top(CardFragment cards) {
		// The last child is drawn on top, so it is the card in front.
		return (CardItemView) cards.cardPanel.getChildAt(cards.cardPanel.getChildCount() - 1);
	}

	/** A swipe of the top card to the right (1) or left (-1), once the next card is on top. */
	private static void swipe(AppHost host, CardFragment cards, int direction) {
		// The label is compared by reference, so the wait ends once the top card's label holds a
		// different text object.
		CharSequence before = top(cards).nickNameText.getText();
		// A direction of 1 drags right by the panel's width, and -1 drags left.
		drag(cards.cardPanel, direction * cards.cardPanel.getWidth());
		assertTrue(host.runUntil(() -> top(cards).nickNameText.getText() != before, 3000));
	}

	/** The picture of the swipe hint showing, or 0. */
	private static int hint() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageView image = dialog == null || !dialog.isShowing() ? null : (ImageView) dialog.findViewById(R.id.iv);
		// Robolectric's drawable shadow gives the resource the picture was loaded from; with no
		// showing dialog or picture the result is 0.
		return image == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** A call to the stand-in server's own API, as another user's client makes it. */
	private static JSONObject api(AppHost host, String path, JSONObject body) throws Exception {
		// Posts the JSON body to the server's interface address plus the path and parses the
		// reply.
		return new JSONObject(ConnectUtil.getInstance().httpPost(host.settings.get("interfacedomain") + path, body.toString()));
	}

	/** The content of the popup window shown last. */
	private static View popup(AppHost host) {
		// Robolectric keeps the last popup window shown for the application; its content view is
		// the menu that tap() searches.
		return shadowOf(host.app).getLatestPopupWindow().getContentView();
	}

	/** A tap on the shown text under root (on the nearest view that takes taps). */
	private static void tap(View root, String text) {
		View view = find(root, text);
		assertTrue("no " + text, view != null);
		// Climbs from the text to the first view with a click listener; a row in an AdapterView
		// gets an item click at its position instead, since lists take taps through their item
		// listener.
		while (!view.hasOnClickListeners()) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				list.performItemClick(view, list.getPositionForView(view), 0);
				return;
			}
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		// isShown is false if the view or any parent is hidden, so hidden subtrees are skipped
		// whole.
		if (!view.isShown()) {
			return null;
		}
		// The text must not be null; the match is exact and on the whole text.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Depth first, so the first match in child order wins; null means nothing shown
				// has the text.
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text of a view on the dialog shown last, or null. */
	private static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when there is no dialog, it is no longer showing, or it has no such view.
		TextView view = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	/** A finger drags across the view by dx pixels. */
	private static void drag(View view, float dx) {
		// The drag starts a quarter of the width in; a negative dx moves left.
		slide(view, view.getWidth() / 4f, view.getWidth() / 4f + dx);
	}

	/** A finger slides across the view from one x to another. */
	private static void slide(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// The finger stays at a third of the height, for every event of the slide.
		float y = view.getHeight() / 3f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 10 ms apart, each a tenth of the way; from 100 to 300 the moves are at
			// 120, 140 and so on up to 300.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		}
		// The finger lifts at the end point, 110 ms after touching down.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
	}
}
