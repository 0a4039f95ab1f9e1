/*
 * Shows a small dialog where the user enters a nickname and an account string, prefilled from the
 * stored account, and saves them with a background request. submit() checks both fields, shows the
 * spinner and starts AccountCheckThread. That thread calls ConnectUtil.updateAlipay and posts the
 * response through MainThreadRunner. The spinner's visibility is the shared state that marks a
 * pending request: no second request starts while it is visible, and the response task acts only
 * while it is. The Listener is told about a saved account and about each dismissal.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.MainThreadRunner;
import com.obvetro.socialgram.utils.VersionCompat;

public class AliDialog {

	/**
	 * Built once in the constructor and never replaced; show and dismiss both act on it.
	 */
	private Dialog dialog;
	Context context;
	/**
	 * May be null; each callback checks for that before calling it.
	 */
	Listener listener;
	EditText nicknameInput;
	EditText accountInput;
	/**
	 * OK button container. Its left padding drops from 18dp to 5dp while the spinner shows.
	 */
	LinearLayout okLayout;
	/**
	 * Being VISIBLE marks a request in flight, for both submit and ParseResponseTask.
	 */
	ProgressBar progressBar;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Builds and styles the whole dialog up front, so show only has to display it and open the
	 * keyboard.
	 */
	public AliDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		// Runs on any dismissal, whether from the cancel button, back or a touch outside, because
		// the dialog is cancelable.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});

		Window dialogWindow = dialog.getWindow();

		dialogWindow.setContentView(R.layout.dialog_ali);
		dialogWindow.setWindowAnimations(R.style.DialogWindowAnim);

		// Window attributes
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Only the width is fixed, at 260dp; the other window attributes stay as they were.
		lp.width = DisplayUtils.dpToPx(260.0f);
		dialogWindow.setAttributes(lp);

		// Lets the dialog appear over the lock screen.
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		LinearLayout linearLayout = (LinearLayout) dialogWindow
				.findViewById(R.id.ll_parent);
		Drawable drawable = ImageUtils.createRoundRectDrawable(
				0xFFFFFFFF, (float) DisplayUtils.dpToPx(10.0f));
		VersionCompat.setViewBackground(linearLayout, drawable);

		TextView tvNickname = (TextView) dialogWindow
				.findViewById(R.id.tv_inputName);
		nicknameInput = (EditText) dialogWindow.findViewById(R.id.et_inputName);

		TextView tvAli = (TextView) dialogWindow.findViewById(R.id.tv_inputAli);
		accountInput = (EditText) dialogWindow.findViewById(R.id.et_inputAli);
		// The keyboard's send action on the account field submits, just like the OK button.
		accountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId,
					final KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					submit();
					return true;
				}
				return false;
			}
		});

		// Null fields become empty strings, so the cursor can be put at the end of each field.
		// Without a stored account, both fields keep the layout's content.
		DatAccount account = ConnectUtil.getInstance().loadAccount();

		if (account != null) {

			String data = account.getAlipayAccount();

			if (data == null) {
				data = "";
			}

			String name = account.getAlipayNickname();

			if (name == null) {
				name = "";
			}

			nicknameInput.setText(name);
			nicknameInput.setSelection(name.length());

			accountInput.setText(data);
			accountInput.setSelection(data.length());
		}

		TextView tvCancel = (TextView) dialogWindow
				.findViewById(R.id.tv_cancel);

		// Both buttons share the same eight equal corner radii. The pressed state uses the base
		// colour at half alpha.
		int r = DisplayUtils.dpToPx(10.0f);
		int color = (int) 0xFFAFAFAF;
		int hl = ColorUtils.withAlpha(color, 0.5f);
		float[] radii = new float[] { r, r, r, r, r, r, r, r };
		StateListDrawable stateListDrawable = ImageUtils
				.createRoundRectStateDrawable(color, hl, radii,
						android.R.attr.state_pressed);
		VersionCompat.setViewBackground(tvCancel, stateListDrawable);

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		okLayout = (LinearLayout) dialogWindow.findViewById(R.id.ll_ok);

		TextView tvOk = (TextView) dialogWindow.findViewById(R.id.tv_ok);

		progressBar = (ProgressBar) dialogWindow.findViewById(R.id.pb_loading);
		// The custom spinner drawable is set only on API 23 and newer; older versions keep the
		// layout's default.
		if (Build.VERSION.SDK_INT >= 23) {
			Drawable processIcon = context.getResources().getDrawable(
					R.drawable.widget_pulltorefresh_loading);
			progressBar.setIndeterminateDrawable(processIcon);
		}

		// Start idle, with the spinner hidden and 18dp padding on both sides. ParseResponseTask
		// restores this same state.
		progressBar.setVisibility(View.GONE);
		okLayout.setPadding(DisplayUtils.dpToPx(18.0f), 0,
				DisplayUtils.dpToPx(18.0f), 0);

		color = ColorUtils.getProbeLineColor();
		hl = ColorUtils.withAlpha(color, 0.5f);
		stateListDrawable = ImageUtils.createRoundRectStateDrawable(color, hl,
				radii, android.R.attr.state_pressed);
		VersionCompat.setViewBackground(okLayout, stateListDrawable);

		okLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// setTextSize(float) takes sp. High-density screens get 14sp labels and 13.5sp inputs,
		// instead of 16sp and 15.5sp.
		boolean isHighDensity = DisplayUtils.isHighDpi();
		tvAli.setTextSize(isHighDensity ? 14 : 16);
		tvNickname.setTextSize(isHighDensity ? 14 : 16);
		accountInput.setTextSize(isHighDensity ? 13.5f : 15.5f);
		nicknameInput.setTextSize(isHighDensity ? 13.5f : 15.5f);
		tvCancel.setTextSize(isHighDensity ? 14 : 16);
		tvOk.setTextSize(isHighDensity ? 14 : 16);
	}

	public void show() {
		try {
			if (dialog != null) {
				dialog.show();
				// Any exception is printed and swallowed so that a failed show does not reach the
				// caller. After showing, the keyboard opens on the nickname field.
				AppUtil.focusAndShowKeyboard(nicknameInput);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismiss() {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the nickname first, then the account, warning about the first empty field and
	 * focusing it. Only when both are filled and no request is pending does it switch to loading
	 * and start a request.
	 */
	final void submit() {
		final String account = accountInput.getText().toString();

		if (TextUtils.isEmpty(nicknameInput.getText().toString())) {
			ToastUtils.showWarning(context
					.getString(R.string.customtoast_input_alinick));
			nicknameInput.requestFocus();
			AppUtil.focusAndShowKeyboard(nicknameInput);
			return;
		}

		if (TextUtils.isEmpty(account)) {
			ToastUtils.showWarning(context
					.getString(R.string.customtoast_input_aliaccount));
			AppUtil.focusAndShowKeyboard(accountInput);
			return;
		}

		// While the spinner is visible, more taps and send actions pass validation but start
		// nothing.
		if (progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
			final int leftPadding = DisplayUtils.dpToPx(5.0f);
			okLayout.setPadding(leftPadding, 0, DisplayUtils.dpToPx(18.0f), 0);

			AccountCheckThread thread = new AccountCheckThread();
			thread.sentAccount = account;
			thread.sentName = nicknameInput.getText().toString();
			thread.start();
		}
	}

	/**
	 * Runs the network update off the main thread and hands the raw response, which may be null,
	 * to a task run on the main thread.
	 */
	class AccountCheckThread extends Thread {
		final AliDialog dialog = AliDialog.this;
		String sentAccount;
		String sentName;

		private AccountCheckThread() {
		}

		@Override
		public void run() {
			// The fields were read on the main thread when submit() was tapped.
			final String account = sentAccount;
			final String name = sentName;
			// Blocking call; its result is passed on without being inspected.
			String response = ConnectUtil.getInstance().updateAlipay(account,
					name);
			MainThreadRunner.getInstance().runOnMainThread(
					new com.obvetro.socialgram.widget.ParseResponseTask(this, response));
		}
	}

	/**
	 * Main-thread end of a request: it leaves the loading state and tells the listener when a
	 * response arrived.
	 */
	class ParseResponseTask implements Runnable {
		String response;

		ParseResponseTask(String response) {
			this.response = response;
		}

		@Override
		public void run() {
			// No request is pending, so there is nothing to undo or report.
			if (progressBar.getVisibility() != View.VISIBLE) {
				return;
			}
			// The listener gets the text the fields hold now, when the response arrives, rather
			// than the strings the thread sent.
			final String account = accountInput.getText().toString();
			final String nickname = nicknameInput.getText().toString();
			progressBar.setVisibility(View.GONE);
			okLayout.setPadding(DisplayUtils.dpToPx(18.0F), 0,
					DisplayUtils.dpToPx(18.0F), 0);
			// Any non-null response counts as saved. A null one only ends the loading state, with
			// no callback.
			if (response != null && listener != null) {
				listener.onAccountSaved(nickname, account);
			}
		}
	}

	/**
	 * onAccountSaved reports the nickname and account after a non-null response; onDismiss follows
	 * every dismissal.
	 */
	public interface Listener {
		public void onAccountSaved(String nickname, String account);

		public void onDismiss();
	}
}
