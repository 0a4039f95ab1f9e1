/*
 * Phone-number entry screen for sign-in. The user types a number under a fixed area code, and a
 * background executor checks it with the server. The result returns to the main thread as a
 * UiHandler message, and its what value picks the next screen. An accepted number goes on to
 * requestVerification, which picks a verification channel by weight: it asks SMSSDK, shows a
 * voice-code dialog, or asks the server on a SendCodeThread. Child screens start with request
 * codes 0, 1 and 2, and a RESULT_OK from any of them closes this screen.
 */
package com.obvetro.socialgram.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.WarningDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class IPNumActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created in onCreate on the main thread, so background work posts its results through it to
	 * the UI.
	 */
	UiHandler uiHandler;
	/**
	 * A single worker, so number checks run one after another; it is shut down in onDestroy.
	 */
	private ExecutorService executor;
	private SpinningDialog sd;
	private EventHandler eh;
	private ServiceActionReceiver receiver;

	private EditText et_number;
	public RelativeLayout rl_delete;
	TextView tv_next;

	/**
	 * Digits of the phone number. Refreshed from the input field on each tv_next click and handed
	 * to the next screens.
	 */
	String number;
	/**
	 * Area code without the plus sign. Set to 86 in onCreate; it decides the channel keys and the
	 * auto-submit.
	 */
	String code;
	
	/**
	 * Empty until requestVerification picks a channel, then passed to IPCodeActivity.
	 */
	String platform = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ipnum);
		sd = new SpinningDialog(this, ColorUtils.getProbeLineColor(), true,
				true);
		executor = Executors.newSingleThreadExecutor();
		uiHandler = new UiHandler(this);
		receiver = new ServiceActionReceiver();
		IntentFilter intentFilter = new IntentFilter(
				BaseService.ACTION_NEED_UPDATE);
		getApplicationContext().registerReceiver(receiver, intentFilter);
		initEventHandler();

		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setImageDrawable(ImageUtils.createImageStateDrawable(
				android.graphics.Color.TRANSPARENT, 0x00FFFFFF,
				R.drawable.share_back, R.drawable.share_back,
				android.R.attr.state_pressed));

		TextView tv_title = (TextView) findViewById(R.id.tv_title);

		// Prefill order: the number held by the app, then the saved preference, and whichever is
		// found is reduced to digits.
		number = MyApplication.getInstance().getPhoneNumber();
		if (TextUtils.isEmpty(number))
			number = PrefManager.getInstance().getString("number");
		if (!TextUtils.isEmpty(number))
			number = StringUtil.extractPhoneDigits(number);

		ImageView iv_number = (ImageView) findViewById(R.id.iv_number);
		iv_number.setImageBitmap(ImageUtils.createTintedResourceBitmap(
				R.drawable.login_number, 0xFF404040, 1));
		et_number = (EditText) findViewById(R.id.et_number);
		if (!TextUtils.isEmpty(number)) {
			et_number.setText(number);
			et_number.setSelection(number.length());
		} else {
			et_number.setText("");
		}
		// Added after the prefill, so setting the initial text does not trigger the watcher's
		// auto-submit.
		et_number.addTextChangedListener(new PhoneTextWatcher());
		GradientDrawable numberBackground = ImageUtils.createRoundRectDrawable(
				0xFFFFFFFF, DisplayUtils.dpToPx(2.0F));
		VersionCompat.setViewBackground(et_number, numberBackground);
		et_number.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et_number.setOnEditorActionListener(new NumberEditorActionListener(this));

		LinearLayout ll_area = (LinearLayout) findViewById(R.id.ll_area);
		ll_area.setOnClickListener(this);
		TextView tv_area = (TextView) findViewById(R.id.tv_area);
		tv_area.setTextColor(0xFF7B7B7B);
		code = "86";
		tv_area.setText("+" + code);

		rl_delete = (RelativeLayout) findViewById(R.id.rl_clear);
		ImageView iv_delete = (ImageView) findViewById(R.id.iv_clear);
		iv_delete.setImageBitmap(ImageUtils.createTintedResourceBitmap(
				R.drawable.searchpos_delete, 0xFF404040, 1));
		rl_delete.setOnClickListener(this);

		tv_next = (TextView) findViewById(R.id.tv_next);
		int color = ColorUtils.getProbeLineColor();
		// The pressed state uses the same colour at half alpha.
		int color2 = ColorUtils.withAlpha(color, 0.5f);
		StateListDrawable bg = ImageUtils.createRoundRectStateDrawable(color,
				color2, new float[]{DisplayUtils.dpToPx(2.0F)}, android.R.attr.state_pressed);
		VersionCompat.setViewBackground(tv_next, bg);
		tv_next.setOnClickListener(this);

		// High-density screens get the smaller title dimension and text one or two sp smaller;
		// only the title is sized in pixels.
		boolean isHighDpi = DisplayUtils.isHighDpi();
		float f1 = getResources().getDimension(R.dimen.title_small);
		float f2 = getResources().getDimension(R.dimen.title_large);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHighDpi ? f1 : f2);
		et_number.setTextSize(isHighDpi ? 13 : 15);
		tv_area.setTextSize(isHighDpi ? 13 : 15);
		tv_next.setTextSize(isHighDpi ? 14 : 16);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so SMSSDK callbacks reach eh only while the
		// screen is in front.
		SMSSDK.unregisterEventHandler(eh);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SMSSDK.registerEventHandler(eh);
		NeonActivity.handlePush(this);

		// Asks BaseService to run load type 3 each time the screen comes back to the front.
		Intent service = new Intent(IPNumActivity.this, BaseService.class);
		ArrayList<Integer> loadType = new ArrayList<Integer>();
		loadType.add(3);
		service.putExtra("loadType", loadType);
		startService(service);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown still lets a queued check finish; UiHandler drops its message if the activity
		// is already destroyed.
		executor.shutdown();
		if (receiver != null) {
			getApplicationContext().unregisterReceiver(receiver);
			// Nulling the field keeps a second pass from unregistering twice.
			receiver = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back: {
			closeActivity();
			break;
		}

		case R.id.tv_readAndAgree: {
			Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra("TYPE", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.filter_bottom_in,
					R.anim.filter_bottom_out);
			break;
		}

		case R.id.tv_next: {
			// Disabled first so repeated taps, including auto-clicks from the watcher, do not
			// queue several checks. Each early return and every UiHandler case enables it again.
			tv_next.setEnabled(false);
			number = et_number.getText().toString();
			if (TextUtils.isEmpty(number)) {
				ToastUtils.showWarning(getString(R.string.ipnum_input_telnum));
				AppUtil.focusAndShowKeyboard(et_number);
				tv_next.setEnabled(true);
				return;
			} else if (number.length() != 11) {
				ToastUtils
						.showWarning(getString(R.string.ipnum_wrong_format_telnum));
				AppUtil.focusAndShowKeyboard(et_number);
				tv_next.setEnabled(true);
				return;
			}
			// Only run executes on the executor; the constructor shows the spinner here on the
			// main thread.
			executor.execute(new VerifyNumberThread());
			break;
		}

		case R.id.rl_clear: {
			et_number.setText("");
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 0, 1 and 2 match IPCodeActivity, IPPSWActivity and UserInfoActivity as
		// UiHandler starts them. A successful result from any of them ends this screen too.
		switch (requestCode) {
		case 0:
		case 1:
		case 2: {
			if (resultCode == RESULT_OK) {
				closeActivity();
			}
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	private void closeActivity() {
		// Every exit, back included, uses the same slide animation as the screens opened from
		// here.
		finish();
		overridePendingTransition(R.anim.filter_bottom_in,
				R.anim.filter_bottom_out);
	}

	private String resolveVerifyPlatform() {
		// Weights come from the server parameters. When they are missing, the default gives all
		// the weight to self.
		String content = (String) BaseService.parseParams("").get("RATIO_VERIFICATION_CODE");
		if (TextUtils.isEmpty(content)) {
			content = "self:100/smssdk1:0/smssdk2:0";
		}
		String[] key = StringUtil.SELF_AND_SMS;
		// Any area code other than 86 switches to the SMS_ONLY key set.
		if (!code.equals("86"))
			key = StringUtil.SMS_ONLY;

		String platform = StringUtil.pickByWeights(content, key);
		// If no platform is picked, 86 falls back to self and every other code to smssdk1.
		if (TextUtils.isEmpty(platform)) {
			if (code.equals("86"))
				platform = "self";
			else
				platform = "smssdk1";
		}
		return platform;
	}

	private void initEventHandler() {
		eh = new NumberSmsEventHandler(this);
	}

	private void requestVerification() {
		platform = resolveVerifyPlatform();
		// The outcome of the SMSSDK request arrives through eh, which is registered only while the
		// screen is resumed.
		if (platform.equals("smssdk1")) {
			sd.show();
			tv_next.setEnabled(false);
			// 请求发送短信验证码
			SMSSDK.getVerificationCode(code, number);
		} else if (platform.equals("smssdk2")) {
			String t = getString(R.string.warning_hint);
			String c = getString(R.string.warningdialog_voice_code_hint);
			String ok = getString(R.string.warning_ok);
			String cancel = getString(R.string.warning_cancel);
			int color = ColorUtils.getProbeLineColor();
			WarningDialog wd = new WarningDialog(this, t, c, ok, cancel, true,
					true, true, 260, color, false, false);
			// The dialog asks the user first; any further step is left to NumberVoiceCodeListener
			// when OK is tapped.
			wd.show();
			wd.setOkCallback(new NumberVoiceCodeListener(this));
		} else if (platform.equals("self")) {
			// The server answer is reported back as message 3 on success or 4 on failure.
			new SendCodeThread().start();
		}
	}

	public class PhoneTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows the clear button when there is any text. For area code 86 it submits once 11
			// characters are present, so typing the eleventh digit fires tv_next's click.
			int count2 = s.length();
			if (rl_delete != null) {
				rl_delete
						.setVisibility(s != null && count2 >= 1 ? View.VISIBLE
								: View.GONE);
			}
			if (code.equals("86") && count2 == 11)
				tv_next.performClick();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	static class UiHandler extends Handler {

		private WeakReference<IPNumActivity> mActivityRef;

		private UiHandler(IPNumActivity activity) {
			mActivityRef = new WeakReference<IPNumActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The weak reference keeps queued messages from holding the activity, and a destroyed
			// activity turns the message into a no-op.
			IPNumActivity activity = mActivityRef.get();
			if (VersionCompat.isActivityDestroyed(activity)) {
				return;
			}

			// Cases 0, 4 and 6 show a failure text, and only 0 refocuses the input. Case 1 means
			// the number passed. Case 2 opens the password screen and 3 the code screen. Case 5
			// chooses between the user info and code screens by a boolean.
			switch (msg.what) {
			case 0: {
				// 失败
				ToastUtils.showWarning((String) msg.obj);
				activity.tv_next.setEnabled(true);
				activity.sd.dismiss();
				AppUtil.focusAndShowKeyboard(activity.et_number);
				break;
			}
			case 1: {
				activity.tv_next.setEnabled(true);
				activity.sd.dismiss();
				// The check passed, so a verification code is sent next.
				activity.requestVerification();
				break;
			}
			case 2: {
				activity.tv_next.setEnabled(true);
				activity.sd.dismiss();
				Intent intent2 = new Intent(activity, IPPSWActivity.class);
				// Server result 10003 leads here; the number and area code go to IPPSWActivity
				// under request 1.
				intent2.putExtra("number", activity.number);
				intent2.putExtra("code", activity.code);
				activity.startActivityForResult(intent2, 1);
				activity.overridePendingTransition(R.anim.filter_bottom_in,
						R.anim.filter_bottom_out);
				break;
			}
			case 3: {
				// 请求服务器发验证码
				activity.tv_next.setEnabled(true);
				activity.sd.dismiss();
				Intent intent2 = new Intent(activity, IPCodeActivity.class);
				intent2.putExtra("number", activity.number);
				intent2.putExtra("code", activity.code);
				intent2.putExtra("platform", activity.platform);
				activity.startActivityForResult(intent2, 0);
				activity.overridePendingTransition(R.anim.filter_bottom_in,
						R.anim.filter_bottom_out);
				break;
			}
			case 4: {
				// 失败
				ToastUtils.showWarning((String) msg.obj);
				activity.tv_next.setEnabled(true);
				activity.sd.dismiss();
				break;
			}
			case 5: {
				activity.tv_next.setEnabled(true);
				activity.sd.dismiss();
				// obj must be a Boolean for this case, since unboxing fails on null.
				boolean b = (boolean) msg.obj;
				// True saves the number and area code to preferences before opening user info;
				// false opens the code screen with the chosen platform.
				if (b) {
					Intent intent3 = new Intent(activity, UserInfoActivity.class);
					intent3.putExtra("type", 1);
					PrefManager.getInstance().setString("number",
							activity.number);
					PrefManager.getInstance().setString("countryCode",
							activity.code);
					activity.startActivityForResult(intent3, 2);
				} else {
					Intent intent4 = new Intent(activity, IPCodeActivity.class);
					intent4.putExtra("number", activity.number);
					intent4.putExtra("code", activity.code);
					intent4.putExtra("platform", activity.platform);
					activity.startActivityForResult(intent4, 0);
				}
				activity.overridePendingTransition(R.anim.filter_bottom_in,
						R.anim.filter_bottom_out);
				break;
			}
			case 6: {
				ToastUtils.showWarning((String) msg.obj);
				activity.tv_next.setEnabled(true);
				activity.sd.dismiss();
				break;
			}
			}
		}
	}

	private class VerifyNumberThread extends Thread {
		/**
		 * Runs on the caller's thread, so the spinner shows before the task is queued.
		 */
		private VerifyNumberThread() {
			sd.show();
		}

		@Override
		public void run() {
			// A blocking network call on the executor thread; an empty result counts as a network
			// error.
			String result = ConnectUtil.getInstance().checkTelNum(number, code);
			Message msg = uiHandler.obtainMessage();
			if (TextUtils.isEmpty(result)) {
				msg.what = 0;
				msg.obj = getString(R.string.connectutil_net_error);
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// This local code is the server's result code and shadows the area code field
					// for the rest of run.
					String code = json.optString("code");
					String m = json.optString("msg");
					if (TextUtils.isEmpty(code)) {
						// 失败
						msg.what = 0;
						msg.obj = getString(R.string.connectutil_net_error);
					} else if (code.equals("0")) {
						msg.what = 1;
					} else if (code.equals("10003")) {
						msg.what = 2;
					} else {
						msg.what = 0;
						msg.obj = ConnectUtil.getErrorMessage(code, m);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					// 失败
					msg.what = 0;
					// An unparseable reply reports the parser's message through a format string.
					msg.obj = getString(R.string.connectutil_resolve_fail,
							e1.getMessage());
				}
			}
			uiHandler.sendMessage(msg);
		}
	}

	private class SendCodeThread extends Thread {
		private SendCodeThread() {
			sd.show();
			// Disabled again because message 1 re-enabled the button just before
			// requestVerification.
			tv_next.setEnabled(false);
		}

		@Override
		public void run() {
			super.run();
			Message msg = uiHandler.obtainMessage();
			String json = ConnectUtil
					.getInstance()
					.getVerifyCode(number, code);
			try {
				if (TextUtils.isEmpty(json)) {
					// 验证码请求失败
					msg.what = 4;
					msg.obj = getString(R.string.if_net_error);
				} else {
					JSONObject jsonObject = new JSONObject(json);
					String code = jsonObject.optString("code");
					String m = jsonObject.optString("msg");
					// Only 0 counts as sent. A reply without a code field gives an empty string
					// and falls to the failure branch.
					if (code.equals("0")) {
						// 验证码请求成功
						msg.what = 3;
						msg.obj = false;
					} else {
						// 验证码请求失败
						msg.what = 4;
						msg.obj = ConnectUtil.getErrorMessage(code, m);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// 验证码请求失败
				msg.what = 4;
				msg.obj = getString(R.string.connectutil_resolve_fail,
						e.getMessage());
			}
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * 接收服务广播
	 */
	private class ServiceActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (!TextUtils.isEmpty(action)) {
					if (action.equals(BaseService.ACTION_NEED_UPDATE)) {
						// Passes the activity rather than the receiving context, so the update
						// dialog belongs to this screen.
						BaseService.showUpdateDialog(IPNumActivity.this, intent);
					}
				}
			}
		}
	}
}
