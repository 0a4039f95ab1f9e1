/*
 * Wraps a Dialog that shows the dialog_regular layout on a white rounded background, with a
 * rounded OK button whose pressed state uses the stroke color at half alpha. All setup happens in
 * the constructor, and text sizes shrink on high-density screens. show and dismiss forward to the
 * dialog.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

public class RegularDialog {

	private Dialog dialog;

	public RegularDialog(Context context) {
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_regular);
		window.setWindowAnimations(R.style.DialogWindowAnim);

		WindowManager.LayoutParams params = window.getAttributes();
		// Width is the screen minus 40dp and height is 1.5 times that; a 1080 pixel screen at
		// density 3 gives 960 by 1440.
		params.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40.0f);
		params.height = (int) (params.width * 1.5f);
		window.setAttributes(params);
		// Lets the window appear over the lock screen and hides the status bar while it is shown.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LinearLayout ll_parent = (LinearLayout) window.findViewById(R.id.ll_parent);
		Drawable layoutDrawable = ImageUtils.createRoundRectDrawable(
				Color.WHITE,
				(float) DisplayUtils.dpToPx(10.0f));
		VersionCompat.setViewBackground(ll_parent, layoutDrawable);

		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		boolean isHdpi = DisplayUtils.isHighDpi();
		TextView tv_regular = (TextView) window.findViewById(R.id.tv_regular);
		TextView tv_ok = (TextView) window.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new RegularDialogCloseListener(this));

		int strokeColor = ColorUtils.getProbeLineColor();
		int select = ColorUtils.withAlpha(strokeColor, 0.5f);
		int radius = DisplayUtils.dpToPx(15.0f);
		Drawable stateDrawable = ImageUtils.createRoundRectStateDrawable(
				strokeColor,
				select, new float[] { radius, radius, radius, radius, radius, radius, radius, radius },
				android.R.attr.state_pressed);
		VersionCompat.setViewBackground(tv_ok, stateDrawable);

		tv_title.setTextSize(isHdpi ? 14 : 17);
		tv_ok.setTextSize(isHdpi ? 14 : 17);
		tv_regular.setTextSize(isHdpi ? 13 : 16);
	}

	public void show() {
		// Any exception from show is printed and swallowed, so callers are not told the dialog
		// failed to appear.
		try {
			if (null != dialog) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismiss() {
		if (null != dialog) {
			dialog.dismiss();
		}
	}
}
