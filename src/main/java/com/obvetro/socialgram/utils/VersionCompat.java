/*
 * Static shims that branch on Build.VERSION.SDK_INT, calling the newer framework method on recent
 * releases and the older one otherwise, so callers need no version checks. Methods that need a
 * context but are given none use MyApplication.getAppContext().
 */
package com.obvetro.socialgram.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.socialgram.ui.MyApplication;

import java.util.Arrays;

public class VersionCompat {

	@TargetApi(21)
	public static boolean isAbiSupported(String abi) {
		// On API 21 and later every supported ABI counts, so a device listing armeabi-v7a second
		// still returns true; earlier releases compare only the primary CPU_ABI.
		if (Build.VERSION.SDK_INT >= 21)
			return Arrays.asList(Build.SUPPORTED_ABIS).contains(abi);
		else
			return Build.CPU_ABI.equals(abi);
	}

	@TargetApi(21)
	public static Drawable getDrawable2(int id) {
		Context context = MyApplication.getAppContext();
		// The test is strictly greater than 21, so API 21 itself takes the Resources.getDrawable
		// path.
		if (Build.VERSION.SDK_INT > 21)
			return context.getDrawable(id);
		else
			return context.getResources().getDrawable(id);
	}

	@TargetApi(14)
	@SuppressLint("RtlHardcoded")
	public static int getStartGravity() {
		if (Build.VERSION.SDK_INT >= 14)
			return 8388611; // START
		else
			return 3; // LEFT
	}

	@TargetApi(23)
	public static int getColorRes(int id) {
		int color;
		if (Build.VERSION.SDK_INT > 22) {
			color = MyApplication.getAppContext().getResources()
					.getColor(id);
		} else {
			color = MyApplication.getAppContext().getResources()
					.getColor(id);
		}
		return color;
	}
	
	@TargetApi(23)
	public static int getColor2(Context context, int id) {
		int color;
		if (Build.VERSION.SDK_INT > 22) {
			color = context.getResources().getColor(id);
		} else {
			color = context.getResources().getColor(id);
		}
		return color;
	}

	@TargetApi(11)
	public static void setViewAlpha(ImageView v, float alpha) {
		if (Build.VERSION.SDK_INT >= 11)
			v.setAlpha(alpha);
		else
			v.setAlpha((int) alpha);
	}

	@TargetApi(16)
	public static void setViewBackground(View v, Drawable d) {
		// API 16 and later use setBackground; older releases use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16)
			v.setBackground(d);
		else
			v.setBackgroundDrawable(d);
	}

	@TargetApi(11)
	public static void copyToClipboard(String text) {
		Context cx = MyApplication.getAppContext();
		// The test is strictly greater than 11, so API 11 uses the older
		// android.text.ClipboardManager; newer releases store a plain-text clip labelled msg.
		if (Build.VERSION.SDK_INT > 11) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) cx
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("msg", text);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) cx
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		}
	}

	@TargetApi(24)
	public static Spanned fromHtml(String html) {
		Spanned result;
		// Null or empty input returns null instead of a Spanned, so callers must handle null.
		if (TextUtils.isEmpty(html))
			result = null;
		else if (Build.VERSION.SDK_INT >= 24)
			result = Html.fromHtml(html);
		else
			result = Html.fromHtml(html);
		return result;
	}

	@TargetApi(16)
	public static void removeGlobalLayoutListener(
			View view,
			ViewTreeObserver.OnGlobalLayoutListener listener)
	{
		if (Build.VERSION.SDK_INT >= 16)
			view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		else
			view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
	}

	@TargetApi(17)
	public static boolean isActivityDestroyed(Activity activity) {
		// A null or finishing activity counts as destroyed. Below API 17 an activity that is not
		// finishing always reports false.
		if (activity == null || activity.isFinishing())
			return true;

		if (Build.VERSION.SDK_INT >= 17)
			return activity.isDestroyed();
		else
			return false;
	}

	@TargetApi(21)
	public static void applyLetterSpacing(TextView tv) {
		// Sets spacing to 0.1 em; below API 21 the TextView is left unchanged.
		if (Build.VERSION.SDK_INT >= 21)
			tv.setLetterSpacing(0.1f);
	}
}
