/*
 * Lets a user change their password using two text fields. The typed old password is checked
 * against the encrypted value saved in PrefManager before anything is sent. onCreate wires up the
 * clear and eye buttons, styles them, and starts both fields showing their text. A tap on the
 * complete button must pass a one-second debounce and the local check; it then starts
 * SubmitThread, which encrypts both inputs, calls ConnectUtil off the UI thread and posts the
 * outcome to ActivityHandler. On the main thread, the handler either shows a toast and closes the
 * screen on success, or shows the error text.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.IFModifyPSW;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.CryptoUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.ToastUtils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPSWActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText oldPswEdit, newPswEdit;
	private RelativeLayout clearOldLayout, clearNewLayout;
	private RelativeLayout eyeOldLayout, eyeNewLayout;
	private ImageView eyeOldIcon, eyeNewIcon;
	Button completeButton;
	/**
	 * Time in milliseconds of the last accepted tap on the complete button; it starts at 0, so the
	 * first tap always passes the one-second check.
	 */
	private long lastClickTime;
	/**
	 * Created in onCreate before any listener can fire; SubmitThread posts its result through it,
	 * so it must exist before a submit starts.
	 */
	private ActivityHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypsw);
		handler = new ActivityHandler(this);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		{
			ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
			StateListDrawable drawable = ImageUtils
					.createImageStateDrawable(Color.TRANSPARENT,
							0x00FFFFFF, R.drawable.share_back,
							R.drawable.share_back,
							android.R.attr.state_pressed);
			ivBack.setImageDrawable(drawable);
		}
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		oldPswEdit = (EditText) findViewById(R.id.et_old);
		oldPswEdit.addTextChangedListener(new OldPswWatcher());
		newPswEdit = (EditText) findViewById(R.id.et_new);
		newPswEdit.addTextChangedListener(new NewPswWatcher());
        newPswEdit.setOnEditorActionListener(new ModifyPSWDoneListener(this));
        newPswEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		clearOldLayout = (RelativeLayout) findViewById(R.id.rl_clear1);
		clearNewLayout = (RelativeLayout) findViewById(R.id.rl_clear2);
		clearOldLayout.setOnClickListener(this);
		clearNewLayout.setOnClickListener(this);
		// Both clear buttons start hidden; the text watchers show each one once its field holds at
		// least one character.
		clearOldLayout.setVisibility(View.GONE);
		clearNewLayout.setVisibility(View.GONE);
		eyeOldLayout = (RelativeLayout) findViewById(R.id.rl_perspect1);
		eyeOldLayout.setOnClickListener(this);
		eyeNewLayout = (RelativeLayout) findViewById(R.id.rl_perspect2);
		eyeNewLayout.setOnClickListener(this);
		eyeOldIcon = (ImageView) findViewById(R.id.iv_perspect1);
		eyeNewIcon = (ImageView) findViewById(R.id.iv_perspect2);

		// Accent colour shared by both eye icons in their selected state and by the complete
		// button background.
		int color = ColorUtils.getProbeLineColor();
		{
			int normalColor = Color.BLACK;
			int selectedColor = color;
			StateListDrawable drawable = ImageUtils.createImageStateDrawable(
					normalColor, selectedColor, R.drawable.newzan_eye,
					R.drawable.newzan_eye, android.R.attr.state_selected);
			eyeOldIcon.setImageDrawable(drawable);
		}
		{
			int normalColor = Color.BLACK;
			int selectedColor = color;
			StateListDrawable drawable = ImageUtils.createImageStateDrawable(
					normalColor, selectedColor, R.drawable.newzan_eye,
					R.drawable.newzan_eye, android.R.attr.state_selected);
			eyeNewIcon.setImageDrawable(drawable);
		}
		// Both fields start with their text shown and their eye icons selected; a selected icon
		// always pairs with plain text, and onClick keeps the two in step.
		oldPswEdit
				.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
		eyeOldIcon.setSelected(true);
		newPswEdit
				.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
		eyeNewIcon.setSelected(true);
		completeButton = (Button) findViewById(R.id.btn_complete);
		{
			// One radius value, 5 dp converted to pixels, rounds the button corners; the pressed
			// state uses the same colour at half alpha.
			float[] radius = { DisplayUtils.dpToPx(5) };
			int normalColor = ColorUtils.getProbeLineColor();
			int pressedColor = ColorUtils.withAlpha(normalColor, 0.5f);

			StateListDrawable drawable = ImageUtils
					.createRoundRectStateDrawable(normalColor,
							pressedColor, radius, android.R.attr.state_pressed);
			VersionCompat.setViewBackground(completeButton, drawable);
		}
		completeButton.setOnClickListener(this);
		// On high-density screens the title uses the smaller dimension and the input fields use 13
		// instead of 15.
		final boolean isHighDpi = DisplayUtils.isHighDpi();
		{
			float smallFontSize = getResources().getDimension(
					R.dimen.title_small);
			float largeFontSize = getResources().getDimension(
					R.dimen.title_large);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHighDpi ? smallFontSize : largeFontSize);
		}
		oldPswEdit.setTextSize(isHighDpi ? 13 : 15);
		newPswEdit.setTextSize(isHighDpi ? 13 : 15);
	}

	@Override
	public void onBackPressed() {
		// The back layout, the system back key and a successful submit all leave through here,
		// finishing with the bottom in/out animation.
		finish();
		overridePendingTransition(R.anim.filter_bottom_in,
				R.anim.filter_bottom_out);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.rl_clear1:
			oldPswEdit.setText("");
			oldPswEdit.requestFocus();
			break;
		case R.id.rl_clear2:
			newPswEdit.setText("");
			newPswEdit.requestFocus();
			break;
		case R.id.rl_perspect1:
			// The caret position is read before the transformation method is swapped and restored
			// afterwards, so switching between hidden and visible text keeps the cursor where it
			// was.
			int selection1 = oldPswEdit.getSelectionStart();
			if (eyeOldIcon.isSelected()) {
				eyeOldIcon.setSelected(false);
				oldPswEdit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			} else {
				eyeOldIcon.setSelected(true);
				oldPswEdit
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			}
			oldPswEdit.setSelection(selection1);
			break;
		case R.id.rl_perspect2:
			int selection2 = newPswEdit.getSelectionStart();
			if (eyeNewIcon.isSelected()) {
				eyeNewIcon.setSelected(false);
				newPswEdit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			} else {
				eyeNewIcon.setSelected(true);
				newPswEdit
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			}
			newPswEdit.setSelection(selection2);
			break;
		case R.id.btn_complete: {
			// Taps less than 1000 ms after the last accepted one are dropped: with lastClickTime
			// at 5000, a tap at 5600 is ignored and leaves it at 5000, while a tap at 6100 goes on
			// and records 6100.
			long now = System.currentTimeMillis();
			if (now - lastClickTime < 1000L) {
				break;
			}
			lastClickTime = now;
			String oldstr = oldPswEdit.getText().toString();
			PrefManager prefManager = PrefManager.getInstance();

			// The stored value is compared with the typed old password after the same encryption
			// and removal of CR and LF; any mismatch, including no stored value, goes to the
			// wrong-password branch.
			String password = prefManager.getString("password");
			if (oldstr != null
					&& CryptoUtil.encrypt(oldstr)
							.replaceAll("\r|\n", "").equals(password)) {
				// The labeled block lets the empty-new-password case exit early; both paths then
				// leave the switch through the break after the block.
				my: {
					String psw = newPswEdit.getText().toString();
					// An empty new password is refused locally with a warning and keyboard focus,
					// and no request is made.
					if (TextUtils.isEmpty(psw)) {
						ToastUtils.showWarning(getString(R.string.modifypsw_input_newpsw));
						AppUtil.focusAndShowKeyboard(newPswEdit);
						break my;
					}
					// A new thread is started for each accepted tap; only the one-second debounce
					// limits how often that happens.
					new SubmitThread().start();
					break my;
				}
				break;
			} else {
				ToastUtils.showWarning(getString(R.string.modifypsw_wrong_originpsw));
				AppUtil.focusAndShowKeyboard(oldPswEdit);
				break;
			}
		}
		default:
			break;
		}
	}

	public class OldPswWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows the clear button only while the field is non-empty: hidden at length 0,
			// visible at length 1 or more. The null check covers text changes that arrive before
			// the layout has been looked up in onCreate.
			if (clearOldLayout != null) {
				clearOldLayout
						.setVisibility(s != null && s.length() >= 1 ? View.VISIBLE
								: View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	public class NewPswWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Same rule as the old-password watcher, applied to the new-password field's clear
			// button.
			if (clearNewLayout != null) {
				clearNewLayout
						.setVisibility(s != null && s.length() >= 1 ? View.VISIBLE
								: View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * Holds the activity only weakly, so a result that arrives after the activity has been
	 * collected is dropped rather than keeping the activity alive.
	 */
	private static class ActivityHandler extends Handler {
		private WeakReference<ModifyPSWActivity> activityRef;

		private ActivityHandler(ModifyPSWActivity me) {
			activityRef = new WeakReference<ModifyPSWActivity>(me);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ModifyPSWActivity that = activityRef.get();
			if (that == null) {
				return;
			}
			// A what of 0 means success, which shows a toast and closes the screen; a what of 1
			// carries a ready error string in obj.
			switch (msg.what) {
				case 0:
					ToastUtils.showWarning(that.getString(R.string.modifypsw_modi_psw_suc));
					that.onBackPressed();
					break;
				case 1:
					ToastUtils.showWarning((String)msg.obj);
					break;
			}
		}
	}

	private class SubmitThread extends Thread {
		@Override
		public void run() {
			String newPsw = newPswEdit.getText().toString();
			String oldPsw = oldPswEdit.getText().toString();
			// The local names are crossed: oldPswA holds the encrypted new password and newPswA
			// the encrypted old one, so IFModifyPSW receives the old password first and the new
			// one second, both stripped of CR and LF as in the local check.
			String oldPswA = CryptoUtil.encrypt(newPsw)
					.replaceAll("\r|\n", "");
			String newPswA = CryptoUtil.encrypt(oldPsw)
					.replaceAll("\r|\n", "");
			IFModifyPSW ifModifyPSW = new IFModifyPSW(newPswA, oldPswA);
			// Blocking network call, which is why this runs on its own thread; an empty or null
			// result is reported as a network error.
			String result = ConnectUtil.getInstance().modifyPassword(ifModifyPSW);
			// obtainMessage leaves what at 0, so a response with code "0" ends as success whether
			// or not it includes a data array.
			Message msg = handler.obtainMessage();
			try {
				if (TextUtils.isEmpty(result)) {
					msg.what = 1;
					msg.obj = getString(R.string.if_net_error);
				} else {
					JSONObject json = new JSONObject(result);
					String code = JsonUtils.getStringOrEmpty(json, "code");
					if (code.equals("0")) {
						JSONArray jsonArray = json.optJSONArray("data");
						if (jsonArray != null) {
							msg.what = 0;
						}
					} else {
						// Any other code becomes user-facing text built by
						// ConnectUtil.getErrorMessage from the code and the server's msg field.
						String errorMsg = JsonUtils.getStringOrEmpty(json, "msg");
						msg.what = 1;
						msg.obj = ConnectUtil.getErrorMessage(code, errorMsg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A response that is not valid JSON becomes what 1, with a parse-failure string
				// that includes the exception message.
				msg.what = 1;
				msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
			}
			// Sending through the handler moves the result back to the main thread, where the
			// toast and navigation happen.
			handler.sendMessage(msg);
		}
	}
}
