/*
 * Builds a fixed-size reward dialog with a red rounded header, the current account's round
 * portrait loaded from a thumbnail URL, and a congratulation line in which the text after the
 * amount is shrunk and recolored. A positive coin amount is shown with the coin unit; otherwise
 * the bean amount is shown with the bean unit. Nothing appears until show is called.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;

public class RedPacketDialog {
	private Dialog dialog;

	public RedPacketDialog(Context context, int coin, int bean) {
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		// 设置窗口属性
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_rcvred);
		window.setWindowAnimations(R.style.DialogWindowAnim);
		WindowManager.LayoutParams lp = window.getAttributes();
		int widthDP = 200;
		// The window is 200dp wide, and its height keeps a 499:676 ratio; e.g. at 2x density,
		// 400px wide gives 400 × 676 / 499 = 541px high.
		int width = lp.width = DisplayUtils.dpToPx(widthDP);
		lp.height = (int) (width * 676.0f / 499.0f);
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		ImageView iv_topBG1 = (ImageView) window.findViewById(R.id.iv_topBG1);
		// The first four radii get 8dp and the last four get 0; the bottom panel below uses the
		// reverse order.
		float tl_tr_round = DisplayUtils.dpToPx(8);
		float bl_br_round = 0;
		int color = 0xffd93c14;
		VersionCompat.setViewBackground(iv_topBG1, ImageUtils.createRoundedColorDrawable(color, new float[]{
				tl_tr_round, tl_tr_round, tl_tr_round, tl_tr_round, bl_br_round, bl_br_round, bl_br_round, bl_br_round
		}));

		ImageView iv_topBG2 = (ImageView) window.findViewById(R.id.iv_topBG2);
		ViewGroup.LayoutParams lTopBG2 = iv_topBG2.getLayoutParams();
		lTopBG2.width = width;
		// A band as wide as the window and a tenth as tall, e.g. 400px wide gives 40px.
		lTopBG2.height = (int) (width / 10.f);
		iv_topBG2.setLayoutParams(lTopBG2);

		ImageView iv_portrait = (ImageView) window.findViewById(R.id.iv_portrait);
		DatAccount account = ConnectUtil.getInstance().loadAccount();
		com.imageloader.cache.DiskCache diskCache = AppUtil.createDiskCache();
		GradientDrawable gradientDrawable = ImageUtils.createCircleDrawable(0xfff4f4f4);
		// The same light grey circle shows while loading and on failure, and the loaded image is
		// drawn circular.
		diskCache.setLoadingDrawable(gradientDrawable);
		diskCache.setFailedDrawable(gradientDrawable);
		diskCache.setCircular(true);
		diskCache.setCacheEnabled(false);
		String imageUrl = "";
		if (account != null) {
			// The thumbnail is requested at the 65dp portrait size, in pixels, for both sides.
			int dp65 = DisplayUtils.dpToPx(65);
			imageUrl = account.getImageUrl();
			imageUrl = StringUtil.buildThumbnailUrl(dp65, dp65, imageUrl);

		}
		// With no saved account, display is still called, with an empty URL.
		ImageDownloader.getInstance().display(diskCache, iv_portrait, imageUrl, null);

		RelativeLayout rl_bottom = (RelativeLayout) window.findViewById(R.id.rl_bottom);
		VersionCompat.setViewBackground(rl_bottom, ImageUtils.createRoundedColorDrawable(0xffeeeeee, new float[]{
				bl_br_round, bl_br_round, bl_br_round, bl_br_round, tl_tr_round, tl_tr_round, tl_tr_round, tl_tr_round
		}));

		TextView tv_congradu = (TextView) window.findViewById(R.id.tv_congradu);
		int start = -1;
		String text = "";
		// A coin amount above zero wins; with zero or negative coins, the bean amount is shown
		// even when it is zero.
		if (coin > 0) {
			String coinStr = context.getString(R.string.rcvred_unit_coin);
			text = context.getString(R.string.rcvred_congradu, coin, coinStr);
			// The span starts right after the amount, so all its digits keep full size. If the
			// amount is not found, the whole text is styled.
			start = spanStartAfter(text, String.valueOf(coin));
		} else {
			String beanStr = context.getString(R.string.rcvred_unit_bean);
			text = context.getString(R.string.rcvred_congradu, bean, beanStr);
			start = spanStartAfter(text, String.valueOf(bean));
		}
		SpannableString spannableString = new SpannableString(text);
		// From start to the end, the text is drawn at 40% size in a red tone.
		spannableString.setSpan(new RelativeSizeSpan(0.4f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		int color2 = 0xffe6350b;
		spannableString.setSpan(new ForegroundColorSpan(color2), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_congradu.setText(spannableString);


		TextView tv_hint = (TextView) window.findViewById(R.id.tv_hint);
		// High-density screens get text 2sp smaller: 30 and 10 instead of 32 and 12.
		boolean isHighDPI = DisplayUtils.isHighDpi();
		float textSize = isHighDPI ? 30 : 32;
		tv_congradu.setTextSize(textSize);
		textSize = isHighDPI ? 10 : 12;
		tv_hint.setTextSize(textSize);
	}


	/**
	 * Returns the index just past the first match; e.g. "You got 100 coins" with "100" gives 8 + 3
	 * = 11.
	 */
	private static int spanStartAfter(String text, String amount) {
		int index = text.indexOf(amount);
		return index < 0 ? 0 : index + amount.length();
	}

	/**
	 * Errors from Dialog.show are printed and ignored, so a failed show leaves nothing on screen.
	 */
	public void show() {
		try {
			if (dialog != null) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
