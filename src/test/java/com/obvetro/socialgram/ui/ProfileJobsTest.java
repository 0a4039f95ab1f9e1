package com.obvetro.socialgram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvetro.socialgram.AppHost;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatUserInfo;
import com.obvetro.socialgram.model.IFUpdateUserInfo;
import com.obvetro.socialgram.model.MediaInfo;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.audio.AudioRecorder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The own profile, its media and tests, the level and the shared home page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

	private AppHost host;

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/** Me tab, edit, a new nickname and a first photo, save; the next load reads them back. */
	@Test
	public void editProfileSavesFieldsAndPhoto() throws Exception {
		long me = signIn("13817000011", "Nick11");
		EditInfoActivity edit = openEditInfo();
		// Saving without a first photo: the app's own warning, nothing sent.
		edit.findViewById(R.id.tv_send).performClick();
		clickDialog(R.id.tv_cancel);
		assertEquals(edit.getString(R.string.editinfo_at_least_one), AppHost.toast());

		row(edit, R.string.editinfo_menu_nick).performClick();
		((EditText) dialogView(R.id.et_input)).setText("Mira");
		clickDialog(R.id.tv_ok);
		assertTrue(host.runUntil(() -> "Mira".equals(subText(row(edit, R.string.editinfo_menu_nick))), 2000));
		pickPhoto(edit);

		save(edit);
		// The first full save earns the profile task's experience.
		assertEquals(edit.getString(R.string.customtoast_jyzadd_info, 20), AppHost.toast());
		JSONObject info = userInfo(me);
		assertEquals("Mira", info.getString("nickname"));
		String photo = info.getString("infoImageAndVideoUrls");
		assertTrue(host.download(photo.split("[,|]")[0]).length > 0);
		TextView title = (TextView) main.findViewById(R.id.tv_title);
		assertTrue(host.runUntil(() -> "Mira".equals(title.getText().toString()), 5000));

		EditInfoActivity again = openEditInfo();
		assertEquals("Mira", subText(row(again, R.string.editinfo_menu_nick)));
		assertTrue(again.dragSquare.getItemViewByStatus(0).isDraggable());
	}

	/** The voice row records a greeting (a second tap at once is ignored); the save uploads it. */
	@Test
	public void voiceGreetingIsRecordedAndUploaded() throws Exception {
		long me = signIn("13817000012", "Nick12");
		EditInfoActivity edit = openEditInfo();
		pickPhoto(edit);
		((TextView) row(edit, R.string.editinfo_menu_voice).findViewById(R.id.tv_subMenu)).performClick();
		View record = dialogView(R.id.recordBtn);
		press(record);
		press(record);
		assertEquals(View.GONE, dialogView(R.id.iv_complete).getVisibility());
		// The device's microphone fills the file the recorder writes.
		String path = AudioRecorder.getInstance().getOutputPath();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3, 4 });
		}
		TextView time = (TextView) dialogView(R.id.tv_time);
		assertTrue(host.runUntil(() -> time.getText().toString().equals("00:01"), 5000));
		press(record);
		String seconds = time.getText().toString().replace("s", "");
		clickDialog(R.id.iv_complete);
		assertTrue(host.runUntil(() -> subText(row(edit, R.string.editinfo_menu_voice)).equals(seconds + "\""), 2000));

		save(edit);
		JSONObject info = userInfo(me);
		assertEquals(seconds, info.getString("voiceGreetingSeconds"));
		assertEquals(10, host.download(info.getString("voiceGreetingUrl")).length);
	}

	/** A video-intro cell → the camera records → save; the profile's save uploads the video and its cover. */
	@Test
	public void videoIntroIsRecordedAndUploaded() throws Exception {
		long me = signIn("13817000013", "Nick13");
		EditInfoActivity edit = openEditInfo();
		pickPhoto(edit);
		GridView cells = (GridView) rowWith(edit, R.id.gv_vidintro).findViewById(R.id.gv_vidintro);
		cells.getChildAt(0).performClick();
		VidIntroActivity intro = (VidIntroActivity) host.next();
		// A recording that comes back while the storage card is out: the app's warning, nothing kept.
		record(intro);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		host.returnResult(camera, intro);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(intro.getString(R.string.customtoast_sd_unmoun), AppHost.toast());
		assertTrue(intro.findViewById(R.id.rl_record).isShown());

		record(intro);
		host.returnResult(camera, intro);
		assertTrue(host.runUntil(() -> intro.findViewById(R.id.rl_play).isShown(), 3000));
		intro.findViewById(R.id.tv_save).performClick();
		host.returnResult(intro, edit);
		save(edit);
		JSONObject tag = userInfo(me).getJSONArray("userVideoTagList").getJSONObject(0);
		assertEquals(1, tag.getInt("tagId"));
		assertTrue(host.download(tag.getString("videoUrl")).length > 0);
		assertTrue(host.download(tag.getString("imageUrl")).length > 0);
	}

	private Activity camera;

	/** The intro screen's record button → the camera: start, stop after a moment, done. */
	private void record(VidIntroActivity intro) {
		intro.findViewById(R.id.rl_record).performClick();
		camera = host.next();
		assertEquals(CameraActivity.class, camera.getClass());
		View button = camera.findViewById(R.id.rl_record);
		button.performClick();
		host.runUntil(() -> false, 1200);
		button.performClick();
		View done = camera.findViewById(R.id.rl_complete);
		assertTrue(host.runUntil(done::isShown, 3000));
		done.performClick();
	}

	/** Q&A row → pick a question → answer it (an empty answer returns nothing); saved with the profile. */
	@Test
	public void questionAnswerIsAddedAndSaved() throws Exception {
		long me = signIn("13817000014", "Nick14");
		EditInfoActivity edit = openEditInfo();
		pickPhoto(edit);
		rowWith(edit, R.id.ll_add).findViewById(R.id.ll_add).performClick();
		Activity select = host.next();
		assertEquals(SelectQuesActivity.class, select.getClass());
		RecyclerView questions = (RecyclerView) select.findViewById(R.id.rcv);
		String question = select.getString(R.string.selectques_q1);
		questions.getChildAt(0).performClick();
		Activity answer = host.next();
		assertEquals(question, ((EditText) answer.findViewById(R.id.et_question)).getText().toString());
		answer.findViewById(R.id.tv_finish).performClick();
		host.returnResult(answer, select);
		assertTrue(!select.isFinishing());

		questions.getChildAt(0).performClick();
		answer = host.next();
		((EditText) answer.findViewById(R.id.et_answer)).setText("Green tea");
		answer.findViewById(R.id.tv_finish).performClick();
		host.returnResult(answer, select);
		host.returnResult(select, edit);
		RecyclerView qas = (RecyclerView) rowWith(edit, R.id.rcv_ques).findViewById(R.id.rcv_ques);
		assertTrue(host.runUntil(() -> qas.getChildCount() == 1, 2000));
		assertEquals("1." + question, ((TextView) qas.getChildAt(0).findViewById(R.id.tv_ques)).getText().toString());

		save(edit);
		JSONObject qa = userInfo(me).getJSONArray("qa").getJSONObject(0);
		assertTrue(qa.toString(), qa.toString().contains(question) && qa.toString().contains("Green tea"));
	}

	/** Nature-test row → cover → answer every question; leaving asks to save; the answers reach the server. */
	@Test
	public void natureTestAnswersAreSubmitted() throws Exception {
		long me = signIn("13817000015", "Nick15");
		EditInfoActivity edit = openEditInfo();
		row(edit, R.string.editinfo_menu_nature_test).findViewById(R.id.tv_subMenu).performClick();
		Activity cover = host.next();
		assertEquals(NatureTestCoverActivity.class, cover.getClass());
		cover.findViewById(R.id.tv_start).performClick();
		NatureTestActivity test = (NatureTestActivity) host.next();
		assertTrue(host.runUntil(() -> test.adapter != null, 5000));
		int count = test.answers.size();
		for (int i = 0; i < count; i++) {
			int index = i;
			assertTrue(host.runUntil(() -> test.currentIndex == index && test.recyclerView.getChildCount() > 0, 2000));
			test.recyclerView.getChildAt(0).performClick();
		}
		test.findViewById(R.id.rl_back).performClick();
		assertEquals(test.getString(R.string.naturetest_savehint), ((TextView) dialogView(R.id.tv_message)).getText().toString());
		clickDialog(R.id.btn_ok);
		assertTrue(host.runUntil(test::isFinishing, 5000));
		assertEquals(test.getString(R.string.naturetestcover_submitsuc), AppHost.toast());
		host.returnResult(test, cover);
		host.returnResult(cover, edit);
		TextView action = (TextView) row(edit, R.string.editinfo_menu_nature_test).findViewById(R.id.tv_subMenu);
		assertEquals(edit.getString(R.string.editinfo_edit_naturetest), action.getText().toString());

		JSONObject answers = new JSONObject(ConnectUtil.getInstance().getAnswers(me));
		assertEquals(count, answers.getJSONArray("data").length());
		for (int i = 0; i < count; i++) {
			assertEquals("A", answers.getJSONArray("data").getJSONObject(i).getString("answer"));
		}
	}

	/** An incomplete profile's hint lists what is missing; a complete one's opens the reward, beans added. */
	@Test
	public void completeProfileRewardAddsBeans() throws Exception {
		signIn("13817000016", "Nick16");
		EditInfoActivity edit = openEditInfo();
		// An incomplete profile: the hint only lists what is missing.
		edit.hintView.performClick();
		assertEquals(edit.getString(R.string.notcomp_close), ((TextView) dialogView(R.id.tv_cancel)).getText().toString());
		edit.finish();

		completeProfile();
		edit = openEditInfo();
		int beans = ConnectUtil.getInstance().loadAccount().getGoldBean();
		edit.hintView.performClick();
		dialogView(R.id.iv).performClick();
		EditInfoActivity screen = edit;
		assertTrue(host.runUntil(() -> screen.hintView.getVisibility() == View.GONE, 5000));
		int reward = ConnectUtil.getInstance().loadAccount().getGoldBean() - beans;
		assertTrue(reward > 0);
		assertEquals(edit.getString(R.string.rcvred_congradu, reward, edit.getString(R.string.rcvred_unit_bean)),
				((TextView) dialogView(R.id.tv_congradu)).getText().toString());
		JSONObject account = new JSONObject(ConnectUtil.getInstance().getAccount()).getJSONObject("data");
		assertEquals(beans + reward, account.getInt("goldBean"));
	}

	/** Me level row → levels and experience tasks; the title link lists the levels; a task opens its screen. */
	@Test
	public void levelScreenShowsTasksAndLevels() throws Exception {
		signIn("13817000017", "Nick17");
		View levelRow = main.findViewById(R.id.rl_leveltitle);
		assertTrue(host.runUntil(levelRow::isShown, 5000));
		levelRow.performClick();
		TitleRegularActivity level = (TitleRegularActivity) host.next();
		assertEquals("\"" + ConnectUtil.getInstance().loadAccount().getTitle() + "\"",
				((TextView) level.findViewById(R.id.tv_chenhao)).getText().toString());
		assertTrue(host.runUntil(() -> level.recyclerView.getChildCount() > 1, 5000));
		TextView link = (TextView) level.findViewById(R.id.tv_seeLevels);
		((android.text.Spanned) link.getText()).getSpans(0, link.length(), android.text.style.ClickableSpan.class)[0]
				.onClick(link);
		GridView grid = (GridView) dialogView(R.id.gv);
		assertTrue(host.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2, 5000));
		// The user scrolls down to the profile task.
		String label = level.getString(R.string.titleregular_complete_detail);
		level.recyclerView.scrollToPosition(level.recyclerView.getAdapter().getItemCount() - 1);
		View[] task = new View[1];
		assertTrue(host.runUntil(() -> {
			for (int i = 0; i < level.recyclerView.getChildCount(); i++) {
				View child = level.recyclerView.getChildAt(i);
				if (label.equals(((TextView) child.findViewById(R.id.tv_task)).getText().toString())) {
					task[0] = child;
				}
			}
			return task[0] != null;
		}, 2000));
		task[0].performClick();
		assertEquals(EditInfoActivity.class, host.next().getClass());
	}

	/** Me share → the sheet; copy puts my home page link on the clipboard; Weibo without its app warns. */
	@Test
	public void shareMyHomePage() throws Exception {
		long me = signIn("13817000018", "Nick18");
		main.findViewById(R.id.rl_share).performClick();
		View sheet = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		platform(sheet, R.string.sharepopup_weibo).performClick();
		assertTrue(host.runUntil(() -> main.getString(R.string.sharepopup_weibo_notinstalled).equals(AppHost.toast()), 5000));

		main.findViewById(R.id.rl_share).performClick();
		sheet = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		platform(sheet, R.string.sharepopup_copy).performClick();
		assertTrue(host.runUntil(() -> main.getString(R.string.customtoast_copied).equals(AppHost.toast()), 5000));
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) main
				.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(copied, copied.endsWith(" " + host.settings.get("sharedomain") + "me.html/" + me));
	}

	// ---- the rules these jobs rest on ----

	/** The photo slot's rules: a picture too small for the square and a file that is no picture are refused. */
	@Test
	public void photoSlotRefusesSmallAndUnreadablePictures() throws Exception {
		signIn("13817000031", "Nick31");
		EditInfoActivity edit = openEditInfo();
		pickFile(edit, host.photo("photo" + System.nanoTime() + ".jpg", 300, 300), "image/jpeg");
		assertEquals(edit.getString(R.string.customtoast_pic_not_clear), AppHost.toast());
		File text = new File(edit.getCacheDir(), "notes.jpg");
		java.nio.file.Files.write(text.toPath(), "not a picture".getBytes());
		pickFile(edit, text, "image/jpeg");
		assertEquals(edit.getString(R.string.customtoast_wrongmediaformat), AppHost.toast());
		assertTrue(!edit.dragSquare.getItemViewByStatus(0).isDraggable());
	}

	/** Leaving the edit screen with a changed field asks to save or discard; discard keeps the server's profile. */
	@Test
	public void leavingWithChangesAsksToSaveOrDiscard() throws Exception {
		long me = signIn("13817000034", "Nick34");
		EditInfoActivity edit = openEditInfo();
		row(edit, R.string.editinfo_menu_nick).performClick();
		((EditText) dialogView(R.id.et_input)).setText("Other");
		clickDialog(R.id.tv_ok);
		edit.findViewById(R.id.rl_back).performClick();
		// The incomplete-profile list comes first; its "back" goes on to the question.
		assertEquals(edit.getString(R.string.notcomp_back), ((TextView) dialogView(R.id.tv_cancel)).getText().toString());
		clickDialog(R.id.tv_cancel);
		assertEquals(edit.getString(R.string.warning_save_edit_info), ((TextView) dialogView(R.id.tv_message)).getText().toString());
		clickDialog(R.id.btn_cancel);
		assertTrue(edit.isFinishing());
		assertEquals("Nick34", userInfo(me).getString("nickname"));
	}

	/** Code 80001 (reward already taken on another device): the hint goes away, the server's word is shown, no beans. */
	@Test
	public void rewardTakenElsewhereHidesTheHint() throws Exception {
		signIn("13817000032", "Nick32");
		completeProfile();
		ConnectUtil.getInstance().getGoldActivity(102);
		EditInfoActivity edit = openEditInfo();
		int beans = ConnectUtil.getInstance().loadAccount().getGoldBean();
		edit.hintView.performClick();
		dialogView(R.id.iv).performClick();
		assertTrue(host.runUntil(() -> edit.hintView.getVisibility() == View.GONE, 5000));
		assertEquals(ConnectUtil.getErrorMessage("80001", "reward already taken"), AppHost.toast());
		assertEquals(beans, ConnectUtil.getInstance().loadAccount().getGoldBean());
	}

	/** Nature-test answers left as they were: finishing sends nothing and the page just closes. */
	@Test
	public void natureTestUnchangedAnswersAreNotSent() throws Exception {
		signIn("13817000033", "Nick33");
		EditInfoActivity edit = openEditInfo();
		row(edit, R.string.editinfo_menu_nature_test).findViewById(R.id.tv_subMenu).performClick();
		host.next().findViewById(R.id.tv_start).performClick();
		NatureTestActivity test = (NatureTestActivity) host.next();
		assertTrue(host.runUntil(() -> test.adapter != null, 5000));
		while (test.currentIndex < test.answers.size() - 1) {
			test.nextButton.performClick();
		}
		ShadowToast.reset();
		test.nextButton.performClick();
		assertTrue(host.runUntil(test::isFinishing, 5000));
		assertTrue(ShadowToast.getLatestToast() == null);
		assertEquals(0, new JSONObject(ConnectUtil.getInstance().getAccount()).getJSONObject("data").getInt("qaIsComplete"));
	}

	// ---- the user's way there ----

	/** A user who signed up earlier opens the app on the Me tab. */
	private long signIn(String number, String nick) {
		host = AppHost.start();
		long me = host.register(number, "secret1", nick, 2);
		host.launch();
		Activity main = host.follow(10000);
		assertEquals(NeonActivity.class, main.getClass());
		AppHost.tapTab(main, 4);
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

	/** First slot → album menu → the picker returns a photo → crop → done. */
	private void pickPhoto(EditInfoActivity edit) throws Exception {
		pickFile(edit, host.photo("photo" + System.nanoTime() + ".jpg", 800, 800), "image/jpeg");
		Intent cropIntent = shadowOf(edit.getApplication()).getNextStartedActivity();
		Activity crop = host.open(cropIntent);
		crop.findViewById(R.id.btn_ok).performClick();
		host.returnResult(crop, edit);
		assertTrue(edit.dragSquare.getItemViewByStatus(0).isDraggable());
	}

	/** The first slot's album menu; the picker returns the file. */
	private void pickFile(EditInfoActivity edit, File file, String type) {
		edit.dragSquare.getItemViewByStatus(0).findViewById(R.id.drag_item_mask_view).performClick();
		((ListView) dialogView(R.id.lv_menu)).performItemClick(null, 0, 0);
		Intent album = shadowOf(edit.getApplication()).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		ArrayList<MediaInfo> picked = new ArrayList<MediaInfo>();
		picked.add(new MediaInfo("1", file.getAbsolutePath(), file.getAbsolutePath(), String.valueOf(file.length()),
				type, 0, 0, file.lastModified()));
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selections", picked));
	}

	/** Leaves the edit screen with Save; the incomplete-profile prompt's save goes on. */
	private void save(EditInfoActivity edit) {
		edit.findViewById(R.id.tv_send).performClick();
		clickDialog(R.id.tv_cancel);
		assertTrue(host.runUntil(edit::isFinishing, 15000));
	}

	/** A tap on a view that reads its touches. */
	private void press(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		host.runUntil(() -> false, 150);
	}

	/** Another device of mine filled in a complete profile: a video first, two photos, a voice greeting. */
	private void completeProfile() {
		DatUserInfo info = new DatUserInfo();
		info.resolve("{\"nickname\":\"Nick16\",\"sex\":2,\"birthdayTime\":\"1990-01-01\","
				+ "\"infoImageAndVideoUrls\":\"v1.jpg|v1.mp4,p2.jpg,p3.jpg\",\"voiceGreetingUrl\":\"v.amr\",\"voiceGreetingSeconds\":3}");
		assertTrue(ConnectUtil.getInstance().editUserInfo(new IFUpdateUserInfo(info, 1)).contains("\"code\":\"0\""));
	}

	/** The share sheet's button for a platform. */
	private View platform(View sheet, int label) {
		GridView grid = (GridView) sheet.findViewById(R.id.gv_platforms);
		String name = sheet.getContext().getString(label);
		View[] found = new View[1];
		assertTrue(host.runUntil(() -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
					found[0] = grid.getChildAt(i);
				}
			}
			return found[0] != null;
		}, 3000));
		return found[0];
	}

	// ---- reading the screen ----

	/** The first menu row holding a view with the given id. */
	private static View rowWith(EditInfoActivity edit, int id) {
		RecyclerView list = (RecyclerView) edit.findViewById(R.id.nestedRCV);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(id) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + edit.getResources().getResourceEntryName(id));
	}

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
}
