package com.obvetro.socialgram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obvetro.socialgram.AppHost;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.MediaInfo;
import com.obvetro.socialgram.model.SCMessage;
import com.obvetro.socialgram.standin.StandInServers;
import com.obvetro.socialgram.utils.ConnectUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Chat, chat housekeeping and gifts from the program's start. Two users: the app runs as
 * Ali; Bea signs up through the same app before him and speaks the IM protocol from the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	private AppHost host;
	private ImPeer peer;
	private long friend;
	private long me;

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			peer.close();
		}
		AppHost.reset();
	}

	/** A text each way, stored and shown in the other's chat and chat list; a too short voice. */
	@Test
	public void textsReachTheOtherUserAndShowInChatAndList() throws Exception {
		signUp("13820000101", "13820000102", false);
		Activity main = mainTabs();
		ChatDetailActivity chat = chatFromList(main, "Hi Ali");
		assertTrue(AppHost.texts(chat).contains("Hi Ali"));

		// a quick phrase fills the input, and the send button sends it
		chat.findViewById(R.id.rl_add).performClick();
		AdapterView<?> more = chat.findViewById(R.id.gv_more);
		more.performItemClick(null, 4, 4);
		String phrase = "What are you up to?";
		assertTrue(host.runUntil(() -> !find(chat.findViewById(R.id.lv_hints), phrase).isEmpty(), 5000));
		clickText(phrase);
		assertEquals(phrase, ((EditText) chat.findViewById(R.id.et_input)).getText().toString());
		chat.findViewById(R.id.btn_send).performClick();
		JSONObject sent = frame(f -> f.optString("msgType").equals("2"));
		assertEquals(phrase, body(sent).getString("msg"));
		assertTrue(host.runUntil(() -> "3".equals(new DBAdapter(chat).getMessageState(sent.optString("msgId"))), 5000));
		assertTrue(AppHost.texts(chat).contains(phrase));
		assertTrue(host.runUntil(() -> AppHost.texts(main).contains(phrase), 3000));

		// a voice released at once is too short: the hint shows and nothing is sent
		chat.findViewById(R.id.iv_yuyin).performClick();
		View recorder = chat.findViewById(R.id.audioRecBtn);
		Dialog before = ShadowDialog.getLatestDialog();
		recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != before, 3000));
		recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint);
		assertEquals(chat.getString(R.string.widget_recdialog_tooshort), hint.getText().toString());
		host.runUntil(() -> false, 500);
		assertEquals(2, new DBAdapter(chat).loadMessagesBefore(friend, Long.MAX_VALUE).size());
	}

	/** The chat's menu reports (not without a reason), blocks, opens the profile and clears. */
	@Test
	public void chatMenuReportsBlocksShowsProfileAndClears() throws Exception {
		signUp("13820000201", "13820000202", false);
		Activity main = mainTabs();
		ChatDetailActivity chat = chatFromList(main, "Hi Ali");

		menu(chat, R.string.sexpopup_report);
		clickText(chat.getString(R.string.input_ok));
		assertEquals(chat.getString(R.string.input_report_moment_hint), AppHost.toast());
		menu(chat, R.string.sexpopup_report);
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.et_input)).setText("Spam");
		input.findViewById(R.id.tv_ok).performClick();
		assertTrue(host.runUntil(() -> chat.getString(R.string.customtoast_report_suc).equals(AppHost.toast()), 5000));
		assertTrue(StandInServers.backend().reports().stream().anyMatch(r -> r.optLong("userId") == me
				&& r.optLong("accusationUserId") == friend && r.optString("accDesc").equals("Spam")));

		menu(chat, R.string.sexpopup_pullblack);
		assertTrue(host.runUntil(() -> chat.getString(R.string.customtoast_black_suc).equals(AppHost.toast()), 5000));
		String refused = peer.send(me, "Still there?");
		assertEquals("10008", frame(f -> f.optString("msgId").equals(refused)).getString("msg"));

		menu(chat, R.string.sexpopup_view_profile);
		Intent profile = shadowOf(host.app).getNextStartedActivity();
		assertEquals(OtherInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(friend, profile.getLongExtra("fid", -1));

		menu(chat, R.string.sexpopup_clear_chat);
		assertTrue(chat.isFinishing());
		assertFalse(new DBAdapter(chat).hasMessagesWithFriend(friend));
		assertTrue(host.runUntil(() -> !AppHost.texts(main).contains("Bea"), 3000));
	}

	/** A gift from the profile costs its beans, tells her in a text and opens the chat. */
	@Test
	public void giftFromProfileIsChargedAnnouncedAndOpensTheChat() throws Exception {
		signUp("13820000301", "13820000302", false);
		buyBeans(11);
		Activity main = mainTabs();
		OtherInfoActivity other = profile(main);
		other.findViewById(R.id.iv_gift).performClick();
		assertTrue(host.runUntil(() -> shownTexts().contains("Chocolate"), 5000));
		assertTrue(shownTexts().contains(other.getString(R.string.giftdialog_gold_count, 60)));
		clickText("Chocolate");
		clickText(other.getString(R.string.chatdetail_send));
		Activity chat = host.follow(5000);
		assertNotNull(chat);
		assertEquals(ChatDetailActivity.class, chat.getClass());
		String text = other.getString(R.string.dialog_gift_saywhat_default, "Chocolate");
		assertEquals(text, body(frame(f -> f.optString("msgType").equals("2"))).getString("msg"));
		assertTrue(host.runUntil(() -> AppHost.texts(chat).contains(text), 3000));
		assertEquals(40, ConnectUtil.getInstance().loadAccount().getGoldBean());
		assertEquals(40, serverBeans());
	}

	/**
	 * The chat's gift panel: a gift beyond the beans goes to the top-up screen; one within them is
	 * sent as a gift message and charged once; one the server finds unpaid shows its reason.
	 */
	@Test
	public void chatGiftPanelKeepsToTheBeans() throws Exception {
		signUp("13820000401", "13820000402", false);
		buyBeans(12);
		Activity main = mainTabs();
		ChatDetailActivity chat = chatFromList(main, "Hi Ali");
		chat.findViewById(R.id.rl_add).performClick();
		((AdapterView<?>) chat.findViewById(R.id.gv_more)).performItemClick(null, 0, 0);
		assertTrue(host.runUntil(() -> AppHost.texts(chat).contains("Sports car"), 5000));

		clickText("Sports car");
		assertEquals(chat.getString(R.string.chatdetail_charge), chat.payText.getText().toString());
		chat.payText.performClick();
		assertEquals(AccountActivity.class.getName(),
				shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

		clickText("Teddy bear");
		assertEquals(chat.getString(R.string.chatdetail_send), chat.payText.getText().toString());
		chat.payText.performClick();
		assertEquals("gift/3.png", body(frame(f -> f.optString("msgType").equals("8"))).getString("url"));
		String left = chat.getString(R.string.giftdialog_gold_count, 250);
		assertTrue(host.runUntil(() -> AppHost.texts(chat).contains(left), 3000));
		assertEquals(250, serverBeans());

		// beans spent elsewhere: the server refuses what the app still thinks it can pay
		ConnectUtil.getInstance().sendGift(friend, 4, "");
		ConnectUtil.getInstance().sendGift(friend, 4, "");
		clickText("Perfume");
		chat.payText.performClick();
		assertTrue(host.runUntil(() -> chat.getString(R.string.if_need_pay).equals(AppHost.toast()), 5000));
		assertTrue(AppHost.texts(chat).contains(left));
		assertEquals(50, serverBeans());
	}

	/**
	 * Who may chat: a stranger who takes letters from friends only is refused on her profile and by
	 * the server (the message fails with the reason); an incomplete own profile asks to complete it.
	 */
	@Test
	public void strangersAreRefusedOrAskedForAProfile() throws Exception {
		host = AppHost.start();
		long open = host.register("13820000501", "secret3", "Cleo", 2);
		signUp("13820000502", "13820000503", true);
		Activity main = mainTabs();
		OtherInfoActivity other = profile(main);
		other.findViewById(R.id.iv_comment).performClick();
		assertEquals(other.getString(R.string.otherinfo_forbidstrange_hint), AppHost.toast());

		ChatDetailActivity chat = chatFromList(main, "Hi Ali");
		((EditText) chat.findViewById(R.id.et_input)).setText("Hello Bea");
		chat.findViewById(R.id.btn_send).performClick();
		assertTrue(host.runUntil(() -> chat.getString(R.string.if_request_forbidden).equals(AppHost.toast()), 5000));
		List<SCMessage> stored = new DBAdapter(chat).loadMessagesBefore(friend, Long.MAX_VALUE);
		assertEquals("4", stored.get(stored.size() - 1).getState());
		assertEquals(1, find(chat.getWindow().getDecorView(), chat.getString(R.string.chat_send_fail)).size());

		friend = open;
		other = profile(main);
		other.findViewById(R.id.iv_comment).performClick();
		assertTrue(host.runUntil(() -> shownTexts().contains(chat.getString(R.string.msg_not_chat_hint1)), 5000));
	}

	/**
	 * Media go out only after their upload (the frame's key is on the media host) and come in with
	 * their picture: a photo from the album, then her photo (opens the zoom) and her place (the map).
	 */
	@Test
	public void mediaGoOutAfterTheirUploadAndComeInWithTheirPicture() throws Exception {
		signUp("13820000601", "13820000602", false);
		Activity main = mainTabs();
		ChatDetailActivity chat = chatFromList(main, "Hi Ali");
		File photo = new File(chat.getCacheDir(), "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		chat.findViewById(R.id.rl_add).performClick();
		((AdapterView<?>) chat.findViewById(R.id.gv_more)).performItemClick(null, 2, 2);
		Intent album = shadowOf(host.app).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		ArrayList<MediaInfo> chosen = new ArrayList<>();
		chosen.add(new MediaInfo("1", photo.getAbsolutePath(), photo.getAbsolutePath(), "1", "image/jpeg", 40, 30, 0));
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selections", chosen));
		String key = body(frame(f -> f.optString("msgType").equals("3"))).getString("url");
		HttpURLConnection media = (HttpURLConnection) new URL(host.settings.get("userResdomain") + key).openConnection();
		assertEquals(200, media.getResponseCode());

		peer.send(me, "3", new JSONObject().put("nick", "Bea").put("url", key).put("w", 40).put("h", 30));
		peer.send(me, "7", new JSONObject().put("nick", "Bea").put("url", key).put("lat", "39.91").put("lon", "116.41")
				.put("address", "Her place"));
		assertTrue(host.runUntil(() -> AppHost.texts(chat).contains("Her place"), 5000));
		clickText("Her place");
		assertEquals(ShowPositionActivity.class.getName(),
				shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		List<View> pictures = new ArrayList<>();
		ListView list = chat.findViewById(R.id.pullToRefreshListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View picture = list.getChildAt(i).findViewById(R.id.iv_friPic);
			if (picture != null && ((ImageView) picture).getDrawable() != null) {
				pictures.add(picture);
			}
		}
		assertEquals(1, pictures.size());
		pictures.get(0).performClick();
		assertEquals(ZoomActivity.class.getName(),
				shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Bea and Ali sign up on this install (Ali last, so the app is his); Bea's IM client joins. */
	private void signUp(String friendNumber, String myNumber, boolean friendsOnly) throws Exception {
		if (host == null) {
			host = AppHost.start();
		}
		friend = host.register(friendNumber, "secret1", "Bea", 2);
		if (friendsOnly) {
			ConnectUtil.getInstance().updatePrivacy(1, 0, 0);
		}
		me = host.register(myNumber, "secret2", "Ali", 1);
		peer = new ImPeer(friend);
		// a user who taps is in touch mode (the chat list follows new messages only there)
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	/** A bean package bought and paid (the test's own call) before the app starts. */
	private void buyBeans(long packageId) throws Exception {
		JSONObject charge = new JSONObject(ConnectUtil.getInstance().payRequire(packageId, "wx"));
		assertTrue(StandInServers.backend().markPaid(charge.getJSONObject("data").getString("id")));
	}

	private int serverBeans() throws Exception {
		return new JSONObject(ConnectUtil.getInstance().getAccount()).getJSONObject("data").getInt("goldBean");
	}

	private Activity mainTabs() {
		host.launch();
		Activity main = host.follow(10000);
		assertEquals(NeonActivity.class, main.getClass());
		return main;
	}

	/** Bea writes; Ali opens the messages tab and taps her row in the chat list. */
	private ChatDetailActivity chatFromList(Activity main, String text) throws Exception {
		peer.send(me, text);
		AppHost.tapTab(main, 3);
		assertTrue(host.runUntil(() -> AppHost.texts(main).contains(text), 8000));
		row(main, "Bea").performClick();
		Activity chat = host.follow(3000);
		assertEquals(ChatDetailActivity.class, chat.getClass());
		return (ChatDetailActivity) chat;
	}

	/** The friend's profile, as the app opens it, once loaded. */
	private OtherInfoActivity profile(Activity from) {
		OtherInfoActivity other = host.open(new Intent(from, OtherInfoActivity.class).putExtra("fid", friend));
		assertTrue(host.runUntil(() -> other.userInfo != null, 5000));
		return other;
	}

	private void menu(ChatDetailActivity chat, int item) {
		chat.findViewById(R.id.rl_more).performClick();
		clickText(chat.getString(item));
	}

	/** Runs the app until Bea's client has a frame that matches. */
	private JSONObject frame(Predicate<JSONObject> match) {
		JSONObject[] found = new JSONObject[1];
		assertTrue(host.runUntil(() -> (found[0] = peer.frames.stream().filter(match).findFirst().orElse(null)) != null, 5000));
		return found[0];
	}

	private static JSONObject body(JSONObject frame) throws Exception {
		return new JSONObject(new String(Base64.getMimeDecoder().decode(frame.getString("msg")), StandardCharsets.UTF_8));
	}

	/** The texts of every window on screen: activities, dialogs and popups. */
	private static List<String> shownTexts() {
		List<String> texts = new ArrayList<>();
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			for (View view : find(window, null)) {
				texts.add(((TextView) view).getText().toString());
			}
		}
		return texts;
	}

	/** Clicks what shows the text in the topmost window that has it. */
	private static void clickText(String text) {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			for (View view : find(windows.get(i), text)) {
				while (!view.isClickable() && view.getParent() instanceof View) {
					view = (View) view.getParent();
				}
				view.performClick();
				return;
			}
		}
		throw new AssertionError("nothing shows " + text);
	}

	/** The row of a list that shows the text. */
	private static View row(Activity activity, String text) {
		for (View view : find(activity.getWindow().getDecorView(), text)) {
			while (view.getParent() instanceof View && !(view.getParent() instanceof AdapterView
					|| view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
				view = (View) view.getParent();
			}
			if (view.getParent() instanceof View) {
				return view;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The shown text views with the text (any text for null). */
	private static List<View> find(View view, String text) {
		List<View> found = new ArrayList<>();
		if (!view.isShown()) {
			return found;
		}
		if (view instanceof TextView && (text == null || text.equals(((TextView) view).getText().toString()))) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), text));
			}
		}
		return found;
	}

	/** Bea's IM client: logs in, sends texts, keeps the frames it gets. */
	private static final class ImPeer {
		final List<JSONObject> frames = new CopyOnWriteArrayList<>();
		private final long userId;
		private final Socket socket;
		private final OutputStream out;
		private int sent;

		ImPeer(long userId) throws Exception {
			this.userId = userId;
			socket = new Socket("127.0.0.1", Integer.parseInt(StandInServers.start().get("import")));
			out = socket.getOutputStream();
			write(new JSONObject().put("from", String.valueOf(userId)).put("msgType", "0").put("msg", ""));
			Thread reader = new Thread(this::read);
			reader.setDaemon(true);
			reader.start();
		}

		/** Sends a text and returns its msgId. */
		String send(long to, String text) throws Exception {
			return send(to, "2", new JSONObject().put("nick", "Bea").put("msg", text));
		}

		String send(long to, String type, JSONObject body) throws Exception {
			String msgId = userId + "t" + (++sent);
			write(new JSONObject().put("from", String.valueOf(userId)).put("to", String.valueOf(to))
					.put("msg", Base64.getEncoder().encodeToString(body.toString().getBytes(StandardCharsets.UTF_8)))
					.put("msgType", type).put("msgId", msgId));
			return msgId;
		}

		private synchronized void write(JSONObject frame) throws Exception {
			out.write((Base64.getEncoder().encodeToString(frame.toString().getBytes(StandardCharsets.UTF_8)) + "$_$")
					.getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}

		private void read() {
			try {
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream frame = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) >= 0) {
					frame.write(b);
					String text = frame.toString("US-ASCII");
					if (text.endsWith("$_$")) {
						frame.reset();
						frames.add(new JSONObject(new String(Base64.getMimeDecoder().decode(text.substring(0, text.length() - 3)),
								StandardCharsets.UTF_8)));
					}
				}
			} catch (Exception e) {
				// closed
			}
		}

		void close() throws Exception {
			socket.close();
		}
	}
}
