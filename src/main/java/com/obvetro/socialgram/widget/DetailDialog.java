/*
 * Shows one of four images, chosen by an index, in a dialog sized to that image's proportions.
 * Tapping the image runs an optional callback and then closes the dialog through
 * DetailDialogClickListener. The click listener reads the callback field at tap time, so
 * setListener can be called after construction.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;

public class DetailDialog {
	private Dialog dialog;

	public DetailDialog(Context ctx, int idx) {
		dialog = new Dialog(ctx, R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_detailed);
		window.setWindowAnimations(R.style.DialogWindowAnim);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		int width = DisplayUtils.dpToPx(300f);
		int height = DisplayUtils.dpToPx(300f);
		// Heights follow each image's width-to-height ratio. At density 1, index 0 gives 300 by
		// 275, since 300 × 509 / 555 = 275.1 is truncated. Index 3 is 200dp wide. Any other index
		// keeps the 300dp square.
		switch (idx) {
		case 0:
			width = DisplayUtils.dpToPx(300f);
			height = (int) (width * 509.0f / 555);
			break;
		case 1:
			width = DisplayUtils.dpToPx(300f);
			height = (int) (width * 581.0f / 627);
			break;
		case 2:
			width = DisplayUtils.dpToPx(300f);
			height = (int) (width * 573.0f / 506);
			break;
		case 3:
			width = DisplayUtils.dpToPx(200f);
			height = (int) (width * 676.0f / 499);
			break;
		}
		layoutParams.width = width;
		layoutParams.height = height;
		window.setAttributes(layoutParams);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		ImageView iv = (ImageView) window.findViewById(R.id.iv);
		// For an index outside 0–3 no image is set.
		switch (idx) {
		case 0:
			iv.setImageResource(R.drawable.detaileddialog_head);
			break;
		case 1:
			iv.setImageResource(R.drawable.detaileddialog_info);
			break;
		case 2:
			iv.setImageResource(R.drawable.detaileddialog_gift);
			break;
		case 3:
			iv.setImageResource(R.drawable.detaileddialog_open);
			break;
		}
		
		
		iv.setOnClickListener(new  DetailDialogClickListener(this));
		
		
	}

	/**
	 * Package-private so that DetailDialogClickListener can read it; when it is null, a tap only
	 * closes the dialog.
	 */
	OnDetailClickListener listener;

	public interface OnDetailClickListener {
		void onClick();
	}

	public void setListener(OnDetailClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		try {
			if (dialog != null) {
				dialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike CustomDatePicker.dismiss, there is no isShowing check. Exceptions are printed, not
	 * thrown.
	 */
	public void dismiss() {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
