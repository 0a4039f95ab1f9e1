package com.obvetro.socialgram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetro.socialgram.AppHost;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.IFLogin;
import com.obvetro.socialgram.standin.StandInServers;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.CryptoUtil;
import com.obvetro.socialgram.wxapi.WXPayEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Money from the launcher: top-up and VIP through the payment stand-in (unpaid unless a
 * test pays), withdrawal to Alipay, account and withdrawal records, red packet and invite. The
 * reward screen (AttentActivity) is not reachable from any screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class MoneyJobsTest {

	@After
	public void tearDown() {
		// Each test builds its own host with AppHost.start(), so the shared host state is reset
		// after every test, whether it passed or failed.
		AppHost.reset();
	}

	/** The Me tab's menu, reached from the launcher, with the account loaded; null: as logged in. */
	private NeonActivity meTab(AppHost host, String number) {
		// A null number skips registration and relies on a user the test has already registered or
		// logged in.
		if (number != null) {
			host.register(number, "secret1", "Mona", 2);
		}
		host.launch();
		// The launcher hands over to the main screen; follow waits up to ten seconds for the next
		// activity.
		NeonActivity main = (NeonActivity) host.follow(10000);
		AppHost.tapTab(main, 4);
		String home = main.getString(R.string.moments_tab_home);
		// The Me tab's rows appear only after the home entry is tapped, so the test waits for that
		// entry to be findable before tapping it.
		assertTrue(host.runUntil(() -> find(main.getWindow().getDecorView(), home) != null, 5000));
		tap(main, home);
		String balance = main.getString(R.string.personal_mybalance);
		// All three must hold: the balance row is visible, the pager adapter has the account, and
		// ConnectUtil's cached account is loaded, because later assertions call loadAccount()
		// without a null check.
		assertTrue(host.runUntil(() -> find(main.getWindow().getDecorView(), balance) != null
				&& PersonalFragment.getInstance().pagerAdapter.getAccount() != null
				&& ConnectUtil.getInstance().loadAccount() != null, 5000));
		return main;
	}

	/** A user's tap on the shown text: the nearest view around it that takes clicks gets it. */
	static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no " + text + " to tap on " + AppHost.texts(activity), view);
		view.performClick();
	}

	/**
	 * Depth-first search for a visible TextView whose trimmed text equals the given text,
	 * returning the nearest view at or above it that has a click listener. A hidden view is pruned
	 * together with all its children, because isShown() is false for them as well.
	 */
	private static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
			// The walk stops at the first ancestor with a listener, or when the parent is no
			// longer a View. If no ancestor is clickable, the search goes on through the remaining
			// siblings.
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.hasOnClickListeners()) {
					return v;
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void topUpGoesThroughPaymentAndGrantsNothingUnpaid() throws Exception {
		AppHost host = AppHost.start();
		NeonActivity main = meTab(host, "13821000001");
		AccountActivity account;
		// Pay tapped while the packages are still on their way: the app asks for one first.
		synchronized (StandInServers.backend()) {
			tap(main, main.getString(R.string.personal_mybalance));
			account = (AccountActivity) host.follow(5000);
			account.findViewById(R.id.btn_pay).performClick();
			assertEquals(account.getString(R.string.member_select_hint), AppHost.toast());
		}
		AccountActivity screen = account;
		// The result is not asserted here; if the three packages never arrive, the row lookups
		// below fail instead.
		host.runUntil(() -> list(screen).getChildCount() == 3, 5000);
		// Row at position 1 is the second package: 300 beans for 30 yuan.
		assertEquals("300金豆\n￥30", charge(account, 1).getText().toString());
		charge(account, 1).performClick();
		tap(account, account.getString(R.string.money_wechat_pay));
		account.findViewById(R.id.btn_pay).performClick();
		// The pay screen's answer is relayed by hand, and the failure dialog's second text carries
		// the reason.
		payScreenAnswers(host, account);
		// The payment stand-in answers unpaid: the failure is shown and reported, nothing granted.
		assertEquals(account.getString(R.string.member_charge_fail, account.getString(R.string.member_inner_fail)),
				dialogTexts().get(1));
		// order() returns empty JSON until the backend records the failure, so has() stays false
		// until then.
		assertTrue(host.runUntil(() -> order(screen.orderId).has("failedReason"), 5000));
		JSONObject order = order(account.orderId);
		// Package id 12 is the backend's id for the row tapped above.
		assertEquals(12, order.getLong("sellPackageId"));
		assertFalse(order.getBoolean("paid"));
		assertTrue(order.getString("failedReason").startsWith("result:fail"));
		// Beans stay at zero on the screen, in the cached account and on the server.
		assertEquals("0", ((TextView) account.findViewById(R.id.tv_goldCount)).getText().toString());
		assertEquals(0, ConnectUtil.getInstance().loadAccount().getGoldBean());
		assertEquals(0, serverAccount().getInt("goldBean"));
	}

	@Test
	public void vipGoesThroughPaymentAndStaysUnpaid() throws Exception {
		AppHost host = AppHost.start();
		NeonActivity main = meTab(host, "13821000002");
		MemberActivity member;
		synchronized (StandInServers.backend()) {
			tap(main, main.getString(R.string.personal_myvip));
			member = (MemberActivity) host.follow(5000);
			member.findViewById(R.id.btn_pay).performClick();
			assertEquals(member.getString(R.string.member_select_hint), AppHost.toast());
		}
		MemberActivity screen = member;
		host.runUntil(() -> list(screen).getChildCount() == 3, 5000);
		assertEquals(member.getString(R.string.member_not_vip),
				((TextView) member.findViewById(R.id.tv_viphint)).getText().toString());
		// The second package (three months) is chosen from the start.
		member.findViewById(R.id.btn_pay).performClick();
		payScreenAnswers(host, member);
		assertEquals(member.getString(R.string.member_charge_fail, member.getString(R.string.member_inner_fail)),
				dialogTexts().get(1));
		assertTrue(host.runUntil(() -> order(screen.orderId).has("failedReason"), 5000));
		assertEquals(2, order(member.orderId).getLong("sellPackageId"));
		assertFalse(order(member.orderId).getBoolean("paid"));
		assertEquals(0, ConnectUtil.getInstance().loadAccount().getIsVip());
		assertEquals(0, serverAccount().getInt("isVip"));
		assertEquals(0, serverAccount().getLong("vipExpireTime"));
	}

	/** The pay screen's answer decides: paid adds what was bought, cancelled says so and adds nothing. */
	@Test
	public void payResultsDecideWhatTheAccountGets() throws Exception {
		AppHost host = AppHost.start();
		NeonActivity main = meTab(host, "13821000003");
		tap(main, main.getString(R.string.personal_myvip));
		MemberActivity member = (MemberActivity) host.follow(5000);
		host.runUntil(() -> list(member).getChildCount() == 3, 5000);
		// Makes the next pay screen answer with a cancel, which the app shows as the user-cancel
		// failure.
		WXPayEntryActivity.setNextResult("cancel");
		member.findViewById(R.id.btn_pay).performClick();
		payScreenAnswers(host, member);
		assertEquals(member.getString(R.string.member_charge_fail, member.getString(R.string.member_user_cancel)),
				dialogTexts().get(1));
		assertEquals(0, ConnectUtil.getInstance().loadAccount().getIsVip());

		// Row at position 2 is the third package, which grants a week of VIP.
		charge(member, 2).performClick();
		WXPayEntryActivity.setNextResult("success");
		member.findViewById(R.id.btn_pay).performClick();
		payScreenAnswers(host, member);
		// A success answer alone leaves the order unpaid, so the test marks it paid on the
		// backend; true confirms the order the app created exists there.
		assertTrue(StandInServers.backend().markPaid(member.orderId));
		assertEquals(member.getString(R.string.member_charge_suc), AppHost.toast());
		assertTrue(member.isFinishing());
		DatAccount account = ConnectUtil.getInstance().loadAccount();
		assertEquals(1, account.getIsVip());
		long week = account.getVipExpireTime() - System.currentTimeMillis();
		// The expiry must fall between six and seven days from now. A week minus a few
		// milliseconds of test time passes, while six days exactly fails.
		assertTrue(week > 6 * 86400000L && week <= 7 * 86400000L);
		assertEquals(1, serverAccount().getInt("isVip"));
		assertEquals(12, account.getTotalPays());
	}

	@Test
	public void earningsGoToAlipay() throws Exception {
		AppHost host = AppHost.start();
		long earner = host.register("13821000004", "secret1", "Bea", 2);
		// Another user pays for beans and sends a diamond ring: 52 yuan of earnings.
		host.register("13821000005", "secret1", "Al", 1);
		// Al is the user logged in here, so payRequire creates Al's order for package 13, which is
		// then marked paid so that the gift can be sent.
		JSONObject charge = new JSONObject(ConnectUtil.getInstance().payRequire(13, "wx")).getJSONObject("data");
		assertTrue(StandInServers.backend().markPaid(charge.getString("id")));
		ConnectUtil.getInstance().sendGift(earner, 5, null);
		// Switches the install back to Bea, who received the gift, before opening her Me tab.
		login("13821000004", "secret1");
		NeonActivity main = meTab(host, null);
		tap(main, main.getString(R.string.personal_myrevenue));
		RevenueActivity revenue = (RevenueActivity) host.follow(5000);
		assertEquals("52.00", text(revenue, R.id.tv_goldCount));
		// Withdrawals go in steps of 50 yuan, so 52.00 of earnings allows 50.
		assertEquals("50", text(revenue, R.id.tv_withdrawCount));
		revenue.findViewById(R.id.ll_withdraw).performClick();
		// Without a bound Alipay account, the withdraw tap only shows a hint toast.
		assertTrue(host.runUntil(() -> revenue.getString(R.string.if_alipay_not_bind).equals(AppHost.toast()), 5000));

		revenue.findViewById(R.id.rl_alipay).performClick();
		Dialog ali = ShadowDialog.getLatestDialog();
		// Confirming the bind dialog with both fields empty is refused with a toast asking for
		// name and account.
		ali.findViewById(R.id.ll_ok).performClick();
		assertEquals(revenue.getString(R.string.customtoast_input_alinick), AppHost.toast());
		((EditText) ali.findViewById(R.id.et_inputName)).setText("Bea Li");
		((EditText) ali.findViewById(R.id.et_inputAli)).setText("bea@example.com");
		ali.findViewById(R.id.ll_ok).performClick();
		// A completed bind both stores the account on the server and opens the Alipay web screen.
		assertEquals(AlipayWebViewActivity.class, host.follow(5000).getClass());
		assertEquals("bea@example.com", serverAccount().getString("alipayAccount"));
		assertEquals("Bea Li", text(revenue, R.id.tv_alipayName));

		revenue.findViewById(R.id.ll_withdraw).performClick();
		assertTrue(host.runUntil(revenue::isFinishing, 5000));
		// 52 yuan minus the 50 withdrawn leaves 2 yuan on the server.
		assertEquals(2.0, serverAccount().getDouble("goldCoin"), 0.001);
		// The Me tab reloads the account: what is left is below the 50 yuan step.
		assertTrue(host.runUntil(() -> {
			DatAccount cached = ConnectUtil.getInstance().loadAccount();
			return cached != null && cached.getGoldCoin() < 3;
		}, 5000));
		tap(main, main.getString(R.string.personal_myrevenue));
		RevenueActivity again = (RevenueActivity) host.follow(5000);
		again.findViewById(R.id.ll_withdraw).performClick();
		// With 2 yuan left, below the 50-yuan step, a second withdrawal is refused.
		assertEquals(again.getString(R.string.revenue_not_enought), AppHost.toast());
	}

	@Test
	public void recordsListTheAccountsChanges() throws Exception {
		AppHost host = AppHost.start();
		host.register("13821000006", "secret1", "Cai", 1);
		// Package 11 is bought and paid through the backend before the UI opens, so the record
		// list starts with exactly this one top-up of 60 beans for 6 yuan.
		JSONObject charge = new JSONObject(ConnectUtil.getInstance().payRequire(11, "alipay")).getJSONObject("data");
		assertTrue(StandInServers.backend().markPaid(charge.getString("id")));
		NeonActivity main = meTab(host, null);
		tap(main, main.getString(R.string.personal_mybalance));
		AccountActivity account = (AccountActivity) host.follow(5000);
		tap(account, account.getString(R.string.money_record));
		InOutActivity records = (InOutActivity) host.follow(5000);
		assertTrue(host.runUntil(() -> records.recyclerView.getChildCount() == 1, 5000));
		assertEquals(Arrays.asList("充值60金豆", "-6.00元"), Arrays.asList(
				text(records.recyclerView.getChildAt(0), R.id.tv_desc), text(records.recyclerView.getChildAt(0), R.id.tv_inout)));
		// No withdrawals yet: the revenue screen's records say so.
		tap(main, main.getString(R.string.personal_myrevenue));
		RevenueActivity revenue = (RevenueActivity) host.follow(5000);
		tap(revenue, revenue.getString(R.string.money_record));
		InOutActivity withdrawals = (InOutActivity) host.follow(5000);
		// The revenue screen's records list withdrawals only; with none, its empty view is shown.
		assertTrue(host.runUntil(() -> withdrawals.findViewById(R.id.tv_empty).isShown(), 5000));
	}

	/** Records come ten a page, twenty at a time; an upward drag at the end brings the rest. */
	@Test
	public void recordsComeTwentyAtATimeThenMoreOnDrag() throws Exception {
		AppHost host = AppHost.start();
		host.register("13821000008", "secret1", "Dai", 1);
		// Twenty-five paid top-ups: more than one load of twenty, so a second load is needed to
		// see them all.
		for (int i = 0; i < 25; i++) {
			JSONObject charge = new JSONObject(ConnectUtil.getInstance().payRequire(11, "wx")).getJSONObject("data");
			StandInServers.backend().markPaid(charge.getString("id"));
		}
		NeonActivity main = meTab(host, null);
		tap(main, main.getString(R.string.personal_mybalance));
		AccountActivity account = (AccountActivity) host.follow(5000);
		tap(account, account.getString(R.string.money_record));
		InOutActivity records = (InOutActivity) host.follow(5000);
		assertTrue(host.runUntil(() -> records.adapter != null, 5000));
		// The first load holds twenty of the twenty-five records.
		assertEquals(20, records.adapter.getItemCount());
		records.recyclerView.scrollToPosition(19);
		// A condition that is never true just lets the main looper run for 100 ms so that the
		// scroll settles.
		host.runUntil(() -> false, 100);
		long now = SystemClock.uptimeMillis();
		// Down at y=300, move to y=200, up at y=100, all at x=100 with one timestamp: a 200-pixel
		// upward drag at the end of the list, which triggers the next load.
		for (int[] touch : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 100}}) {
			records.recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], 100, touch[1], 0));
		}
		assertTrue(host.runUntil(() -> records.adapter.getItemCount() == 25, 5000));
		// Once all twenty-five have been loaded, the screen records that there is nothing more to
		// fetch.
		assertFalse(records.hasMore);
	}

	@Test
	public void redPacketOpensOnceThenInvite() throws Exception {
		AppHost host = AppHost.start();
		NeonActivity main = meTab(host, "13821000007");
		tap(main, main.getString(R.string.personal_pick_pkt));
		Dialog packet = ShadowDialog.getLatestDialog();
		packet.findViewById(R.id.iv_open).performClick();
		InviteActivity invite = (InviteActivity) host.follow(5000);
		double coins = serverAccount().getDouble("goldCoin");
		// The packet's amount varies, so only its range of 0.5 to 5 yuan is checked, together with
		// the one-time flag on the server.
		assertTrue(coins >= 0.5 && coins <= 5);
		assertEquals(1, serverAccount().getInt("gettedPraise"));
		assertEquals(coins, ConnectUtil.getInstance().loadAccount().getGoldCoin(), 0.001);
		// The invite screen shows invite earnings only, so the packet's coins are not counted in
		// its 0.00.
		assertTrue(host.runUntil(() -> text(invite, R.id.tv_money).equals("0.00 元"), 5000));
		tap(invite, invite.getString(R.string.money_invite_regulation));
		assertTrue(dialogTexts().toString(), dialogTexts().size() > 1);
		ShadowDialog.getLatestDialog().dismiss();
		tap(invite, invite.getString(R.string.money_invite_now));
		assertTrue(shadowOf(host.app).getLatestPopupWindow().isShowing());
		invite.findViewById(R.id.tv_record).performClick();
		InOutActivity records = (InOutActivity) host.follow(5000);
		assertTrue(host.runUntil(() -> records.recyclerView.getChildCount() == 1, 5000));
		// The packet shows in the records with two decimals, for example 1.5 coins as "+1.50元".
		assertEquals(String.format("+%.2f元", coins), text(records.recyclerView.getChildAt(0), R.id.tv_inout));
		// Opened once: the menu row now leads straight to the invite screen.
		tap(main, main.getString(R.string.personal_pick_pkt));
		// Opening the packet a second time is not offered: the same row now opens the invite
		// screen directly.
		assertEquals(InviteActivity.class, host.follow(5000).getClass());
	}

	/** The pay screen the app asked for answers, and its result goes back to the screen that asked. */
	private static void payScreenAnswers(AppHost host, Activity asker) {
		// Robolectric does not deliver an activity result by itself. The result code and intent
		// set by the pay screen are fed back to the asking screen, and the looper then runs for
		// 300 ms so that it can react.
		Activity pay = host.follow(5000);
		shadowOf(asker).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		host.runUntil(() -> false, 300);
	}

	/** Logs this install in as a user who signed up earlier (password encoded as at sign-up). */
	private static void login(String number, String password) {
		// The password goes through the same encryption as at sign-up, with carriage returns and
		// line feeds stripped, so that it matches what the backend stored.
		ConnectUtil.getInstance().login(new IFLogin(number, "86", CryptoUtil.encrypt(password).replaceAll("\r|\n", ""), 39.9, 116.4, "", "", "", ""));
	}

	private static JSONObject order(String orderId) {
		String order = StandInServers.backend().order(orderId);
		try {
			// An unknown order id yields an empty object rather than an exception, so callers can
			// poll with has() until the order appears.
			return new JSONObject(order == null ? "{}" : order);
		} catch (JSONException e) {
			// Rethrown unchecked so order() can be used inside the lambdas passed to runUntil.
			throw new IllegalStateException(e);
		}
	}

	/** The logged-in user's account as the server keeps it. */
	private static JSONObject serverAccount() throws JSONException {
		// Asks the server afresh on each call, so consecutive calls can see changes between them.
		return new JSONObject(ConnectUtil.getInstance().getAccount()).getJSONObject("data");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static TextView charge(Activity activity, int position) {
		// A child index equals the row position only while every row is laid out from the top,
		// which the tall test screen ensures for these short lists.
		return (TextView) list(activity).getChildAt(position).findViewById(R.id.tv_charge);
	}

	private static RecyclerView list(Activity activity) {
		return (RecyclerView) activity.findViewById(R.id.nrcv);
	}

	/** The texts of the dialog showing last. */
	private static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns an empty list when no dialog exists or the latest one has been dismissed, so a
		// missing dialog fails on size or index checks rather than with a null error.
		return dialog != null && dialog.isShowing() ? AppHost.texts(dialog.getWindow().getDecorView())
				: new ArrayList<>();
	}
}
