/*
 * Wraps a full-screen Dialog that uses the SpinningCircle style and layout. Touch-outside and
 * back-key cancelling are taken from the constructor arguments.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.obvetro.socialgram.R;

public class SpinningDialog {

	private Dialog dialog = null;

	private boolean showing = false;

	public boolean isShowing() {
		return showing;
	}

	public SpinningDialog(Context context, int size, boolean canceledOnTouchOutside,
			boolean canCancel) {
		dialog = new Dialog(context, R.style.SpinningCircle);
		Window win = dialog.getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_spinning_circle);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.setCancelable(canCancel);

		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.CENTER;

	}

	/**
	 * showing is set only after show returns, so a call that throws leaves it unchanged and the
	 * exception is dropped.
	 */
	public void show() {
		try {
			dialog.show();
			showing = true;
		} catch (Exception e) {
		}
	}

	/**
	 * As in show, the flag changes only when dismiss succeeds, and any exception is swallowed.
	 */
	public void dismiss() {
		try {
			dialog.dismiss();
			showing = false;
		} catch (Exception e) {
		}
	}

}
