/*
 * Runs one phone-number screen for several flows chosen by the integer "type" extra: 0 calls
 * verifySmsCode and then opens UserInfoActivity, 2 calls findPassword, 3 calls
 * loginWithVerifyCode, 4 calls updateTelNum and 5 does a password login. onCreate reads the
 * extras, prefills the number and shows or hides fields for the type; clicks go through
 * checkAndProceed to request a code or through submitForm to submit one. Network calls run on
 * worker threads that post result codes to MessageHandler, which updates the UI on the main
 * thread, saves the number, country code and encrypted password, and opens the next screen. The
 * text on the request button doubles as state: the findpsw_check_suc string marks a verified code,
 * the findpsw_achievepsw string marks ready to request, and any other text is the countdown. An
 * SMS inbox observer can fill in a 4-digit code, and a RESULT_OK from a nested instance started
 * with request codes 0 to 4 closes this one too.
 */
package com.obvetro.socialgram.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.IFFindPSW;
import com.obvetro.socialgram.model.IFLogin;
import com.obvetro.socialgram.model.IFVerifyLogin;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.service.PositionService;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.CrashHandler;
import com.obvetro.socialgram.utils.CryptoUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPSWActivity extends BaseActivity implements View.OnClickListener
{

	int accountState = 0;//0：未请求，1：未注册帐号 2：已注册帐号
	/**
	 * Channel name compared against "smssdk1" and "smssdk2": those two submit the code through
	 * SMSSDK, any other value goes through VerifyThread, and "smssdk2" also switches the countdown
	 * text to the call variant.
	 */
	String verifyChannel = "";
	String pendingCode = "";
	PositionService.LocationBinder positionService;
	/**
	 * Set to 1 just before SMSSDK.submitVerificationCode, so the SDK event handler can tell that a
	 * verification submit is in flight.
	 */
	int smsVerifyState;
	/**
	 * Flow selector from the "type" extra; the code handles 0, 2, 3, 4 and 5, and any other value
	 * leaves the title and field setup at their layout defaults.
	 */
	int actionType;
	MessageHandler handler;
	String phoneNumber;
	private String password;
	com.obvetro.socialgram.widget.SpinningDialog dialog;
	Button confirmButton;
	private Button requestCodeButton;
	/**
	 * Seconds left in the resend countdown; each what 4 message shows the current value, then
	 * decrements it and schedules the next tick one second later.
	 */
	int resendInterval = 60;
	ArrayList<String> recentNumbers;
	String countryCode = "86";
	EditText checkCodeInput;
	EditText passwordInput;
	EditText phoneInput;
	ImageView passwordToggle;
	/**
	 * Time of the last accepted confirm click, used to drop a second click within one second.
	 */
	private long lastClickTime;
	private TextView areaCodeText;
	private RelativeLayout clearPhoneButton;
	private RelativeLayout clearCodeButton;
	private RelativeLayout clearPasswordButton;
	private ContentResolver contentResolver;
	private ImageView agreeToggle;
	private ServiceActionReceiver serviceReceiver;
	private ScaleAnimation buttonAnimation;
	/**
	 * Created in onCreate, registered with SMSSDK in onResume and unregistered in onPause, so SDK
	 * events arrive only while the screen is in the foreground.
	 */
	private EventHandler smsEventHandler;
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpsw);

		// Scales from 80% to full size around the view centre with a bounce, 500 ms per run and
		// one repeat, played by resetRequestButton to draw attention to the request button.
		buttonAnimation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		buttonAnimation.setInterpolator(new BounceInterpolator());
		buttonAnimation.setRepeatCount(1);
		buttonAnimation.setDuration(500);

		// Registered on the application context, so onDestroy must unregister it from that same
		// context.
		serviceReceiver = new ServiceActionReceiver();
		IntentFilter filter = new IntentFilter(BaseService.ACTION_NEED_UPDATE);
		getApplicationContext().registerReceiver(serviceReceiver, filter);

		// positionService stays null until serviceConnection receives the binder, so every reader
		// checks it for null and falls back to the stored location prefs.
		Intent intent = new Intent(this, PositionService.class);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);

		// The handler must exist before any worker thread or posted task runs, since all of them
		// report back through it.
		handler = new MessageHandler(this);

		// The observer below watches the whole SMS provider tree (notifyForDescendants true) and
		// is unregistered in onDestroy.
		contentResolver = this.getContentResolver();
		//注册短信观察者
		smsObserver = new SmsInboxObserver(new Handler());
		contentResolver.registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);

		initSmsHandler();

		intent = getIntent();
		// The number is taken from the first non-empty source in order: the intent extra, the
		// application instance, then the "number" pref. It is reduced to digits, and type 4 always
		// starts blank because it asks for a new number.
		actionType = intent.getIntExtra("type", 0);
		phoneNumber = intent.getStringExtra("number");
		if (TextUtils.isEmpty(phoneNumber))
		{
			phoneNumber = MyApplication.getInstance().getPhoneNumber();
		}
		if (TextUtils.isEmpty(phoneNumber))
		{
			phoneNumber = PrefManager.getInstance().getString("number");
		}
		if (!TextUtils.isEmpty(phoneNumber))
		{
			phoneNumber = StringUtil.extractPhoneDigits(phoneNumber);
		}
		if (actionType == 4)
		{
			phoneNumber = "";
		}
		// A non-empty "notice" extra is shown at once in a warning dialog before the rest of the
		// screen is built.
		String tips = intent.getStringExtra("notice");
		if (!TextUtils.isEmpty(tips))
		{
			int color = ColorUtils.getProbeLineColor();
			String negatve = getString(R.string.warning_cancel);
			String positive = getString(R.string.warning_ok);
			String statement = getString(R.string.warning_hint);
			com.obvetro.socialgram.widget.WarningDialog dialog = new com.obvetro.socialgram.widget.WarningDialog(this, statement, tips, positive, negatve, true, true, true, 260, color, true, true);
			dialog.show();
		}

		RelativeLayout backButton = (RelativeLayout) findViewById(R.id.rl_back);
		backButton.setOnClickListener(this);
		ImageView backImage = (ImageView) findViewById(R.id.iv_back);
		StateListDrawable stateListDrawable = ImageUtils.createImageStateDrawable(0, 0xFFFFFF, R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed);
		backImage.setImageDrawable(stateListDrawable);

		TextView titleText = (TextView) findViewById(R.id.tv_title);
		// titleID stays -1 for unknown types, and the layout's own title is then kept.
		int titleID = -1;
		switch (actionType)
		{
			case 0:
				titleID = R.string.login_register;
				break;
			case 2:
				titleID = R.string.findpsw_title_findpsw;
				break;
			case 3:
				titleID = R.string.findpsw_title_login;
				break;
			case 4:
				titleID = R.string.findpsw_title_modifynum;
				break;
			case 5:
				titleID = R.string.findpsw_title_pswlogin;
				break;
		}
		if (titleID != -1)
		{
			titleText.setText(getString(titleID));
		}

		ImageView phoneIndicator = (ImageView) findViewById(R.id.iv_number);
		phoneIndicator.setImageBitmap(ImageUtils.createTintedResourceBitmap(R.drawable.login_number, 0xff404040, 1));
		phoneInput = (EditText) findViewById(R.id.et_number);
		// Type 4 is checked again here even though phoneNumber is already blank for it, so the
		// field always starts empty for that type.
		if (!TextUtils.isEmpty(phoneNumber) && actionType != 4)
		{
			phoneInput.setText(phoneNumber);
			phoneInput.setSelection(phoneNumber.length());
		}
		else
		{
			phoneInput.setText("");
		}
		phoneInput.addTextChangedListener(new PhoneTextWatcher());
		GradientDrawable background = ImageUtils.createRoundRectDrawable(Color.WHITE, DisplayUtils.dpToPx(2f));
		VersionCompat.setViewBackground(phoneInput, background);
		LinearLayout areaCodeLayout = (LinearLayout) findViewById(R.id.ll_area);
		areaCodeLayout.setOnClickListener(this);
		areaCodeText = (TextView) findViewById(R.id.tv_area);
		areaCodeText.setTextColor(0xFF404040);
		ImageView areaCodeArrow = (ImageView) findViewById(R.id.iv_more);
		areaCodeArrow.setVisibility(View.GONE);
		countryCode = "86";
		areaCodeText.setText("+" + countryCode);

		ImageView checkCodeIndicator = (ImageView) findViewById(R.id.iv_check);
		checkCodeIndicator.setImageBitmap(ImageUtils.createTintedResourceBitmap(R.drawable.findpsw_checkcode, 0xff404040, 1));
		LinearLayout checkCodeLayout = (LinearLayout) findViewById(R.id.ll_check);
		checkCodeInput = (EditText) findViewById(R.id.et_check);
		checkCodeInput.addTextChangedListener(new CheckCodeTextWatcher());
		// With a prefilled 11-digit +86 number, the user starts at the code field, and the request
		// button gets FindPSWRefreshTask after 500 ms. Type 5 has no code field and is
		// excluded.
		if (!TextUtils.isEmpty(phoneNumber) && actionType != 5 && countryCode.equals("86") && phoneNumber.length() == 11)
		{
			checkCodeInput.requestFocus();
			checkCodeInput.setSelection(checkCodeInput.getText().toString().length());
		}
		// Only types 3 and 4 finish on the code field (IME_ACTION_DONE below), so only they get an
		// editor-action listener there.
		if (actionType == 3 || actionType == 4)
		{
			checkCodeInput.setOnEditorActionListener(new FindPSWSubmitOnEnter(this));
		}
		background = ImageUtils.createRoundRectDrawable(Color.WHITE, DisplayUtils.dpToPx(2f));
		VersionCompat.setViewBackground(checkCodeInput, background);
		checkCodeInput.setOnFocusChangeListener(new FindPSWFocusListener(this));

		requestCodeButton = (Button) findViewById(R.id.btn_requestCode);
		requestCodeButton.setOnClickListener(this);
		int activeColor = ColorUtils.getProbeLineColor();
		ColorStateList colorStateList = ImageUtils.createColorStateList(activeColor, ColorUtils.withAlpha(activeColor, 0.5f), android.R.attr.state_pressed);
		requestCodeButton.setTextColor(colorStateList);
		background = ImageUtils.createRoundRectDrawable(Color.WHITE, DisplayUtils.dpToPx(2f));
		VersionCompat.setViewBackground(requestCodeButton, background);
		if (!TextUtils.isEmpty(phoneNumber) && actionType != 5 && countryCode.equals("86") && phoneNumber.length() == 11)
		{
			requestCodeButton.postDelayed(new FindPSWRefreshTask(this), 500);
		}
		RelativeLayout passwordLayout = (RelativeLayout) findViewById(R.id.rl_psw);
		ImageView passwordIndicator = (ImageView) findViewById(R.id.iv_psw);
		passwordIndicator.setImageBitmap(ImageUtils.createTintedResourceBitmap(R.drawable.modify_lock, 0xff404040, 1));
		passwordInput = (EditText) findViewById(R.id.et_psw);
		int hintID = R.string.login_hint_psw;
		// Field visibility per type: 0 and 2 show code and password, 3 and 4 show only the code,
		// and 5 shows only the password. hintID keeps the default hint for types without their
		// own.
		switch (actionType)
		{
			case 0:

				passwordLayout.setVisibility(View.VISIBLE);
				checkCodeLayout.setVisibility(View.VISIBLE);
				checkCodeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				phoneInput.setHint(R.string.login_hint_number);
				hintID = R.string.login_hint_psw;
				break;
			case 2:
				hintID = R.string.findpsw_resetpsw;
				passwordLayout.setVisibility(View.VISIBLE);
				checkCodeLayout.setVisibility(View.VISIBLE);
				checkCodeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				phoneInput.setHint(R.string.login_hint_number);
				break;
			case 3:
				passwordLayout.setVisibility(View.GONE);
				checkCodeLayout.setVisibility(View.VISIBLE);
				checkCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
				phoneInput.setHint(R.string.login_hint_number);
				hintID = R.string.login_hint_psw;
				break;
			case 4:
				passwordLayout.setVisibility(View.GONE);
				checkCodeLayout.setVisibility(View.VISIBLE);
				checkCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
				phoneInput.setHint(R.string.findpsw_input_new_number);
				hintID = R.string.login_hint_psw;
				break;
			case 5:
				passwordLayout.setVisibility(View.VISIBLE);
				checkCodeLayout.setVisibility(View.GONE);
				passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
				phoneInput.setHint(R.string.login_hint_number);
				hintID = R.string.login_hint_psw;
				break;
		}
		passwordInput.setHint(hintID);
		passwordInput.addTextChangedListener(new PasswordTextWatcher());
		passwordInput.setOnEditorActionListener(new FindPSWEnterKeyListener(this));
		// For a password login with a full 11-digit number already filled in, focus starts in the
		// password field instead.
		if (!TextUtils.isEmpty(phoneNumber) && actionType == 5 && countryCode.equals("86") && phoneNumber.length() == 11)
		{
			passwordInput.requestFocus();
			passwordInput.setSelection(passwordInput.getText().toString().length());
		}
		background = ImageUtils.createRoundRectDrawable(Color.WHITE, DisplayUtils.dpToPx(2f));
		VersionCompat.setViewBackground(passwordInput, background);

		clearPhoneButton = (RelativeLayout) findViewById(R.id.rl_clear1);
		ImageView clearIcon = (ImageView) findViewById(R.id.iv_clear1);
		clearIcon.setImageBitmap(ImageUtils.createTintedResourceBitmap(R.drawable.searchpos_delete, 0xff404040, 1));
		clearPhoneButton.setOnClickListener(this);
		clearCodeButton = (RelativeLayout) findViewById(R.id.rl_clear2);
		clearIcon = (ImageView) findViewById(R.id.iv_clear2);
		clearIcon.setImageBitmap(ImageUtils.createTintedResourceBitmap(R.drawable.searchpos_delete, 0xff404040, 1));
		clearCodeButton.setOnClickListener(this);
		clearPasswordButton = (RelativeLayout) findViewById(R.id.rl_clear3);
		clearIcon = (ImageView) findViewById(R.id.iv_clear3);
		clearIcon.setImageBitmap(ImageUtils.createTintedResourceBitmap(R.drawable.searchpos_delete, 0xff404040, 1));
		clearPasswordButton.setOnClickListener(this);
		// The clear buttons track field content: only the phone clear button can start visible,
		// because only that field can be prefilled here; the text watchers toggle them afterwards.
		clearPhoneButton.setVisibility(TextUtils.isEmpty(phoneNumber) ? View.GONE : View.VISIBLE);
		clearCodeButton.setVisibility(View.GONE);
		clearPasswordButton.setVisibility(View.GONE);

		RelativeLayout toggleLayout = (RelativeLayout) findViewById(R.id.rl_perspect);
		toggleLayout.setOnClickListener(this);
		passwordToggle = (ImageView) findViewById(R.id.iv_perspect);
		StateListDrawable imageDrawable = ImageUtils.createImageStateDrawable(0xFF404040, ColorUtils.getProbeLineColor(), R.drawable.newzan_eye, R.drawable.newzan_eye, android.R.attr.state_selected);
		passwordToggle.setImageDrawable(imageDrawable);

		Button registerButton = (Button) findViewById(R.id.btn_register);
		int strokeColor = ColorUtils.getProbeLineColor();
		int backgroundColor = ColorUtils.withAlpha(strokeColor, 0.5f);
		int pressedBackgroundColor = ColorUtils.withAlpha(backgroundColor, 0.5f);
		int strokeWidth = DisplayUtils.dpToPx(1f);
		VersionCompat.setViewBackground(registerButton, ImageUtils.createStrokedRoundStateDrawable(backgroundColor, pressedBackgroundColor, DisplayUtils.dpToPx(2f), strokeWidth, android.R.attr.state_pressed));
		colorStateList = ImageUtils.createColorStateList(ColorUtils.getProbeLineColor(), ColorUtils.withAlpha(ColorUtils.getProbeLineColor(), 0.5f), android.R.attr.state_pressed);
		registerButton.setTextColor(colorStateList);
		registerButton.setOnClickListener(this);
		// The register button and the left link appear only when this screen's type equals the int
		// stored under "KEY_INT_PSW_CHECK".
		int savedActionType = PrefManager.getInstance().getInt("KEY_INT_PSW_CHECK");
		if (actionType != savedActionType)
		{
			registerButton.setVisibility(View.GONE);
		}
		else
		{
			registerButton.setVisibility(View.VISIBLE);
		}

		confirmButton = (Button) findViewById(R.id.btn_right);
		int color = ColorUtils.getProbeLineColor();
		StateListDrawable stateDrawable = ImageUtils.createRoundRectStateDrawable(color, ColorUtils.withAlpha(color, 0.5f), new float[] { DisplayUtils.dpToPx(2f) }, android.R.attr.state_pressed);
		VersionCompat.setViewBackground(confirmButton, stateDrawable);
		confirmButton.setOnClickListener(this);
		// Types 3 and 5 end in a login, so their confirm button says login; the others say
		// complete.
		if (actionType != 5 && actionType != 3)
		{
			confirmButton.setText(R.string.findpsw_complete);
		}
		else
		{
			confirmButton.setText(R.string.login_login);
		}
		TextView tipsText = (TextView) findViewById(R.id.tv_left);
		colorStateList = ImageUtils.createColorStateList(0x886F6F6F, ColorUtils.withAlpha(0x886F6F6F, 0.5f), android.R.attr.state_pressed);
		tipsText.setTextColor(colorStateList);
		tipsText.setOnClickListener(this);
		if (actionType != savedActionType)
		{
			tipsText.setVisibility(View.GONE);
		}
		else
		{
			if (actionType == 5)
			{
				tipsText.setVisibility(View.VISIBLE);
				tipsText.setText(R.string.login_checkcode);
			}
			else
			{
				tipsText.setVisibility(View.GONE);
			}

		}
		TextView moreText = (TextView) findViewById(R.id.tv_right);
		colorStateList = ImageUtils.createColorStateList(0x886F6F6F, ColorUtils.withAlpha(0x886F6F6F, 0.5f), android.R.attr.state_pressed);
		moreText.setTextColor(colorStateList);
		moreText.setOnClickListener(this);
		// The right link changes meaning by type: 0 sends a voice code, 3 opens a type 5 screen
		// and 5 opens a type 2 screen, as handled in onClick. Types 2 and 4 hide it.
		if (actionType == 2 || actionType == 4)
		{
			moreText.setVisibility(View.GONE);
		}
		else
		{
			moreText.setVisibility(View.VISIBLE);
			if (actionType == 0)
			{
				moreText.setText(getString(R.string.findpsw_voice_check));
			}
			else if (actionType == 3)
			{
				moreText.setText(getString(R.string.login_password));
			}
			else if (actionType == 5)
			{
				moreText.setText(getString(R.string.login_forget));
			}
		}
		boolean isHighDPI = DisplayUtils.isHighDpi();
		LinearLayout agreeLayout = (LinearLayout) findViewById(R.id.ll_readAndAgree);
		// The agreement row and agreeToggle exist only for type 0; agreeToggle stays null for
		// other types, and its click case is reachable only when the row is visible.
		if (actionType != 0)
		{
			agreeLayout.setVisibility(View.GONE);
		}
		else
		{
			agreeLayout.setVisibility(View.VISIBLE);
			TextView readAndCheck = (TextView) findViewById(R.id.tv_readAndAgree);
			readAndCheck.setTextSize(isHighDPI ? 11.5f : 13.5f);
			readAndCheck.setText(getString(R.string.login_agree, getString(R.string.app_name)));
			readAndCheck.setOnClickListener(this);
			colorStateList = ImageUtils.createColorStateList(0xFF595959, ColorUtils.withAlpha(0xFF595959, 0.5f), android.R.attr.state_pressed);
			readAndCheck.setTextColor(colorStateList);
			agreeToggle = (ImageView) findViewById(R.id.iv_agree);
			agreeToggle.setOnClickListener(this);
			color = ColorUtils.getProbeLineColor();
			StateListDrawable circleStateDrawable = ImageUtils.createCircleStateDrawable(ColorUtils.withAlpha(color, 0.5f), color, android.R.attr.state_selected);
			VersionCompat.setViewBackground(agreeToggle, circleStateDrawable);
			// Starts agreed, so the confirm button is enabled until the user clears the toggle.
			agreeToggle.setSelected(true);
		}
		float colorSize = getResources().getDimension(R.dimen.title_small);
		float colorWidth = getResources().getDimension(R.dimen.title_large);
		// Title text is set in pixels from dimension resources, while the other sizes below are in
		// the default sp unit.
		float standardSize = isHighDPI ? colorSize : colorWidth;
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, standardSize);
		phoneInput.setTextSize(isHighDPI ? 13 : 15);
		areaCodeText.setTextSize(isHighDPI ? 13 : 15);
		checkCodeInput.setTextSize(isHighDPI ? 13 : 15);
		requestCodeButton.setTextSize(isHighDPI ? 13 : 15);
		passwordInput.setTextSize(isHighDPI ? 13 : 15);
		confirmButton.setTextSize(isHighDPI ? 14 : 16);
		registerButton.setTextSize(isHighDPI ? 14 : 16);
		tipsText.setTextSize(isHighDPI ? 12.5f : 14.5f);
		moreText.setTextSize(isHighDPI ? 12.5f : 14.5f);
	}

	/**
	 * Only builds the handler; registration with SMSSDK happens in onResume.
	 */
	private void initSmsHandler()
	{
		smsEventHandler = new FindPSWSmsEventHandler(this);
	}

	@Override
	public void onBackPressed()
	{
		// Every exit, including the back button and the success paths in MessageHandler, goes
		// through here so the slide-out animation plays.
		finish();
		overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with the unregister in onPause, so the handler is registered once per foreground
		// visit.
		SMSSDK.registerEventHandler(smsEventHandler);
		NeonActivity.handlePush(this);

		// Asks BaseService for load type 3 on each resume.
		Intent intent = new Intent(this, BaseService.class);
		ArrayList<Integer> types = new ArrayList<Integer>();
		types.add(3);
		intent.putExtra("loadType", types);
		startService(intent);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SMSSDK.unregisterEventHandler(smsEventHandler);
	}

	@Override
	public void onClick(View v)
	{
		// Requests come only from views registered in onCreate, and unmatched ids fall through to
		// default.
		switch (v.getId())
		{
			case R.id.rl_back:
				onBackPressed();
				break;
			case R.id.rl_clear1:
				phoneInput.setText("");
				phoneInput.requestFocus();
				break;
			case R.id.rl_clear2:
				checkCodeInput.setText("");
				checkCodeInput.requestFocus();
				break;
			case R.id.btn_requestCode:

				// false requests a text code; the voice variant comes from the type 0 right link.
				checkAndProceed(false);
				break;
			case R.id.rl_perspect:
				// Changing the transformation method moves the cursor, so the old position is
				// saved and restored afterwards.
				int position = passwordInput.getSelectionStart();
				if (passwordToggle.isSelected())
				{
					passwordToggle.setSelected(false);
					passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				else
				{
					passwordToggle.setSelected(true);
					passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				passwordInput.setSelection(position);
				break;
			case R.id.rl_clear3:
				passwordInput.setText("");
				passwordInput.requestFocus();
				break;
			case R.id.btn_register:
			{
				// Opens a type 0 instance with request code 1, passing the typed number; a
				// RESULT_OK from it closes this screen in onActivityResult.
				Intent intent = new Intent(this, FindPSWActivity.class);
				intent.putExtra("type", 0);
				String number = phoneInput.getText().toString();
				if (!TextUtils.isEmpty(number))
				{
					intent.putExtra("number", number);
				}
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
				break;
			}
			case R.id.btn_right:
				// Double-click guard: with an accepted click at 0 ms, a click at 800 ms returns
				// early, and one at 1200 ms runs. lastClickTime changes only on accepted clicks.
				long clickTime = System.currentTimeMillis();
				if (clickTime - lastClickTime < 1 * 1000)
				{
					return;
				}

				submitForm();
				lastClickTime = clickTime;
				break;
			case R.id.tv_right:
				switch (actionType)
				{
					case 0:

						// Voice verification is offered only for registration; it follows the same
						// validation as the request button.
						checkAndProceed(true);
						break;
					case 3:
					{
						// Switches to a type 5 instance with request code 4, passing the current
						// number.
						Intent intent = new Intent(this, FindPSWActivity.class);
						intent.putExtra("type", 5);
						String phoneAccount = phoneInput.getText().toString();
						if (!TextUtils.isEmpty(phoneAccount))
						{
							intent.putExtra("number", phoneAccount);
						}
						startActivityForResult(intent, 4);
						overridePendingTransition(0, R.anim.filter_bottom_out);

					}
						break;
					case 5:
					{
						// Opens a type 2 instance with request code 2.
						Intent intent = new Intent(this, FindPSWActivity.class);
						intent.putExtra("type", 2);
						String phoneAccount = phoneInput.getText().toString();
						if (!TextUtils.isEmpty(phoneAccount))
						{
							intent.putExtra("number", phoneAccount);
						}

						startActivityForResult(intent, 2);
						overridePendingTransition(0, R.anim.filter_bottom_out);
						break;
					}
				}
				break;
			case R.id.tv_left:
			{
				// Opens a type 3 instance with request code 2.
				Intent intent = new Intent(this, FindPSWActivity.class);
				intent.putExtra("type", 3);
				String phoneAccount = phoneInput.getText().toString();
				if (!TextUtils.isEmpty(phoneAccount))
				{
					intent.putExtra("number", phoneAccount);
				}

				startActivityForResult(intent, 2);
				overridePendingTransition(0, R.anim.filter_bottom_out);
				break;
			}
			case R.id.iv_agree:
				// The confirm button is enabled only while the agreement toggle is selected.
				if (agreeToggle.isSelected())
				{
					agreeToggle.setSelected(false);
					confirmButton.setEnabled(false);
				}
				else
				{
					agreeToggle.setSelected(true);
					confirmButton.setEnabled(true);
				}
				break;
			case R.id.tv_readAndAgree:
			{
				// Opens HelpActivity with TYPE 1 and no result, so this screen stays open.
				Intent intent = new Intent(this, HelpActivity.class);
				intent.putExtra("TYPE", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
			}
				break;
			default:
				break;
		}
	}

	/**
	 * 检查并检索验证码
	 */
	private void checkAndProceed(boolean voiceVerification)
	{
		// Decides from the request button's text. The success text means the code is already
		// verified, so the flow finishes through message 2, once types 0, 2 and 5 have a password.
		// Text containing "s" gets a frequent-request warning. The idle text checks the number and
		// then requests a code. Any other text does nothing.
		CharSequence message = requestCodeButton.getText();
		final String compareString = message.toString();
		if (compareString.equals(getString(R.string.findpsw_check_suc)))
		{
			String password = passwordInput.getText().toString();
			// A verified code is not enough for types that also set a password; the user is sent
			// to the empty password field first.
			if ((actionType == 2 || actionType == 0 || actionType == 5) && TextUtils.isEmpty(password))
			{
				passwordInput.requestFocus();
				passwordInput.setSelection(passwordInput.getText().toString().length());
				ToastUtils.showWarning(getString(R.string.findpsw_direct_psw));
			}
			else
			{
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
		else if (compareString.contains("s"))
		{
			// Reached for button text that is neither the success text but contains "s", such as a
			// running countdown label.
			ToastUtils.showWarning(getString(R.string.customtoast_frequentrequest));
		}
		else if (compareString.equals(getString(R.string.findpsw_achievepsw)))
		{
			// The number is re-read from the field here, so later worker threads use what is typed
			// now, not the prefilled value.
			phoneNumber = phoneInput.getText().toString();
			if (TextUtils.isEmpty(phoneNumber))
			{
				ToastUtils.showWarning(getString(R.string.customtoast_telnum_empty));
				AppUtil.focusAndShowKeyboard(phoneInput);
			}
			else if (phoneNumber.length() != 11 && countryCode.equals("86"))
			{
				ToastUtils.showWarning(getString(R.string.customtoast_wrong_telnum_format));
				AppUtil.focusAndShowKeyboard(phoneInput);
			}
			else
			{
				// verify true means request a code, not submit one.
				proceedWithAction(true, voiceVerification);
			}

		}
	}

	/**
	 * verify true requests a code and false submits the entered one. Type 3 does either without an
	 * account check, type 5 logs in at once, and the other types first need accountState from
	 * FindPSWRequestThread, which receives the same two flags.
	 */
	private void proceedWithAction(boolean verify, boolean voiceVerification)
	{
		if (actionType == 3)
		{
			if (verify)
			{
				showVerifyResult(voiceVerification);
			}
			else
			{
				submitVerificationCode();
			}
		}
		else if (actionType == 5)
		{
			//密码登陆
			double latitude = PrefManager.getInstance().getFloat("lat");
			// The stored location prefs are the fallback; a live fix and address from the binder
			// replace them and are written back. The coordinates are stored as floats, so the
			// saved prefs keep float precision.
			double longitude = PrefManager.getInstance().getFloat("lon");
			String country = PrefManager.getInstance().getString("country");
			String province = PrefManager.getInstance().getString("province");
			String city = PrefManager.getInstance().getString("city");
			String area = PrefManager.getInstance().getString("district");
			if (positionService != null)
			{
				BDLocation location = positionService.getLocation();
				if (location != null)
				{
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					PrefManager.getInstance().setFloat("lat", (float) latitude);
					PrefManager.getInstance().setFloat("lon", (float) longitude);
				}
				ReverseGeoCodeResult geoCodeResult = positionService.getGeoResult();
				if (geoCodeResult != null)
				{
					ReverseGeoCodeResult.AddressComponent addressDetail = geoCodeResult.getAddressDetail();
					country = addressDetail.countryName;
					province = addressDetail.province;
					city = addressDetail.city;
					area = addressDetail.district;
					PrefManager.getInstance().setString("country", country);
					PrefManager.getInstance().setString("province", province);
					PrefManager.getInstance().setString("city", city);
					PrefManager.getInstance().setString("district", area);
				}
			}
			// The dialog is shown before the thread starts; MessageHandler hides it when message 5
			// or 6 arrives.
			showLoadingDialog();
			LoginThread loginThread = new LoginThread(latitude, longitude, country, province, city, area);
			loginThread.start();
		}
		else
		{
			// accountState 0 means not queried yet. PhoneTextWatcher sets it back to 0 on every
			// edit, so a changed number is always queried again.
			if (accountState != 0)
			{
				switch (actionType)
				{
					// Type 0 goes ahead only for an unregistered number (1), type 2 only for a
					// registered one (2), and type 4 only for an unregistered new number (1);
					// otherwise a warning is shown.
					case 0:
						//注册
						if (accountState == 1)
						{
							if (verify)
							{
								showVerifyResult(voiceVerification);
							}
							else
							{
								submitVerificationCode();
							}
						}
						else
						{
							ToastUtils.showWarning(getString(R.string.connectutil_already_register));
						}
						break;
					case 2:
						if (accountState == 2)
						{
							if (verify)
							{
								showVerifyResult(voiceVerification);
							}
							else
							{
								submitVerificationCode();
							}
						}
						else
						{
							ToastUtils.showWarning(getString(R.string.customtoast_not_registered));
						}
						break;
					case 4:
						if (accountState == 1)
						{
							if (verify)
							{
								showVerifyResult(voiceVerification);
							}
							else
							{
								submitVerificationCode();
							}
						}
						else
						{
							ToastUtils.showWarning(getString(R.string.connectutil_already_register));
						}
						break;
				}
			}
			else
			{
				// FindPSWRequestThread receives the same two flags, so the request or submit can
				// continue once the state is known.
				new FindPSWRequestThread(this, verify, voiceVerification).start();
			}
		}
	}

	/**
	 * Can be called from worker threads, so the send-code task is posted to the UI thread.
	 */
	final void showVerifyResult(boolean voiceVerification)
	{
		runOnUiThread(new FindPSWSendCodeTask(this, voiceVerification));
	}

	/**
	 * Confirm-button path. It checks the number (11 digits while the code is 86), then the
	 * password for types other than 3 and 4, then either finishes at once if the code is already
	 * verified, asks for a missing code, or submits through proceedWithAction(false, false).
	 */
	private void submitForm()
	{
		phoneNumber = phoneInput.getText().toString();
		if (TextUtils.isEmpty(phoneNumber))
		{
			ToastUtils.showWarning(getString(R.string.customtoast_telnum_empty));
			AppUtil.focusAndShowKeyboard(phoneInput);
		}
		else if (phoneNumber.length() != 11 && countryCode.equals("86"))
		{
			ToastUtils.showWarning(getString(R.string.customtoast_wrong_telnum_format));
			AppUtil.focusAndShowKeyboard(phoneInput);
		}
		else
		{
			// Types 3 and 4 have no password field, so password is cleared to an empty string,
			// which message 2 then skips when saving.
			if (actionType != 3 && actionType != 4)
			{
				password = passwordInput.getText().toString();
				if (TextUtils.isEmpty(password))
				{
					ToastUtils.showWarning(getString(R.string.customtoast_psw_empty));
					AppUtil.focusAndShowKeyboard(passwordInput);
					return;
				}
			}
			else
			{
				password = "";
			}
			// Type 5 has no code step and goes straight to login.
			if (actionType != 5)
			{
				CharSequence charSequence = requestCodeButton.getText();
				// Type 5 never reaches this check, so unlike checkAndProceed the password re-check
				// below lists only types 2 and 0.
				boolean codeSuccess = charSequence.toString().equals(getString(R.string.findpsw_check_suc));
				if (codeSuccess)
				{
					String strCodeSuccess = passwordInput.getText().toString();
					if ((actionType == 2 || actionType == 0) && TextUtils.isEmpty(strCodeSuccess))
					{

						passwordInput.requestFocus();
						passwordInput.setSelection(passwordInput.getText().toString().length());
						ToastUtils.showWarning(getString(R.string.findpsw_direct_psw));
					}
					else
					{
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
				else if (TextUtils.isEmpty(checkCodeInput.getText().toString()) && !codeSuccess)
				{
					ToastUtils.showWarning(getString(R.string.customtoast_input_checkcode));
					AppUtil.focusAndShowKeyboard(checkCodeInput);
				}
				else
				{
					// The code field is non-empty here and not yet verified, so the entered code
					// is submitted.
					proceedWithAction(false, false);
				}
			}
			else
			{
				proceedWithAction(false, false);
			}
		}
	}

	/**
	 * Shows the loading dialog first, then submits the typed code through SMSSDK for the smssdk
	 * channels or through VerifyThread for every other channel. The SDK result arrives through
	 * smsEventHandler, and the thread result through MessageHandler.
	 */
	final void submitVerificationCode()
	{
		String checkCode = checkCodeInput.getText().toString();
		showLoadingDialog();
		if (verifyChannel.equals("smssdk1") || verifyChannel.equals("smssdk2"))
		{
			try
			{
				// The state is set before the call so it already holds when the SDK event fires.
				smsVerifyState = 1;
				SMSSDK.submitVerificationCode(countryCode, phoneNumber, checkCode);
			}
			catch (Exception e)
			{
				// A submit failure is only written to the crash log, and the loading dialog shown
				// above stays up.
				CrashHandler.saveCrashLog(CrashHandler.buildCrashReport(e));
			}
		}
		else
		{
			VerifyThread verifyThread = new VerifyThread();
			verifyThread.start();
		}
	}

	/**
	 * Both dialog helpers post to the UI thread, so worker threads and the handler may call them.
	 */
	public void showLoadingDialog()
	{
		runOnUiThread(new FindPSWShowDialogTask(this));
	}

	public void hideLoadingDialog()
	{
		runOnUiThread(new FindPSWDismissDialogTask(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every nested FindPSWActivity or UserInfoActivity started here uses request codes 0 to 4;
		// a RESULT_OK from any of them is passed up and closes this screen, so a stack of these
		// screens closes one after another.
		switch (requestCode)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				if (resultCode == RESULT_OK)
				{
					setResult(RESULT_OK);
					onBackPressed();
				}
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Each registration made in onCreate is undone here.
		contentResolver.unregisterContentObserver(smsObserver);
		// Drops a pending countdown tick so it does not fire after the screen is gone.
		handler.removeMessages(4);
		// The service is always bound in onCreate, so always unbind it and clear the binder.
		unbindService(serviceConnection);
		positionService = null;
		if (serviceReceiver != null)
		{
			getApplicationContext().unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
		}
	}

	private SmsInboxObserver smsObserver;

	/**
	 * Watches SMS changes and copies a code from the newest inbox message into the code field.
	 */
	public class SmsInboxObserver extends ContentObserver
	{

		public SmsInboxObserver(Handler handler)
		{
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange)
		{
			// Reads only the newest inbox row, sorted by date descending.
			Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] { "address", "date", "body", "type" }, null, null, "date DESC limit 1");
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					// Column 2 is "body" and column 1 is "date", following the projection order.
					int columnIndex = 2;
					String smsBody = cursor.getString(columnIndex);
					String dateString = cursor.getString(1);
					boolean timeAligned = false;
					long smsTime = 0;
					// The date is parsed only when matches2 accepts it, so a non-numeric value is
					// skipped before Long.parseLong.
					if (StringUtil.matches2("^[0-9]*", dateString))
					{
						long currentTime = System.currentTimeMillis();
						smsTime = Long.parseLong(dateString);
						// Only a message at most 3 seconds old counts: a message dated 1000 ms ago
						// is used, one dated 5000 ms ago is ignored, and a future date gives a
						// negative gap and is ignored.
						timeAligned = (currentTime - smsTime) > 0 && (currentTime - smsTime) < 3 * 1000;
						if (timeAligned && smsBody.length() >= 4)
						{
							// 取短信中第一段连续4位数字作为验证码
							for (int j = 0; j <= (smsBody.length() - 4); j++)
							{
								// Four-character windows are tried left to right, and the first
								// one matches2 accepts wins; a 10-character body gives 7 windows,
								// starting at 0 to 6.
								String codeString = smsBody.substring(j, j + 4);
								if (StringUtil.matches2("^[0-9]*", codeString))
								{
									String inputString = checkCodeInput.getText().toString();
									inputString = TextUtils.isEmpty(inputString) ? "" : inputString;
									// Setting the text fires CheckCodeTextWatcher, which at length
									// 4 moves focus on and, for type 3, clicks confirm. The
									// equality check keeps a repeat notification from doing this
									// twice.
									if (!inputString.equals(codeString))
									{
										checkCodeInput.setText(codeString);
									}
									break;
								}
							}
						}
					}
				}
				cursor.close();
			}
		}
	}

	/**
	 * Keeps the clear button, focus, request-button state and accountState in step with the phone
	 * field.
	 */
	public class PhoneTextWatcher implements TextWatcher
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			int length = s.length();
			if (clearPhoneButton != null)
			{
				clearPhoneButton.setVisibility(s != null && length >= 1 ? View.VISIBLE : View.GONE);
			}
			// An 11-digit +86 number counts as complete: code flows move to the code field and
			// highlight the request button, while type 5 moves to the password field.
			if (countryCode.equals("86") && length == 11)
			{
				if (actionType != 5)
				{
					checkCodeInput.requestFocus();
					checkCodeInput.setSelection(checkCodeInput.getText().toString().length());
					resetRequestButton();
				}
				else
				{
					passwordInput.requestFocus();
					passwordInput.setSelection(passwordInput.getText().toString().length());
				}

			}
			// Editing the number after a verified code puts the button back to its idle text, so
			// the new number must be verified again.
			CharSequence message = requestCodeButton.getText();
			if (message.toString().equals(getString(R.string.findpsw_check_suc)))
			{
				requestCodeButton.setText(R.string.findpsw_achievepsw);
				checkCodeInput.setHint(R.string.findpsw_checkcode);
			}
			// Forces proceedWithAction to query the account state again for the edited number.
			accountState = 0;
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	}

	/**
	 * Only toggles the password clear button.
	 */
	public class PasswordTextWatcher implements TextWatcher
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (clearPasswordButton != null)
			{
				clearPasswordButton.setVisibility(s != null && s.length() >= 1 ? View.VISIBLE : View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}

	}

	/**
	 * Moves on once 4 characters are entered, and for type 3 submits at once through the confirm
	 * button, which still passes the one-second guard in onClick.
	 */
	public class CheckCodeTextWatcher implements TextWatcher
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			int length = s.length();
			if (clearCodeButton != null)
			{
				clearCodeButton.setVisibility(s != null && length >= 1 ? View.VISIBLE : View.GONE);
			}
			if (length == 4)
			{
				passwordInput.requestFocus();
				passwordInput.setSelection(passwordInput.getText().toString().length());
				// Type 3 has nothing else to fill in, so a complete code triggers login right
				// away.
				if (actionType == 3)
				{
					confirmButton.performClick();
				}
			}
			CharSequence message = requestCodeButton.getText();
			// Any edit after verification drops the success state, so a changed code is submitted
			// again.
			if (message.toString().equals(getString(R.string.findpsw_check_suc)))
			{
				requestCodeButton.setText(R.string.findpsw_achievepsw);
				checkCodeInput.setHint(R.string.findpsw_checkcode);
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}

	}

	/**
	 * Picks the code channel by weight. It uses the server's RATIO_VERIFICATION_CODE param when
	 * present and the local weights otherwise, with a country-dependent set of allowed names. An
	 * empty pick falls back to "smssdk1", and types 2, 3 and 4 always get "self".
	 */
	public String getChannel()
	{
		String tmp = (String) BaseService.parseParams("").get("RATIO_VERIFICATION_CODE");
		String local = "self:0/smssdk1:50/smssdk2:50";
		String defaultVaule = TextUtils.isEmpty(tmp) ? local : tmp;
		String channel = StringUtil.pickByWeights(defaultVaule, countryCode.equals("86") ? StringUtil.SELF_AND_SMS : StringUtil.SMS_ONLY);
		channel = TextUtils.isEmpty(channel) ? "smssdk1" : channel;
		if (actionType == 3 || actionType == 2 || actionType == 4)
		{
			channel = "self";
		}
		return channel;
	}

	public void resetRequestButton()
	{
		// Acts only when the button shows the idle request text; it then switches to a filled
		// style with white text and plays the bounce.
		if (requestCodeButton != null && requestCodeButton.getText().equals(getString(R.string.findpsw_achievepsw)))
		{
			requestCodeButton.setTextColor(Color.WHITE);
			int color = ColorUtils.getProbeLineColor();
			StateListDrawable stateDrawable = ImageUtils.createRoundRectStateDrawable(color, ColorUtils.withAlpha(color, 0.5f), new float[] { DisplayUtils.dpToPx(2f) }, android.R.attr.state_pressed);
			VersionCompat.setViewBackground(requestCodeButton, stateDrawable);
			requestCodeButton.startAnimation(buttonAnimation);
		}
	}

	/**
	 * Holds the activity weakly and ignores messages once the activity is gone, finishing or, from
	 * API 17 on, destroyed. Worker threads post here, so every case runs on the main thread.
	 */
	static class MessageHandler extends Handler
	{
		private WeakReference<FindPSWActivity> activityRef;

		private MessageHandler(FindPSWActivity activity)
		{
			activityRef = new WeakReference<FindPSWActivity>(activity);
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			FindPSWActivity act = activityRef.get();
			if (act == null || act.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && act.isDestroyed()))
			{
				return;
			}
			String errorMessage;
			// what codes: 0 code request result, 1 request failure, 2 flow completed, 3 submit
			// failure, 4 countdown tick, 5 password login success, 6 password login failure.
			switch (msg.what)
			{
				case 0:
					//验证码请求完毕
					act.hideLoadingDialog();
					// obj must be a Boolean. true marks the code as verified, while false (as
					// CodeRequestThread sends) only puts the cursor in the code field.
					if ((Boolean) msg.obj)
					{
						act.checkCodeInput.setHint(R.string.findpsw_check_suc);
						act.requestCodeButton.setText(R.string.findpsw_check_suc);
						// The number and country code are saved as soon as the code is verified.
						PrefManager.getInstance().setString("number", act.phoneNumber);
						PrefManager.getInstance().setString("countryCode", act.countryCode);
						// Types 0 and 2 still need a password, so they wait on that field; the
						// others complete at once through message 2.
						if (act.actionType == 0 || act.actionType == 2)
						{
							act.passwordInput.requestFocus();
							act.passwordInput.setSelection(act.passwordInput.getText().toString().length());
							//设置输入法开启
							AppUtil.focusAndShowKeyboard(act.passwordInput);
						}
						else
							act.handler.sendEmptyMessage(2);
					}
					else
					{
						AppUtil.focusAndShowKeyboard(act.checkCodeInput);
					}
					break;
				case 1:
					//验证码请求失败
					act.hideLoadingDialog();
					errorMessage = (String) msg.obj;
					String negatve = act.getString(R.string.warning_cancel);
					String positive = act.getString(R.string.warning_ok);
					String statement = act.getString(R.string.warning_hint);
					int color = ColorUtils.getProbeLineColor();
					// Shown without a dismiss callback, so the user stays on this screen to retry.
					com.obvetro.socialgram.widget.WarningDialog dialog = new com.obvetro.socialgram.widget.WarningDialog(act, statement, errorMessage, positive, negatve, true, false, true, 260, color, true, true);
					dialog.show();
					break;
				// Runs for each type except 5, whose login ends in 5 or 6 instead.
				case 2:
					//注册、找回密码、登录完毕
					act.checkCodeInput.setHint(R.string.findpsw_check_suc);
					act.requestCodeButton.setText(R.string.findpsw_check_suc);
					act.hideLoadingDialog();
					// Only types with a password field save the encrypted password, with CR and LF
					// removed from the encrypted text first.
					if (act.actionType != 3 && act.actionType != 4)
					{
						String encryptedPassword = CryptoUtil.encrypt(act.password);
						String encryptPassword = encryptedPassword.replaceAll("\r|\n", "");
						PrefManager.getInstance().setString("password", encryptPassword);
					}
					PrefManager.getInstance().setString("number", act.phoneNumber);
					PrefManager.getInstance().setString("countryCode", act.countryCode);
					// Registration opens UserInfoActivity type 0 with request code 0; its
					// RESULT_OK then closes this screen through onActivityResult.
					if (act.actionType == 0)
					{
						//注册成功，登录，跳转至用户信息页
						act.setResult(RESULT_OK);
						Intent intent = new Intent(act, UserInfoActivity.class);
						intent.putExtra("type", 0);
						act.startActivityForResult(intent, 0);
						act.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
					}
					else if (act.actionType == 3)
					{
						// accountState 1 came from code "10033" in VerifyThread, which leads to
						// profile setup; otherwise the main screen opens and this one closes.
						if (act.accountState == 1)
						{
							Intent intent = new Intent(act, UserInfoActivity.class);
							intent.putExtra("type", 3);
							act.startActivityForResult(intent, 0);
							act.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
						}
						else
						{
							act.setResult(RESULT_OK);
							act.startActivity(new Intent(act, NeonActivity.class));
							act.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
							act.setResult(RESULT_OK);
							act.onBackPressed();
						}
					}
					else if (act.actionType == 2)
					{
						//重置密码成功，启动登录线程
						act.showLoadingDialog();
						double latitude = PrefManager.getInstance().getFloat("lat");
						double longitude = PrefManager.getInstance().getFloat("lon");
						String country = PrefManager.getInstance().getString("country");
						String province = PrefManager.getInstance().getString("province");
						String city = PrefManager.getInstance().getString("city");
						String area = PrefManager.getInstance().getString("district");
						if (act.positionService != null)
						{
							BDLocation location = act.positionService.getLocation();
							if (location != null)
							{
								latitude = location.getLatitude();
								longitude = location.getLongitude();
								PrefManager.getInstance().setFloat("lat", (float) latitude);
								PrefManager.getInstance().setFloat("lon", (float) longitude);
							}
							ReverseGeoCodeResult geoCodeResult = act.positionService.getGeoResult();
							if (geoCodeResult != null)
							{
								ReverseGeoCodeResult.AddressComponent addressDetail = geoCodeResult.getAddressDetail();
								country = addressDetail.countryName;
								province = addressDetail.province;
								city = addressDetail.city;
								area = addressDetail.district;
								PrefManager.getInstance().setString("country", country);
								PrefManager.getInstance().setString("province", province);
								PrefManager.getInstance().setString("city", city);
								PrefManager.getInstance().setString("district", area);
							}
						}
						// After a password reset the new password is used at once to log in;
						// LoginThread reads it from the password field and reports through 5 or 6.
						LoginThread loginThread = act.new LoginThread(latitude, longitude, country, province, city, area);
						loginThread.start();
					}
					else if (act.actionType == 4)
					{
						// A successful number change returns RESULT_OK, and the caller decides
						// what follows.
						act.setResult(RESULT_OK);
						act.onBackPressed();
					}
					break;
				case 3:
					//注册等请求出错
					act.hideLoadingDialog();
					errorMessage = (String) msg.obj;
					final String negatveString = act.getString(R.string.warning_cancel);
					final String positiveString = act.getString(R.string.warning_ok);
					final String tipsString = act.getString(R.string.warning_hint);
					color = ColorUtils.getProbeLineColor();
					com.obvetro.socialgram.widget.WarningDialog dialog1 = new com.obvetro.socialgram.widget.WarningDialog(act, tipsString, errorMessage, positiveString, negatveString, true, false, true, 260, color, true, true);
					dialog1.show();
					// The dismiss callback receives both this handler and the activity.
					dialog1.setDismissCallback(new FindPSWNotifyCallback(this, act));
					break;
				case 4:
					String string = "";
					// The label uses the call text for the smssdk2 channel and the message text
					// for others, both formatted with the seconds left.
					if (act.verifyChannel.equals("smssdk2"))
					{
						string = act.getString(R.string.findpsw_call_interval, String.valueOf(act.resendInterval));
					}
					else
					{
						//计时器
						string = act.getString(R.string.findpsw_msg_interval, String.valueOf(act.resendInterval));
					}
					CharSequence sequence = act.requestCodeButton.getText();
					//未验证成功
					if (!sequence.toString().equals(act.getString(R.string.findpsw_check_suc)))
					{
						act.requestCodeButton.setText(string);
					}
					// Trace from 60: the tick shows 60 and schedules the next with 59, and so on
					// down to the tick showing 1, which schedules one more with 0. That last tick
					// shows 0 and restores the idle text, about 60 seconds in all. Once the code
					// is verified the button keeps the success text throughout.
					if (act.resendInterval > 0)
					{
						act.resendInterval--;
						Message msg1 = act.handler.obtainMessage();
						msg1.what = 4;
						act.handler.sendMessageDelayed(msg1, 1 * 1000);
					}
					else if (act.resendInterval == 0)
					{
						sequence = act.requestCodeButton.getText();
						//未验证成功
						if (!sequence.toString().equals(act.getString(R.string.findpsw_check_suc)))
						{
							act.requestCodeButton.setText(R.string.findpsw_achievepsw);
						}
					}
					break;
				// The result is set before starting the main screen and again before closing.
				case 5:
					//密码登录登录成功
					act.setResult(RESULT_OK);
					act.hideLoadingDialog();
					act.startActivity(new Intent(act, NeonActivity.class));
					act.overridePendingTransition(0, R.anim.filter_bottom_out);
					act.setResult(RESULT_OK);
					act.onBackPressed();
					break;
				// The fail code comes from the message bundle and is empty when missing.
				case 6:
					act.hideLoadingDialog();
					errorMessage = (String) msg.obj;
					String failCode = "";
					Bundle data = msg.getData();
					if (data != null)
					{
						String receivedCode = data.getString("pswloginFailCode");
						failCode = TextUtils.isEmpty(receivedCode) ? "" : receivedCode;
					}
					final String negatve2 = act.getString(R.string.warning_cancel);
					// For code "10033" the OK button reads as go-register and gets a listener that
					// can restart the screen; every failure gets the password-visibility dismiss
					// callback with the fail code.
					final String positive2 = failCode.equals("10033") ? act.getString(R.string.warning_go_register) : act.getString(R.string.warning_ok);
					final String statement2 = act.getString(R.string.warning_hint);
					int color11 = ColorUtils.getProbeLineColor();
					com.obvetro.socialgram.widget.WarningDialog dialog2 = new com.obvetro.socialgram.widget.WarningDialog(act, statement2, errorMessage, positive2, negatve2, true, false, true, 260, color11, true, true);
					dialog2.show();
					if (failCode.equals("10033"))
					{
						dialog2.setOkCallback(new FindPSWRestartActivityListener(this, act));
					}
					dialog2.setDismissCallback(new FindPSWPasswordVisibilityCallback(this, act, failCode));
					break;
			}
		}
	}

	/**
	 * Bound in onCreate and unbound in onDestroy; it is what fills positionService.
	 */
	private ServiceConnection serviceConnection = new FindPswServiceConnection(this);

	/**
	 * Shows BaseService's update dialog when that service broadcasts ACTION_NEED_UPDATE; other
	 * actions and null intents are ignored.
	 */
	private class ServiceActionReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{

			if (intent == null)
			{
				return;
			}
			String action = intent.getAction();
			if (TextUtils.isEmpty(action))
			{
				return;
			}
			if (BaseService.ACTION_NEED_UPDATE.equals(action))
			{
				BaseService.showUpdateDialog(FindPSWActivity.this, intent);
			}
		}

	}

	/**
	 * Requests a code from the server and reports through message 0 with obj false on code "0", or
	 * through message 1 with an error text.
	 */
	class CodeRequestThread extends Thread
	{

		@Override
		public void run()
		{
			super.run();
			Message msg = handler.obtainMessage();
			try
			{
				String response = ConnectUtil.getInstance().getVerifyCode(phoneNumber, countryCode);
				if (TextUtils.isEmpty(response))
				{
					msg.what = 1;
					msg.obj = getString(R.string.if_net_error);
				}
				else
				{
					JSONObject object;
					object = new JSONObject(response);
					String requestCode = object.optString("code");
					String requestMessage = object.optString("msg");
					// The server's code and msg are turned into a display text by
					// ConnectUtil.getErrorMessage; a missing code reads as an empty string, not
					// "0", and so counts as failure.
					if (requestCode.equals("0"))
					{
						msg.what = 0;
						msg.obj = false;
					}
					else
					{
						msg.what = 1;
						msg.obj = ConnectUtil.getErrorMessage(requestCode, requestMessage);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				msg.what = 1;
				msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
			}

			handler.sendMessage(msg);
		}

	}

	/**
	 * Submits the typed code to the server for the non-SMSSDK channels and posts 2 on success or 3
	 * with an error text, chosen by actionType.
	 */
	private class VerifyThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			Message msg = handler.obtainMessage();
			try
			{
				JSONObject jb;
				String request;
				String requestMsg;
				// The field is read at the start of the thread, so it holds what was typed when
				// submitVerificationCode ran.
				String checkCode = checkCodeInput.getText().toString();
				if (actionType == 3)
				{
					// Coordinates default to 0 here, not to the stored prefs, so without a live
					// fix the request carries 0, 0.
					double latitude = 0;
					double longitude = 0;
					String country = PrefManager.getInstance().getString("country");
					String province = PrefManager.getInstance().getString("province");
					String city = PrefManager.getInstance().getString("city");
					String area = PrefManager.getInstance().getString("district");
					PositionService.LocationBinder binder = positionService;
					if (binder != null)
					{
						BDLocation location = binder.getLocation();
						if (location != null)
						{
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							PrefManager.getInstance().setFloat("lat", (float) latitude);
							PrefManager.getInstance().setFloat("lon", (float) longitude);
						}
						ReverseGeoCodeResult geoCodeResult = binder.getGeoResult();
						if (geoCodeResult != null)
						{
							ReverseGeoCodeResult.AddressComponent addressDetail = geoCodeResult.getAddressDetail();
							country = addressDetail.countryName;
							province = addressDetail.province;
							city = addressDetail.city;
							area = addressDetail.district;
							PrefManager.getInstance().setString("country", country);
							PrefManager.getInstance().setString("province", province);
							PrefManager.getInstance().setString("city", city);
							PrefManager.getInstance().setString("district", area);
						}
					}
					IFVerifyLogin inputJson = new IFVerifyLogin(phoneNumber, countryCode, checkCode, latitude, longitude, country, province, city, area);

					String response = ConnectUtil.getInstance().loginWithVerifyCode(inputJson);
					if (TextUtils.isEmpty(response))
					{
						msg.what = 3;
						msg.obj = getString(R.string.if_net_error);
					}
					else
					{
						jb = new JSONObject(response);
						request = jb.optString("code");
						requestMsg = jb.optString("msg");
						// Both "0" and "10033" count as success for code login; "10033" sets
						// accountState 1, which message 2 turns into profile setup.
						if (request.equals("0") || request.equals("10033"))
						{
							msg.what = 2;
							accountState = request.equals("10033") ? 1 : 2;
							// The push alias and push setup run only for an existing account; the
							// alias needs "useXiaomi" on and a stored userId other than -1.
							if (accountState != 1)
							{
								if (PrefManager.getInstance().getBoolean("useXiaomi"))
								{
									long userId = PrefManager.getInstance().getLong("userId");
									if (userId != -1)
									{
										MiPushClient.setAlias(MyApplication.getAppContext(), String.valueOf(userId), null);
									}
								}
								MyApplication.getInstance().initXgPush();
							}
						}
						else
						{
							msg.what = 3;
							msg.obj = ConnectUtil.getErrorMessage(request, requestMsg);
						}
					}
				}
				else if (actionType == 4)
				{
					// The stored "password" pref and the new number from the field are passed to
					// updateTelNum with the code; on success the new number replaces the stored
					// one.
					String byteArray = PrefManager.getInstance().getString("password");
					String encrypetedNumber = phoneInput.getText().toString();
					String response = ConnectUtil.getInstance().updateTelNum(byteArray, encrypetedNumber, countryCode, checkCode);
					if (TextUtils.isEmpty(response))
					{
						msg.what = 3;
						msg.obj = getString(R.string.if_net_error);
					}
					else
					{
						jb = new JSONObject(response);
						request = jb.optString("code");
						requestMsg = jb.optString("msg");
						if (request.equals("0") || request.equals("10033"))
						{
							msg.what = 2;
							PrefManager.getInstance().setString("number", encrypetedNumber);
							accountState = request.equals("10033") ? 1 : 2;
						}
						else
						{
							msg.what = 3;
							msg.obj = ConnectUtil.getErrorMessage(request, requestMsg);
						}
					}
				}
				else
				{
					String response;
					// Type 2 sends the new password encrypted with the code; every other type
					// reaching here, in practice 0, only checks the code with verifySmsCode.
					if (actionType == 2)
					{
						String encryptedPassword = CryptoUtil.encrypt(password);
						String encryptPassword = encryptedPassword.replaceAll("\r|\n", "");
						IFFindPSW inputJson = new IFFindPSW(checkCode, phoneNumber, encryptPassword, countryCode);
						response = ConnectUtil.getInstance().findPassword(inputJson);
						if (TextUtils.isEmpty(response))
						{
							msg.what = 3;
							msg.obj = getString(R.string.if_net_error);
						}
						else
						{
							jb = new JSONObject(response);
							request = jb.optString("code");
							requestMsg = jb.optString("msg");
							if (request.equals("0"))
							{
								msg.what = 2;
							}
							else
							{
								msg.what = 3;
								msg.obj = ConnectUtil.getErrorMessage(request, requestMsg);
							}
						}
					}
					else
					{
						response = ConnectUtil.getInstance().verifySmsCode(phoneNumber, checkCode, countryCode);
						if (TextUtils.isEmpty(response))
						{
							msg.what = 3;
							msg.obj = getString(R.string.if_net_error);
						}
						else
						{
							jb = new JSONObject(response);
							request = jb.optString("code");
							requestMsg = jb.optString("msg");
							if (request.equals("0"))
							{
								msg.what = 2;
							}
							else
							{
								msg.what = 3;
								msg.obj = ConnectUtil.getErrorMessage(request, requestMsg);
							}
						}
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// A response that is not valid JSON is reported as a failure, carrying the
				// parser's message.
				msg.what = 3;
				msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
			}

			// Exactly one message is posted per run, so the loading dialog is always hidden by
			// case 2 or 3.
			handler.sendMessage(msg);

		}
	}

	/**
	 * Logs in with the typed number and password plus the location captured by the caller, then
	 * posts 5 on success or 6 on failure.
	 */
	public class LoginThread extends Thread
	{
		private double latitude;
		private double longitude;
		private String country;
		private String province;
		private String city;
		private String district;

		public LoginThread(double latitude, double longitude, String country, String province, String city, String district)
		{
			super();
			this.latitude = latitude;
			this.longitude = longitude;
			this.country = country;
			this.province = province;
			this.city = city;
			this.district = district;
		}

		@Override
		public void run()
		{
			super.run();

			// The number and password are read from the fields when the thread runs, not from the
			// phoneNumber and password fields.
			String number = phoneInput.getText().toString();
			String encryptedPassword = CryptoUtil.encrypt(passwordInput.getText().toString());
			// The encrypted text has CR and LF removed, the same form saved as the "password" pref
			// in message 2.
			String encryptPassword = encryptedPassword.replaceAll("\r|\n", "");
			IFLogin login = new IFLogin(number, countryCode, encryptPassword, latitude, longitude, country, province, city, district);
			String response = ConnectUtil.getInstance().login(login);
			Message msg = handler.obtainMessage();
			if (TextUtils.isEmpty(response))
			{
				msg.what = 6;
				msg.obj = getString(R.string.connectutil_net_error);
			}
			else
			{
				JSONObject object;
				try
				{
					object = new JSONObject(response);
					String requestCode = object.optString("code");
					String requestMessage = object.optString("msg");
					if (requestCode.equals("0"))
					{
						msg.what = 5;

						// On success the push alias is set when "useXiaomi" is on and userId is
						// not -1, then push setup runs before message 5 is posted.
						if (PrefManager.getInstance().getBoolean("useXiaomi"))
						{
							long userId = PrefManager.getInstance().getLong("userId");
							if (userId != -1)
							{
								MiPushClient.setAlias(MyApplication.getAppContext(), String.valueOf(userId), null);
							}
						}
						MyApplication.getInstance().initXgPush();
					}
					else
					{
						msg.what = 6;
						Bundle data = new Bundle();
						// The server code travels in the bundle so message 6 can check for
						// "10033"; a missing code is sent as an empty string.
						data.putString("pswloginFailCode", TextUtils.isEmpty(requestCode) ? "" : requestCode);
						msg.setData(data);
						msg.obj = ConnectUtil.getErrorMessage(requestCode, requestMessage);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					msg.what = 6;
					msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
				}
			}
			// Every path sets what to 5 or 6, so the loading dialog shown before the thread
			// started is always hidden.
			handler.sendMessage(msg);

		}

	}
}
