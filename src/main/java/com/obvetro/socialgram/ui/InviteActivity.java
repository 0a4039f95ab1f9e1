/*
 * Shows an invite screen with a reward amount, an optional withdrawal hint and buttons that open a
 * records screen, share an invite or show the rules. onCreate styles the views, registers
 * RefreshReceiver and hands InviteInfoLoader to a single-thread executor. The loader writes
 * inviteCount and posts a message to ActivityHandler, which redraws the amount or shows a warning
 * on the main thread. inviteCount is read again when the share text is built. RefreshReceiver
 * rebuilds the withdrawal hint from server params after they reload, and onDestroy stops the
 * executor and unregisters the receiver.
 */
package com.obvetro.socialgram.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.ShareContent;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.RegularDialog;
import com.obvetro.socialgram.widget.SharePopup;
import com.obvetro.socialgram.widget.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements View.OnClickListener{
	private ExecutorService executor;
	private ActivityHandler handler;
	/**
	 * Written by the loader thread and read on the main thread; it stays 0.0 until a load
	 * succeeds.
	 */
	private double inviteCount;
	private TextView moneyView, withdrawHintView;
	private RefreshReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);

		DisplayUtils.setStatusBarColor(this, 0xffffff);

		//注册广播
		receiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BaseService.ACTION_LOAD_SYS_SUC);
		// Registered on the application context, which outlives this screen, so onDestroy must
		// unregister it on that same context.
		getApplicationContext().registerReceiver(receiver, filter);

		executor = Executors.newSingleThreadExecutor();
		handler = new ActivityHandler(this);

		ScrollView scrollView = (ScrollView) findViewById(R.id.scv);
		scrollView.setOnTouchListener(new InviteTouchListener(this));

		ImageView ivTop = (ImageView) findViewById(R.id.iv_top);
		int barWidth = DisplayUtils.getScreenWidth();
		ViewGroup.LayoutParams lp = ivTop.getLayoutParams();
		// Keeps a 828:355 width-to-height ratio; for a 1080px screen, 1080 / 828f * 355 = 463.04,
		// truncated to 463.
		lp.height = (int) (barWidth / 828f * 355);

		//支出记录
		TextView recordView = (TextView) findViewById(R.id.tv_record);
		int textNormalColor = -1025971;
		int textPressedColor = ColorUtils.withAlpha(textNormalColor, 0.5f);
		recordView.setTextColor(ImageUtils.createColorStateList(textNormalColor, textPressedColor,
				android.R.attr.state_pressed));
		Bitmap bmp = ImageUtils.decodeResourceScaled(R.drawable.invite_record, 6);
		Drawable drawableLeft =   new BitmapDrawable(getResources(), bmp);
		int width = DisplayUtils.dpToPx(10);
		// setCompoundDrawables draws with the bounds as given, so they are set here; the height is
		// width * 73 / 60, so 30px wide gives 36.5, truncated to 36.
		drawableLeft.setBounds(0, 0, width, (int) (width/60f*73));
		recordView.setCompoundDrawables(drawableLeft, null, null, null);
		int backgroundNormalColor = Color.WHITE;
		int backgroundPressColor = ColorUtils.withAlpha(backgroundNormalColor, 0.5f);
		int r = DisplayUtils.dpToPx(15);
		// The first two and last two entries are r and the middle four are 0, so only part of the
		// corners are rounded.
		float[] cornerRadii =  new float[]{r,r,0,0,0,0,r,r};
		VersionCompat.setViewBackground(recordView, ImageUtils.createRoundRectStateDrawable(backgroundNormalColor
				,backgroundPressColor, cornerRadii, android.R.attr.state_pressed));
		recordView.setOnClickListener(this);

		moneyView = (TextView) findViewById(R.id.tv_money);
		// Shows a zero amount until the loader's result arrives.
		showMoney(0);

		withdrawHintView = (TextView) findViewById(R.id.tv_withdrawHint);
		showWithdrawHint();

		TextView inviteHintView = (TextView) findViewById(R.id.tv_inviteHint);
		String strInviteHint = getString(R.string.invite_yaoqing_hint);
		SpannableStringBuilder ssb = new SpannableStringBuilder(strInviteHint);
		// The resource must contain a line break, since indexOf returns -1 without one and setSpan
		// would throw; text from the break onward is drawn at 80% size.
		ssb.setSpan(new RelativeSizeSpan(0.8f), strInviteHint.indexOf("\n"),
				strInviteHint.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		inviteHintView.setText(ssb);

		TextView inviteView = (TextView) findViewById(R.id.tv_invite);
		inviteView.setTextColor(ImageUtils.createColorStateList(-960691,
				ColorUtils.withAlpha(-960691, 0.5f), android.R.attr.state_pressed));
		inviteView.setOnClickListener(this);

		TextView regulationView = (TextView) findViewById(R.id.tv_regulation);
		regulationView.setTextColor(ImageUtils.createColorStateList(-11144,
				ColorUtils.withAlpha(-11144, 0.5f), android.R.attr.state_pressed));
		regulationView.setOnClickListener(this);


		boolean small = DisplayUtils.isHighDpi();
		// setTextSize(float) takes sp units, and high-density screens get sizes 2sp smaller.
		recordView.setTextSize(small ? 12 : 14);
		moneyView.setTextSize(small ? 40 : 42);
		withdrawHintView.setTextSize(small ? 20 : 22);
		inviteHintView.setTextSize(small ? 16 : 18);
		inviteView.setTextSize(small ? 16 : 18);
		regulationView.setTextSize(small ? 16 : 18);

		// Runs after moneyView is assigned, because the handler's reply calls showMoney; the
		// executor only calls run(), so the Thread subclass is never started itself.
		executor.execute(new InviteInfoLoader());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_record:
				Intent intent = new Intent(this, InOutActivity.class);
				intent.putExtra("type", 1);
				ArrayList<Integer> activityTypes = new ArrayList<Integer>();
				activityTypes.add(14);
				// An ArrayList goes through the Serializable overload of putExtra.
				intent.putExtra("activityType", activityTypes);
				startActivity(intent);
				overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
				break;
			case R.id.tv_invite:
				HashMap<String, String> map = BaseService.parseParams("");
				ShareContent content = new ShareContent();
				long userId = PrefManager.getInstance().getLong("userId");
				// An INVITE_URL entry in the server params replaces the built-in fallback address.
				String url = map.get("INVITE_URL");
				url = TextUtils.isEmpty(url)? String.format("http://192.168.1.200/special/special.html", String.valueOf(userId)):url;
				url = StringUtil.resolveUrl(url, "");
				content.setOriginTitleUrl(url);
				content.setSiteUrl(url);
				content.setTitleUrl(url);

				// Becomes true only when the user's avatar thumbnail is already in the disk cache;
				// otherwise the bundled logo is used as the share image.
				boolean exitState = false;
				//路径
				DatAccount acc = ConnectUtil.getInstance().loadAccount();
				if (acc != null) {
					String originUrl = acc.getImageUrl();
					int defaultSize = PersonalFragment.AVATAR_SIZE;
					String _url = StringUtil.buildThumbnailUrl(defaultSize, defaultSize, originUrl);
					File file = AppUtil.createDiskCache().getCachedFile(_url);
					if (file != null) {
						exitState = true;
						content.setImagePath(file.getAbsolutePath());
					}
				}

				if (!exitState) {
					Bitmap bitmap = ImageUtils.decodeResourceScaled(R.drawable.logo, 1);
					String imagePath = FileUtil.getCacheFile("media", "share", "png", false).getAbsolutePath();
					File file = new File(imagePath);
					// The logo is written only when the cache file is missing or empty, so later
					// shares reuse it.
					if (file == null || !file.exists() || file.length() <= 0) {
						FileUtil.saveBitmap(Bitmap.CompressFormat.PNG, bitmap, imagePath);
					}
					content.setImagePath(imagePath);
				}

				String text = "";
				if (map != null && map.containsKey("INVITE_CONTENT")) {
					// The server template gets inviteCount filled in; a missing key or an empty
					// result falls back to the string resource formatted with inviteCount.
					text = StringUtil.fillCoinPlaceholder(map.get("INVITE_CONTENT"), inviteCount);
				}
				text = TextUtils.isEmpty(text)? getString(R.string.sharepopup_when_invite, inviteCount):text;
				content.setText(text);
				content.setSite(getString(R.string.app_name));
				String title = "";
				if (map != null && map.containsKey("INVITE_TITLE")) {
					title = StringUtil.fillCoinPlaceholder(map.get("INVITE_TITLE"), inviteCount);
				}
				// An empty or missing INVITE_TITLE falls back to a title built from the app name.
				title = TextUtils.isEmpty(title)? getString(R.string.sharepopup_invitetitle, getString(R.string.app_name)):title;
				content.setTitle(title);
				SharePopup sharePopup = new SharePopup(this, 1, content);
				sharePopup.setCallback(new InviteCallback(this));
				sharePopup.show(v);
				break;
			case R.id.tv_regulation:
				new RegularDialog(this).show();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (executor != null) {
			// shutdown lets a running load finish, and its message is then dropped by the
			// handler's destroyed check.
			executor.shutdown();
		}
		if (receiver != null) {
			getApplicationContext().unregisterReceiver(receiver);
			// Cleared so a repeated onDestroy cannot unregister the receiver twice.
			receiver = null;
		}
	}

	private void showMoney(double money) {
		String strYuan = getString(R.string.invite_yuan_value, money);
		String strUnit = getString(R.string.invite_yuan_unit);
		String allText = strYuan + " "+ strUnit;
		SpannableStringBuilder ssb = new SpannableStringBuilder(strYuan + " "+ strUnit);
		// The span starts at the first occurrence of the unit text, so the unit is shrunk to half
		// size; if that text also appeared inside strYuan, the span would start earlier.
		ssb.setSpan(new RelativeSizeSpan(0.5f), allText.indexOf(strUnit),
				allText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		moneyView.setText(ssb);
	}

	private void showWithdrawHint() {
		//可提现的底线
		HashMap<String, String> map = BaseService.parseParams("");
		// limit stays 0 when the key is missing, its value is empty (read as "0") or it is not an
		// integer: "abc" throws, leaves 0 and hides the view, while "50" shows the hint with 50.
		int limit = 0;
		if (map != null && map.containsKey("CASH_MONEY_LIMIT")) {
			String text = map.get("CASH_MONEY_LIMIT");
			text = TextUtils.isEmpty(text)? "0" : text;
			try {
				limit = Integer.parseInt(text);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		//设置了可提现的底线时，显示信息
		if (limit <= 0) {
			withdrawHintView.setVisibility(View.GONE);
		} else {
			withdrawHintView.setVisibility(View.VISIBLE);
			String strHint = getString(R.string.invite_withdraw_hint, limit);
			SpannableStringBuilder ssb = new SpannableStringBuilder(strHint);
			// Needs a line break in the formatted hint, just as the invite hint does.
			ssb.setSpan(new RelativeSizeSpan(0.8f), strHint.indexOf("\n"),
					strHint.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			withdrawHintView.setText(ssb);
		}
	}
	private class InviteInfoLoader extends Thread {

		@Override
		public void run() {
			String response = ConnectUtil.getInstance().getInvitedData();
			Message msg = handler.obtainMessage();
			try {
				if (TextUtils.isEmpty(response)) {
					msg.what = 1;
					msg.obj = getString(R.string.if_net_error);
				} else {
					JSONObject json = new JSONObject(response);
					String code = json.optString("code");
					if (code.equals("0")) {
						JSONObject data = json.optJSONObject("data");
						// optDouble gives NaN when count is absent, and that value is passed to
						// showMoney.
						inviteCount = data.optDouble("count");
						msg.what = 0;
					} else {
						String info = json.optString("msg");
						msg.what = 1;
						msg.obj = ConnectUtil.getErrorMessage(code, info);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = 1;
				msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
			}
			// Each run sends exactly one message, which is either a success (0) or a warning (1)
			// carrying its text.
			handler.sendMessage(msg);
		}
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a closed activity
	 * alive.
	 */
	private static class ActivityHandler extends Handler {
		private WeakReference<InviteActivity> activityRef;

		private ActivityHandler(InviteActivity activity) {
			this.activityRef = new WeakReference<InviteActivity>(activity);
		}

		/**
		 * isDestroyed exists only from API 17, which is what this annotation marks.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			InviteActivity activity = activityRef.get();
			// Views are touched only while the activity is still alive and not finishing.
			if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
				return;
			}

			switch (msg.what) {
				case 0:
					activity.showMoney(activity.inviteCount);
					break;
				case 1:
					ToastUtils.showWarning((String) msg.obj);
					break;
			}
		}
	}

	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null && action.equals(BaseService.ACTION_LOAD_SYS_SUC)) {
					// With no Handler given at registration, onReceive runs on the main thread, so
					// the hint view can be updated directly.
					showWithdrawHint();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Plays only the exit animation; 0 means no enter animation for the screen returned to.
		overridePendingTransition(0, R.anim.filter_bottom_out);
	}
}
