/*
 * Shows custom-styled toasts using the application context, so no activity is needed. Warnings go
 * through one static toast that is cancelled before the next one is built, so only the latest
 * warning shows. Sign toasts are created fresh on each call and are never cancelled here. Both
 * methods reach the toast's private mTN.mParams by reflection to set the ToastAnim window
 * animation. Both choose a short or long duration from the text length.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.VersionCompat;

public class ToastUtils {
	
	/**
	 * The most recent warning toast, replaced on each showWarning call; showSign never touches it.
	 */
	private static Toast toast;
	
	public static void showWarning(String warning) {
		Context ctx = MyApplication.getAppContext();
		// Cancelling first makes a new warning replace the previous one instead of waiting behind
		// it.
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		toast = new Toast(ctx);
		View view = View.inflate(ctx, R.layout.toast_warning, null);
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(Color.WHITE);
		// The white fill, 1dp light border and 10dp corners are drawn in code, not taken from the
		// layout.
		gradientDrawable.setStroke(DisplayUtils.dpToPx(1f), 0xfff5f0f0);
		gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(10f));
		LinearLayout ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
		VersionCompat.setViewBackground(ll_bg, gradientDrawable);
		TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
		tv_message.setText(warning);
		tv_message.setTextSize(DisplayUtils.isHighDpi()?13:15);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		// The private fields are fetched by name through AppUtil.getPrivateField. If either lookup
		// yields null or throws, the error is printed and the toast keeps its default animation.
		try {  
			Object mTN;  
			mTN = AppUtil.getPrivateField(toast, "mTN");  
			if (mTN != null) {  
				Object mParams = AppUtil.getPrivateField(mTN, "mParams");  
				if (mParams != null  
						&& mParams instanceof WindowManager.LayoutParams) {  
					WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;  
					params.windowAnimations = R.style.ToastAnim;  
				}  
			}  
		} catch (Exception e) {  
			e.printStackTrace();
		}
		// Text of up to 10 characters shows briefly; 11 or more shows long. warning must not be
		// null, because its text and length are read here.
		int length = warning.length();
		if (length <= 10) {
			toast.setDuration(Toast.LENGTH_SHORT);
		} else {
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}

	/**
	 * The plain notice takes the same look and the same one-at-a-time rule as a warning.
	 */
	public static void show(String message) {
		showWarning(message);
	}

	/**
	 * type picks the string resource: 1 to 4 choose the post, comm, trans and info strings, and 0
	 * or any other value chooses the sign string. value is the format argument.
	 */
	public static void showSign(int value, int type) {
		Context ctx = MyApplication.getAppContext();
		// A local toast, so sign toasts are neither tracked nor cancelled by later calls.
		Toast toast = new Toast(ctx);
		View view = View.inflate(ctx, R.layout.toast_sign, null);
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(0x80000000);
		gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(2f));
		LinearLayout ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
		VersionCompat.setViewBackground(ll_bg, gradientDrawable);
		TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
		String message = null;
		switch(type)
		{
		case 1:
			message = MyApplication.getAppContext().getString(R.string.customtoast_jyzadd_post, value);
			break;
		case 2:
			message = MyApplication.getAppContext().getString(R.string.customtoast_jyzadd_comm, value);
			break;
		case 3:
			message = MyApplication.getAppContext().getString(R.string.customtoast_jyzadd_trans, value);
			break;
		case 4:
			message = MyApplication.getAppContext().getString(R.string.customtoast_jyzadd_info, value);
			break;
		case 0:
		default:
			message = MyApplication.getAppContext().getString(R.string.customtoast_jyzadd_sign, value);
		}
		
		
		SpannableStringBuilder style = new SpannableStringBuilder(message);
		// Colours the text from the first "+" through the end in amber. Because the span is
		// SPAN_EXCLUSIVE_INCLUSIVE, text appended at the end would also take the colour.
		int start = message.indexOf("+");
		int color = 0xffffba00;
		style.setSpan(new ForegroundColorSpan(color), start, message.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_message.setText(style);
		tv_message.setTextSize(DisplayUtils.isHighDpi()?14:16);
		VersionCompat.applyLetterSpacing(tv_message);
		// Centred horizontally, 40dp above the vertical middle of the screen.
		toast.setGravity(Gravity.CENTER, 0, -DisplayUtils.dpToPx(40f));
		toast.setView(view);
		try {  
			Object mTN;  
			mTN = AppUtil.getPrivateField(toast, "mTN");  
			if (mTN != null) {  
				Object mParams = AppUtil.getPrivateField(mTN, "mParams");  
				if (mParams != null  
						&& mParams instanceof WindowManager.LayoutParams) {  
					WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;  
					params.windowAnimations = R.style.ToastAnim;  
				}  
			}  
		} catch (Exception e) {  
			e.printStackTrace();
		}
		// The length counts the formatted text, so the digits of value count toward the
		// 10-character limit.
		int length = style.length();
		if (length <= 10) {
			toast.setDuration(Toast.LENGTH_SHORT);
		} else {
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}

}
