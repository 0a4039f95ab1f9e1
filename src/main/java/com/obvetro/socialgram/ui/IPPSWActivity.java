/*
 * Collects a password for the phone number and login code passed in the launching intent, then
 * logs in on a background thread. onCreate binds PositionService so LoginThread can use the latest
 * location and reverse-geocoded address, falling back to values stored in PrefManager and saving
 * any new ones back. LoginThread encrypts the password, sends an IFLogin through ConnectUtil and
 * posts message 0 (success) or 1 (error text) to PswResultHandler on the main thread. On success
 * the handler opens NeonActivity and closes with RESULT_OK; on error it re-enables input and shows
 * the password. A reset screen started with request code 0 that returns RESULT_OK also closes this
 * screen with RESULT_OK.
 */
package com.obvetro.socialgram.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.IFLogin;
import com.obvetro.socialgram.service.PositionService;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.CryptoUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves back, the visibility toggle, the reset link, next and clear.
 */
public class IPPSWActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout perspectiveButton;
	/**
	 * Its selected state is the only record of whether the password is currently shown in plain
	 * text, and both onClick and the error handler read it.
	 */
	private ImageView perspectiveIcon;
	private EditText pswEdit;
	private RelativeLayout clearButton;
	/**
	 * Disabled in LoginThread's constructor and re-enabled by the handler on either result, so the
	 * button cannot start a second request while one is running.
	 */
	TextView nextButton;
	private PswResultHandler handler;
	private SpinningDialog loadingDialog;
	/** 手机号 */
	private String number;
	/** 登录Code */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ippsw);

		// Created here on the main thread, so messages sent from LoginThread are handled on the
		// main thread.
		handler = new PswResultHandler(this);
		loadingDialog = new SpinningDialog(this, ColorUtils.getProbeLineColor(), true, true);

		// bindService returns false when the bind fails, and onDestroy then skips unbinding.
		// locationBinder stays null until onServiceConnected arrives asynchronously, so a login
		// started earlier uses only the stored location.
		bound = bindService(new Intent(this, PositionService.class), connection, BIND_AUTO_CREATE);

		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra; both values are passed on unchanged to
		// IFLogin and the reset screen.
		number = intent.getStringExtra("number");
		code = intent.getStringExtra("code");

		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		Drawable backDrawable = ImageUtils.createImageStateDrawable(0, 0xffffff, R.drawable.share_back,
				R.drawable.share_back, android.R.attr.state_pressed);
		iv_back.setImageDrawable(backDrawable);

		TextView titleView = (TextView) findViewById(R.id.tv_title);
		ImageView pswIcon = (ImageView) findViewById(R.id.iv_psw);
		Bitmap pswBitmap = ImageUtils.createTintedResourceBitmap(R.drawable.modify_lock, 0xff404040, 1);
		pswIcon.setImageBitmap(pswBitmap);
		pswEdit = (EditText) findViewById(R.id.et_psw);
		pswEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		PswTextWatcher textWatcher = new PswTextWatcher();
		pswEdit.addTextChangedListener(textWatcher);
		pswEdit.setOnEditorActionListener(new IPPSWDoneListener(this));
		// Focuses the field and puts the cursor after any existing text.
		pswEdit.requestFocus();
		pswEdit.setSelection(pswEdit.getText().toString().length());

		clearButton = (RelativeLayout) findViewById(R.id.rl_clear);
		ImageView clearIcon = (ImageView) findViewById(R.id.iv_clear);
		Bitmap clearBmp = ImageUtils.createTintedResourceBitmap(R.drawable.searchpos_delete, 0xff404040, 1);
		clearIcon.setImageBitmap(clearBmp);
		clearButton.setOnClickListener(this);

		perspectiveButton = (RelativeLayout) findViewById(R.id.rl_perspect);
		perspectiveButton.setOnClickListener(this);
		perspectiveIcon = (ImageView) findViewById(R.id.iv_perspect);
		Drawable perspectiveDrawable = ImageUtils.createImageStateDrawable(0xff404040, ColorUtils.getProbeLineColor(),
				R.drawable.newzan_eye, R.drawable.newzan_eye, android.R.attr.state_selected);
		perspectiveIcon.setImageDrawable(perspectiveDrawable);

		nextButton = (TextView) findViewById(R.id.tv_next);
		int probeLineColor = ColorUtils.getProbeLineColor();
		StateListDrawable bgDrawable = ImageUtils.createRoundRectStateDrawable(probeLineColor,
				ColorUtils.withAlpha(probeLineColor, 0.5f), new float[] { DisplayUtils.dpToPx(2f) },
				android.R.attr.state_pressed);
		VersionCompat.setViewBackground(nextButton, bgDrawable);
		nextButton.setOnClickListener(this);

		TextView tvRight = (TextView) findViewById(R.id.tv_right);
		tvRight.setTextColor(ImageUtils.createColorStateList(0x886f6f6f,
				ColorUtils.withAlpha(0x886f6f6f, 0.5f), android.R.attr.state_pressed));
		tvRight.setOnClickListener(this);

		// setTextSize with a plain number is in sp; high-density screens get sizes 2 sp smaller,
		// e.g. 13 instead of 15 for the field.
		if (DisplayUtils.isHighDpi()) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_small));
			pswEdit.setTextSize(13);
			nextButton.setTextSize(15);
			tvRight.setTextSize(12.5f);
		} else {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_large));
			pswEdit.setTextSize(15);
			nextButton.setTextSize(17);
			tvRight.setTextSize(14.5f);
		}

	}

	/**
	 * Keeps locationBinder in step with the service connection; onServiceDisconnected fires only
	 * when the connection is lost unexpectedly, not on unbindService.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			locationBinder = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			locationBinder = (PositionService.LocationBinder) binder;
		}
	};

	/**
	 * Null until the service connects. It is read only in LoginThread's constructor, which runs on
	 * the main thread like these callbacks.
	 */
	PositionService.LocationBinder locationBinder;

	/** True while the bindService call from onCreate holds a binding. */
	private boolean bound;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds whenever bindService succeeded, connected or not.
		if (bound) {
			unbindService(connection);
			bound = false;
			locationBinder = null;
		}
	}

	@Override
	public void onBackPressed() {
		closeWithAnimation();
	}

	/**
	 * overridePendingTransition is called right after finish() so these animations replace the
	 * default exit transition.
	 */
	private void closeWithAnimation() {
		finish();
		overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the reset screen started from tv_right. Only RESULT_OK passes the
		// result on and closes this screen; any other result leaves it open.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				closeWithAnimation();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int selectionStart;
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.rl_perspect:
			// The cursor position is saved before switching the transformation method and restored
			// afterwards, so the cursor stays where it was.
			selectionStart = pswEdit.getSelectionStart();
			if (perspectiveIcon.isSelected()) {
				perspectiveIcon.setSelected(false);
				pswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				perspectiveIcon.setSelected(true);
				pswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			pswEdit.setSelection(selectionStart);
			break;
		case R.id.tv_right:
			Intent resetPswIntent = new Intent(this, FindPSWActivity.class);
			resetPswIntent.putExtra("type", 2);
			resetPswIntent.putExtra("number", number);
			startActivityForResult(resetPswIntent, 0);
			overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
			break;
		case R.id.tv_next:
			// An empty password only warns, focuses and shows the keyboard; no login is started.
			if (TextUtils.isEmpty(pswEdit.getText().toString())) {
				pswEdit.requestFocus();
				pswEdit.setSelection(pswEdit.getText().toString().length());
				ToastUtils.showWarning(getString(R.string.ippsw_hint));
				AppUtil.focusAndShowKeyboard(pswEdit);
				return;
			}
			// The LoginThread constructor runs here on the main thread, disabling the button,
			// showing the dialog and taking the location before run() starts.
			new LoginThread().start();
			break;
		case R.id.rl_clear:
			pswEdit.setText("");
			break;
		}
	}

	/**
	 * Static with a weak reference, so queued messages do not keep a finished activity alive;
	 * messages are dropped when the activity is gone or destroyed.
	 */
	private static class PswResultHandler extends Handler {

		private WeakReference<IPPSWActivity> activityRef;

		private PswResultHandler(IPPSWActivity activity) {
			this.activityRef = new WeakReference<IPPSWActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final IPPSWActivity ippActivity = activityRef.get();
			if (VersionCompat.isActivityDestroyed(ippActivity)) {
				return;
			}
			switch (msg.what) {
			// Success: the new screen is started before this one finishes, and RESULT_OK goes to
			// whoever started this screen.
			case 0:
				ippActivity.loadingDialog.dismiss();
				ippActivity.nextButton.setEnabled(true);
				Intent intentLogin = new Intent(ippActivity, NeonActivity.class);
				ippActivity.startActivity(intentLogin);
				ippActivity.overridePendingTransition(0, R.anim.filter_bottom_out);
				ippActivity.setResult(RESULT_OK);
				ippActivity.closeWithAnimation();
				break;
			case 1:
				// msg.obj always holds the error text for what 1.
				String errorMsg = (String) msg.obj;
				ToastUtils.showWarning(errorMsg);
				ippActivity.loadingDialog.dismiss();
				ippActivity.nextButton.setEnabled(true);
				// performClick runs the same onClick branch as a tap, so a hidden password becomes
				// visible with its cursor kept.
				if (!ippActivity.perspectiveIcon.isSelected()) {
					ippActivity.perspectiveButton.performClick();
				}
				AppUtil.focusAndShowKeyboard(ippActivity.pswEdit);
				break;
			}
		}
	}

	/**
	 * Shows the clear button only while the field holds at least one character. clearButton is
	 * assigned after this watcher is attached in onCreate, hence the null check.
	 */
	public class PswTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (clearButton != null) {
				int visibility = (s != null && s.length() >= 1) ? View.VISIBLE : View.GONE;
				clearButton.setVisibility(visibility);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * The constructor runs on the calling thread and fixes the location fields; run() does only
	 * the encryption, the network call and parsing.
	 */
	public class LoginThread extends Thread {
		private double lat;
		private double lon;
		private String country;
		private String province;
		private String city;
		private String district;

		public LoginThread() {
			nextButton.setEnabled(false);
			loadingDialog.show();
			// Stored values come first; getFloat results are widened to double.
			lat = PrefManager.getInstance().getFloat("lat");
			lon = PrefManager.getInstance().getFloat("lon");
			country = PrefManager.getInstance().getString("country");
			province = PrefManager.getInstance().getString("province");
			city = PrefManager.getInstance().getString("city");
			district = PrefManager.getInstance().getString("district");
			// Live service values replace the stored ones when present and are written back, so a
			// later login before the service connects reuses them.
			if (locationBinder != null) {
				BDLocation location = locationBinder.getLocation();
				if (location != null) {
					lat = location.getLatitude();
					lon = location.getLongitude();
					PrefManager.getInstance().setFloat("lat", (float) lat);
					PrefManager.getInstance().setFloat("lon", (float) lon);
				}
				ReverseGeoCodeResult geoResult = locationBinder.getGeoResult();
				// All four address fields are taken together from the same geocode result.
				if (geoResult != null) {
					ReverseGeoCodeResult.AddressComponent addressDetail = geoResult.getAddressDetail();
					country = addressDetail.countryName;
					province = addressDetail.province;
					city = addressDetail.city;
					district = addressDetail.district;
					PrefManager.getInstance().setString("country", country);
					PrefManager.getInstance().setString("province", province);
					PrefManager.getInstance().setString("city", city);
					PrefManager.getInstance().setString("district", district);
				}
			}
		}

		@Override
		public void run() {
			super.run();
			// Carriage returns and line feeds are removed from the encrypted text before it is
			// sent.
			String pswCode = CryptoUtil.encrypt(pswEdit.getText().toString()).replaceAll("\r|\n", "");
			IFLogin login = new IFLogin(number, code, pswCode, lat, lon, country, province, city, district);
			String json = ConnectUtil.getInstance().login(login);
			Message msg = handler.obtainMessage();
			// A null or empty response is treated as a network error.
			if (TextUtils.isEmpty(json)) {
				msg.what = 1;
				msg.obj = getString(R.string.connectutil_net_error);
			} else {
				try {
					JSONObject jObj = new JSONObject(json);
					// optString returns an empty string for a missing key, so a reply without code
					// takes the error branch.
					String resultCode = jObj.optString("code");
					String resultMsg = jObj.optString("msg");
					if (resultCode.equals("0")) {
						msg.what = 0;
						// The push alias is set only when useXiaomi is stored as true and userId
						// is not -1; initXgPush runs after every successful login.
						if (PrefManager.getInstance().getBoolean("useXiaomi")) {
							long userId = PrefManager.getInstance().getLong("userId");
							if (userId != -1) {
								MiPushClient.setAlias(MyApplication.getAppContext(), String.valueOf(userId), null);
							}
						}
						MyApplication.getInstance().initXgPush();
					} else {
						msg.what = 1;
						msg.obj = ConnectUtil.getErrorMessage(resultCode, resultMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON becomes an error message carrying the
					// parser's text.
					msg.what = 1;
					msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
				}
			}
			// Exactly one message is sent on every run, so the handler always re-enables the
			// button or closes the screen.
			handler.sendMessage(msg);
		}
	}

}
