/*
 * Loads the user's three privacy flags from the server, shows them as toggles, and saves them back
 * when they change. onCreate builds the rows and queues LoadSettingsThread. Each worker class
 * shows the loading dialog in its constructor on the UI thread, does its network call on the
 * single-thread executor and posts a message to SafetyHandler. The forbid fields hold the last
 * loaded server values: handler case 0 copies them into the toggles, and back handling and the
 * finish button compare the toggles against them to choose between leaving and saving.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.CustomToggleButton;
import com.obvetro.socialgram.widget.InputDialog;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.WarningDialog;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SafetyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Delivers worker results on the main thread: codes 0 and 1 answer a load, codes 3 and 4
	 * answer a save.
	 */
	private SafetyHandler handler;
	/**
	 * One worker thread, so the initial load and any save run in the order they were submitted.
	 */
	private ExecutorService executor;
	TextView finishView;
	RelativeLayout bindLayout;
	private TextView numberView;
	private CustomToggleButton chatToggle;
	private CustomToggleButton commentToggle;
	private CustomToggleButton downloadToggle;
	private SpinningDialog loadingDialog;
	/**
	 * Last values from the server, where 1 means the option is on. LoadSettingsThread writes them
	 * before it posts what 0; until a load succeeds they stay 0.
	 */
	private int forbidStrangeLetter = 0;
	private int forbidStrangeComment = 0;
	private int forbidDownloadMoment = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safety);
		executor = Executors.newSingleThreadExecutor();
		handler = new SafetyHandler(this);
		int dialogColor = ColorUtils.getProbeLineColor();
		// One loading dialog shared by both worker constructors and dismissed by every handler
		// case.
		loadingDialog = new SpinningDialog(this, dialogColor, true, true);

		// 标题栏
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
		Drawable backDrawable = ImageUtils.createImageStateDrawable(0,
				0xffffff, R.drawable.share_back, R.drawable.share_back,
				android.R.attr.state_pressed);
		backIcon.setImageDrawable(backDrawable);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		finishView = (TextView) findViewById(R.id.tv_finish);
		int titleColor = ColorUtils.getProbeLineColor();
		ColorStateList titleColors = ImageUtils.createColorStateList(titleColor,
				ColorUtils.withAlpha(titleColor, 0.5f),
				android.R.attr.state_pressed);
		finishView.setTextColor(titleColors);
		finishView.setOnClickListener(this);

		// 手机绑定
		bindLayout = (RelativeLayout) findViewById(R.id.rl_bind);
		StateListDrawable bg = ImageUtils.createRectStateDrawable(
				VersionCompat.getColorRes(R.color.title_bg), 0x88ffffff,
				android.R.attr.state_pressed);
		VersionCompat.setViewBackground(bindLayout, bg);
		bindLayout.setOnClickListener(this);
		TextView bindView = (TextView) findViewById(R.id.tv_bind);
		numberView = (TextView) findViewById(R.id.tv_number);
		// Shows the number stored under "number" only when one exists; otherwise the layout's
		// default text stays.
		String number = PrefManager.getInstance().getString("number");
		if (!TextUtils.isEmpty(number)) {
			numberView.setText(number);
		}
		ImageView numberImageView = (ImageView) findViewById(R.id.iv_number);
		Drawable nextDrawable = ImageUtils.createImageStateDrawable(0,
				0xffffff, R.drawable.sysmsg_next, R.drawable.sysmsg_next,
				android.R.attr.state_pressed);
		numberImageView.setImageDrawable(nextDrawable);

		// 修改密码
		RelativeLayout modifyLayout = (RelativeLayout) findViewById(R.id.rl_modify);
		StateListDrawable bg2 = ImageUtils.createRectStateDrawable(
				VersionCompat.getColorRes(R.color.title_bg), 0x88ffffff,
				android.R.attr.state_pressed);
		VersionCompat.setViewBackground(modifyLayout, bg2);
		modifyLayout.setOnClickListener(this);
		TextView modifyView = (TextView) findViewById(R.id.tv_modify);
		ImageView modifyImageView = (ImageView) findViewById(R.id.iv_modify);
		Drawable nextDrawable2 = ImageUtils.createImageStateDrawable(0,
				0xffffff, R.drawable.sysmsg_next, R.drawable.sysmsg_next,
				android.R.attr.state_pressed);
		modifyImageView.setImageDrawable(nextDrawable2);

		// 聊天
		TextView chatView = (TextView) findViewById(R.id.tv_chat);
		chatToggle = (CustomToggleButton) findViewById(R.id.ctb_chat);
		int onColor = ColorUtils.withAlpha(ColorUtils.getProbeLineColor(), 0.8f);
		chatToggle.setBgOnColor(onColor);
		// The toggles start from the 0 defaults; the real values arrive in handler case 0 once the
		// load returns.
		chatToggle
				.setChecked(forbidStrangeLetter == 1 ? true : false, false);

		// 评论
		TextView commentView = (TextView) findViewById(R.id.tv_comment);
		commentToggle = (CustomToggleButton) findViewById(R.id.ctb_comment);
		commentToggle.setBgOnColor(onColor);
		commentToggle.setChecked(
				forbidStrangeComment == 1 ? true : false, false);

		// 下载朋友圈图片
		TextView downloadView = (TextView) findViewById(R.id.tv_download);
		downloadToggle = (CustomToggleButton) findViewById(R.id.ctb_download);
		downloadToggle.setBgOnColor(onColor);
		downloadToggle.setChecked(
				forbidDownloadMoment == 1 ? true : false, false);

		// 黑名单
		LinearLayout blackLayout = (LinearLayout) findViewById(R.id.ll_black);
		StateListDrawable bg5 = ImageUtils.createRectStateDrawable(
				VersionCompat.getColorRes(R.color.title_bg), 0x88ffffff,
				android.R.attr.state_pressed);
		VersionCompat.setViewBackground(blackLayout, bg5);
		blackLayout.setOnClickListener(this);
		TextView blackView = (TextView) findViewById(R.id.tv_black);
		ImageView blackImageView = (ImageView) findViewById(R.id.iv_black);
		Drawable nextDrawable5 = ImageUtils.createImageStateDrawable(0,
				0xffffff, R.drawable.sysmsg_next, R.drawable.sysmsg_next,
				android.R.attr.state_pressed);
		blackImageView.setImageDrawable(nextDrawable5);

		// Queued only after all three toggles exist, because the load result is applied to them.
		executor.execute(new LoadSettingsThread());

		boolean highDpi = DisplayUtils.isHighDpi();
		float title_small = this.getResources().getDimension(
				R.dimen.title_small);
		float title_large = this.getResources().getDimension(
				R.dimen.title_large);
		float sub_title_small = this.getResources().getDimension(
				R.dimen.sub_title_small);
		float sub_title_large = this.getResources().getDimension(
				R.dimen.sub_title_large);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, highDpi ? title_small
				: title_large);
		finishView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				highDpi ? sub_title_small : sub_title_large);
		bindView.setTextSize(highDpi ? 13 : 15);
		numberView.setTextSize(highDpi ? 13 : 15);
		modifyView.setTextSize(highDpi ? 13 : 15);
		chatView.setTextSize(highDpi ? 13 : 15);
		commentView.setTextSize(highDpi ? 13 : 15);
		downloadView.setTextSize(highDpi ? 13 : 15);
		blackView.setTextSize(highDpi ? 13 : 15);

		// Only high-dpi screens get the smaller toggles; other screens keep the default size.
		if (highDpi) {
			chatToggle.setSize(44, 25);
			commentToggle.setSize(44, 25);
			downloadToggle.setSize(44, 25);
		}
	}

	/**
	 * Leaves at once when every toggle still matches the loaded flag. For example, if chat loaded
	 * as 1 and is now unchecked, 0 differs from 1 and the dialog appears. Save queues
	 * SaveSettingsThread, and the screen closes only when that save succeeds (case 3). Discard
	 * closes without sending anything.
	 */
	@Override
	public void onBackPressed() {
		int flag1 = chatToggle.isChecked() ? 1 : 0;
		int flag2 = commentToggle.isChecked() ? 1 : 0;
		int flag3 = downloadToggle.isChecked() ? 1 : 0;
		if (forbidStrangeLetter == flag1
				&& forbidStrangeComment == flag2
				&& forbidDownloadMoment == flag3) {
			finishWithTransition();
		} else {
			String title = getString(R.string.warning_hint);
			String msg = getString(R.string.warning_save_edit_info);
			String okStr = getString(R.string.warning_save);
			String cancelStr = getString(R.string.warning_discard);
			final WarningDialog dialog = new WarningDialog(this, title, msg,
					okStr, cancelStr, true, true, true, 260,
					ColorUtils.getProbeLineColor(), true, true);
			dialog.show();
			dialog.setOkCallback(new WarningDialog.OkCallback() {

				@Override
				public void onClickOkBtn() {
					executor.execute(new SaveSettingsThread());
				}
			});
			dialog.setCancelCallback(new WarningDialog.CancelCallback() {

				@Override
				public void onCancel() {
					finishWithTransition();
				}
			});
		}
	}

	/**
	 * Shared exit used by back handling, the finish button and handler case 3, always with the
	 * bottom in/out animation.
	 */
	final void finishWithTransition() {
		this.finish();
		this.overridePendingTransition(R.anim.filter_bottom_in,
				R.anim.filter_bottom_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back:
				onBackPressed();
				break;
			case R.id.tv_finish:
				// The same comparison as onBackPressed, but a change here is saved without asking.
				int flag1 = chatToggle.isChecked() ? 1 : 0;
				int flag2 = commentToggle.isChecked() ? 1 : 0;
				int flag3 = downloadToggle.isChecked() ? 1 : 0;
				if (forbidStrangeLetter == flag1
						&& forbidStrangeComment == flag2
						&& forbidDownloadMoment == flag3) {
					finishWithTransition();
				} else {
					executor.execute(new SaveSettingsThread());
				}
				break;
			case R.id.rl_bind:
				// Binding first asks for the password; SafetyPasswordListener handles whatever is
				// entered.
				String inputHint = getString(R.string.safety_pls_input_psw);
				InputDialog dialog3 = new InputDialog(this, inputHint,
						"", getString(R.string.input_cancel),
						getString(R.string.input_ok), false);
				dialog3.setInputListener(new SafetyPasswordListener(this));
				dialog3.show();
				break;
			case R.id.rl_modify:
				Intent intent = new Intent(this, ModifyPSWActivity.class);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.filter_bottom_in,
						R.anim.filter_bottom_out);
				break;
			case R.id.ll_black:
				Intent intent2 = new Intent(this, BlackListActivity.class);
				this.startActivity(intent2);
				this.overridePendingTransition(R.anim.filter_bottom_in,
						R.anim.filter_bottom_out);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 with RESULT_OK rereads the stored number, so a new binding appears at
		// once; other codes and results are ignored.
		switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK) {
					String temp = PrefManager.getInstance().getString("number");
					numberView.setText(temp);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets a queued load or save still run; its message then finds the executor null
		// and is dropped.
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}

	/**
	 * Static, holding only a weak reference, so pending messages do not hold the activity.
	 */
	private static class SafetyHandler extends Handler {

		private WeakReference<SafetyActivity> activityRef;

		private SafetyHandler(SafetyActivity activity) {
			this.activityRef = new WeakReference<SafetyActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SafetyActivity activity = activityRef.get();
			// onDestroy clears the executor, so a null executor marks a destroyed activity.
			if (activity == null || activity.executor == null) {
				return;
			}
			String jsonMsg;
			switch (msg.what) {
				// On load success the toggles are reset from the freshly loaded fields, replacing
				// any change made before the load returned.
				case 0:
					activity.loadingDialog.dismiss();
					activity.chatToggle
							.setChecked(
									activity.forbidStrangeLetter == 1 ? true : false,
									false);
					activity.commentToggle.setChecked(
							activity.forbidStrangeComment == 1 ? true : false,
							false);
					activity.downloadToggle.setChecked(
							activity.forbidDownloadMoment == 1 ? true : false,
							false);
					break;
				// On load failure the toggles keep their current state, and the fields keep 0 or
				// their earlier values.
				case 1:
					jsonMsg = (String) msg.obj;
					activity.loadingDialog.dismiss();
					ToastUtils.showWarning(jsonMsg);
					break;
				// A successful save is the only path that closes the screen after a save.
				case 3:
					activity.loadingDialog.dismiss();
					ToastUtils
							.showWarning(activity.getString(R.string.safety_privacy_suc));
					activity.finishWithTransition();
					break;
				// A failed save keeps the screen open, so the user can try again or discard.
				case 4:
					jsonMsg = (String) msg.obj;
					activity.loadingDialog.dismiss();
					ToastUtils.showWarning(jsonMsg);
					break;
			}
		}
	}

	/**
	 * Fetches the privacy flags. The constructor runs on the thread that creates it, so the dialog
	 * appears before the task is queued.
	 */
	private class LoadSettingsThread extends Thread {

		public LoadSettingsThread() {
			loadingDialog.show();
		}

		@Override
		public void run() {
			String result = ConnectUtil.getInstance().getPrivacy();
			Message msg = handler.obtainMessage();
			try {
				// An empty response means a network error and code "0" means success; other codes
				// become text through ConnectUtil.getErrorMessage.
				if (TextUtils.isEmpty(result)) {
					msg.what = 1;
					msg.obj = getString(R.string.if_net_error);
				} else {
					JSONObject obj = new JSONObject(result);
					String code = JsonUtils.getStringOrEmpty(obj, "code");
					if (code.equals("0")) {
						JSONObject dataObj = obj.optJSONObject("data");
						msg.what = 0;
						// optInt gives 0 for a missing key, so an absent flag reads as off; a
						// missing data object clears all three flags.
						if (dataObj != null) {
							forbidStrangeLetter = dataObj
									.optInt("forbidStrangeLetter");
							forbidStrangeComment = dataObj
									.optInt("forbidStrangeComment");
							forbidDownloadMoment = dataObj
									.optInt("forbidDownloadMoment");
						} else {
							forbidStrangeLetter = 0;
							forbidStrangeComment = 0;
							forbidDownloadMoment = 0;
						}
					} else {
						String eMsg = JsonUtils.getStringOrEmpty(obj, "msg");
						msg.what = 1;
						msg.obj = ConnectUtil.getErrorMessage(code, eMsg);
					}
				}
			} catch (JSONException e1) {
				// Parse failures are reported as a load error carrying the parser's message.
				e1.printStackTrace();
				msg.what = 1;
				msg.obj = getString(R.string.connectutil_resolve_fail,
						e1.getMessage());
			}
			// Each run sends exactly one message, so the loading dialog is always dismissed.
			handler.sendMessage(msg);
		}
	}

	/**
	 * Sends the current toggle states. The constructor shows the dialog, and run() reads the
	 * toggles only when the task executes, using 1 for checked and 0 for unchecked.
	 */
	private class SaveSettingsThread extends Thread {

		public SaveSettingsThread() {
			loadingDialog.show();
		}

		@Override
		public void run() {
			int flag1 = chatToggle.isChecked() ? 1 : 0;
			int flag2 = commentToggle.isChecked() ? 1 : 0;
			int flag3 = downloadToggle.isChecked() ? 1 : 0;
			// For example, chat on, comment off and download on sends 1, 0, 1.
			String result = ConnectUtil.getInstance().updatePrivacy(flag1,
					flag2, flag3);
			Message msg = handler.obtainMessage();
			try {
				// Follows the same response rules as the load, but uses codes 3 and 4 so the
				// handler can tell a save result from a load result.
				if (TextUtils.isEmpty(result)) {
					msg.what = 4;
					msg.obj = getString(R.string.if_net_error);
				} else {
					JSONObject obj = new JSONObject(result);
					String code = JsonUtils.getStringOrEmpty(obj, "code");
					if (code.equals("0")) {
						msg.what = 3;
					} else {
						String eMsg = JsonUtils.getStringOrEmpty(obj, "msg");
						msg.what = 4;
						msg.obj = ConnectUtil.getErrorMessage(code, eMsg);
					}
				}
			} catch (JSONException e1) {
				// A response that cannot be parsed is reported as a failed save, and the screen
				// stays open.
				e1.printStackTrace();
				msg.what = 4;
				msg.obj = getString(R.string.connectutil_resolve_fail,
						e1.getMessage());
			}
			handler.sendMessage(msg);
		}
	}
}
