/*
 * Shows the user's coin balance, the payout account and how many coins can be withdrawn, and
 * submits a withdrawal. onCreate builds the views and calls refreshData, which reads the stored
 * account and the config map and computes withdrawableCoin. The receiver reruns refreshData
 * whenever a balance or system-config broadcast arrives. Tapping withdraw builds a WithdrawThread
 * on the UI thread, which shows the spinner, runs the request on the single-thread executor and
 * posts the result to UiHandler. UiHandler then either broadcasts success and finishes, or shows
 * the error.
 */
package com.obvetro.socialgram.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.AliDialog;
import com.obvetro.socialgram.widget.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class RevenueActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The action name is built from the class name, so it stays unique to this screen; the
	 * receiver registered in onCreate does not listen for it.
	 */
	public static final String actionAliSuccess = RevenueActivity.class
			.getName() + ".ACTION_ALI_SUC";

	/**
	 * Carries worker results back to the main thread; it is created before any WithdrawThread can
	 * post to it.
	 */
	private UiHandler handler;
	/**
	 * A single worker thread, so withdrawal requests run one after another and never in parallel.
	 */
	private ExecutorService executor;
	DatAccount account;
	private TextView goldCountView;
	private TextView alipayNameView;
	private TextView alipayAccountView;
	private TextView withdrawCountView;
	private TextView withdrawHintView;
	private TextView hintView1;
	private TextView hintView2;
	private ProgressBar progressBar;
	/**
	 * Server config filled by refreshData; only CASH_MONEY_LIMIT and CASH_MAX_TIME are read from
	 * it.
	 */
	private HashMap<String, String> configMap;
	/**
	 * Coins the user may withdraw, always a multiple of CASH_MONEY_LIMIT. A value of 0 means
	 * nothing can be withdrawn, and WithdrawThread checks this before sending a request.
	 */
	private int withdrawableCoin;
	/**
	 * Registered on the application context, which outlives this activity, so it is kept here to
	 * be unregistered in onDestroy.
	 */
	private AliSuccessReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revenue);

		handler = new UiHandler(this);
		receiver = new AliSuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectUtil.balanceSucAction);
		filter.addAction(BaseService.ACTION_LOAD_SYS_SUC);
		getApplicationContext().registerReceiver(receiver, filter);
		executor = Executors.newSingleThreadExecutor();

		// 标题栏
		int titleColor;
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
		Drawable backDrawable = ImageUtils.createImageStateDrawable(0,
				0xffffff, R.drawable.share_back, R.drawable.share_back,
				android.R.attr.state_pressed);
		backIcon.setImageDrawable(backDrawable);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		TextView recordView = (TextView) findViewById(R.id.tv_record);
		titleColor = ColorUtils.getProbeLineColor();
		ColorStateList recordColor = ImageUtils.createColorStateList(
				titleColor, ColorUtils.withAlpha(titleColor, 0.5f),
				android.R.attr.state_pressed);
		recordView.setTextColor(recordColor);
		recordView.setOnClickListener(this);

		// 收益
		goldCountView = (TextView) findViewById(R.id.tv_goldCount);

		// 提现
		RelativeLayout withdrawLayout = (RelativeLayout) findViewById(R.id.rl_withdraw);
		Drawable withdrawBg = ImageUtils.createStrokedRectDrawable(
				0xff878787, DisplayUtils.dpToPx(5.0F), 1);
		VersionCompat.setViewBackground(withdrawLayout, withdrawBg);
		TextView unitView = (TextView) findViewById(R.id.tv_unit);
		withdrawHintView = (TextView) findViewById(R.id.tv_withdrawHint);
		withdrawCountView = (TextView) findViewById(R.id.tv_withdrawCount);
		hintView1 = (TextView) findViewById(R.id.tv_hint1);
		hintView2 = (TextView) findViewById(R.id.tv_hint2);

		// 支付宝
		RelativeLayout aliLayout = (RelativeLayout) findViewById(R.id.rl_alipay);
		aliLayout.setOnClickListener(this);
		TextView alipayView = (TextView) findViewById(R.id.tv_alipay);
		alipayNameView = (TextView) findViewById(R.id.tv_alipayName);
		alipayAccountView = (TextView) findViewById(R.id.tv_alipayAcount);

		// 提现按钮
		LinearLayout withdrawBtnLayout = (LinearLayout) findViewById(R.id.ll_withdraw);
		withdrawBtnLayout.setOnClickListener(this);
		titleColor = ColorUtils.getProbeLineColor();
		int enableBg = titleColor;
		int disableBg = ColorUtils.withAlpha(titleColor, 0.5f);
		int radius = DisplayUtils.dpToPx(5.0F);
		VersionCompat.setViewBackground(withdrawBtnLayout,
				ImageUtils.createRoundRectStateDrawable(enableBg, disableBg,
						new float[] { radius, radius, radius, radius, radius,
								radius, radius, radius },
						android.R.attr.state_pressed));
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		// On API 23 and later the spinner gets the app's loading drawable; older versions keep the
		// default one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Drawable circularIndeterminateDrawable = getResources().getDrawable(
					R.drawable.widget_pulltorefresh_loading);
			progressBar.setIndeterminateDrawable(circularIndeterminateDrawable);
		}
		// Must start hidden, because WithdrawThread reads the spinner's visibility as the "request
		// in flight" flag.
		progressBar.setVisibility(View.GONE);
		TextView withdrawView = (TextView) findViewById(R.id.tv_withdraw);

		// Runs only after every view above is found, since refreshData writes into them.
		refreshData();

		// 尺寸调整
		boolean highDpi = DisplayUtils.isHighDpi();
		float title_small = this.getResources().getDimension(
				R.dimen.title_small);
		float title_large = this.getResources().getDimension(
				R.dimen.title_large);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, highDpi ? title_small
				: title_large);
		float sub_title_small = this.getResources().getDimension(
				R.dimen.sub_title_small);
		float sub_title_large = this.getResources().getDimension(
				R.dimen.sub_title_large);
		recordView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				highDpi ? sub_title_small : sub_title_large);
		goldCountView.setTextSize(highDpi ? 14 : 16);
		unitView.setTextSize(highDpi ? 14 : 16);
		withdrawHintView.setTextSize(highDpi ? 14 : 16);
		withdrawCountView.setTextSize(highDpi ? 14 : 16);
		hintView1.setTextSize(highDpi ? 12 : 14);
		hintView2.setTextSize(highDpi ? 12 : 14);
		alipayView.setTextSize(highDpi ? 14 : 16);
		alipayNameView.setTextSize(highDpi ? 13 : 15);
		alipayAccountView.setTextSize(highDpi ? 13 : 15);
		withdrawView.setTextSize(highDpi ? 15 : 17);
	}

	/**
	 * Recomputes the balance, payout account and withdrawable amount from the stored account and
	 * config, then writes them to the views. It is called from onCreate and from the receiver. A
	 * null account shows 0 coins and blank account fields.
	 */
	public void refreshData() {
		account = ConnectUtil.getInstance().loadAccount();
		double goldCoin = 0;
		String alipayName = "";
		String alipayAcount = "";
		if (account != null) {
			goldCoin = account.getGoldCoin();
			alipayName = account.getAlipayNickname();
			alipayAcount = account.getAlipayAccount();
		}
		// Reset on every call, so an amount from an earlier refresh never survives when the config
		// lacks a limit.
		withdrawableCoin = 0;
		String cashMoney = "";
		String cashMaxTime = "";
		// Without a CASH_MONEY_LIMIT entry the limit texts stay empty and withdrawableCoin stays
		// 0.
		configMap = BaseService.parseParams("");
		if (configMap != null
				&& configMap.containsKey("CASH_MONEY_LIMIT")) {
			cashMoney = configMap.get("CASH_MONEY_LIMIT");
			cashMaxTime = configMap.get("CASH_MAX_TIME");
			if (TextUtils.isEmpty(cashMaxTime)) {
				cashMaxTime = "0";
			}
			int money = 0;
			// A non-numeric limit leaves money at 0, which skips the rounding below and leaves
			// nothing withdrawable.
			try {
				money = Integer.parseInt(cashMoney);
				Integer.parseInt(cashMaxTime);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Round the coins down to a multiple of the cash limit
			if (money != 0) {
				// The cast binds to goldCoin before the division, so the fraction is dropped
				// first. With 257.8 coins and a limit of 100: 257 / 100 = 2, and 2 * 100 = 200
				// coins are withdrawable.
				withdrawableCoin = money * ((int) goldCoin / money);
			}
		}
		// Zero or less shows the "not enough" hint in place of the amount.
		if (withdrawableCoin <= 0) {
			withdrawHintView.setVisibility(View.VISIBLE);
			withdrawHintView.setText(getString(R.string.revenue_not_enought));
		} else {
			withdrawHintView.setVisibility(View.GONE);
			withdrawCountView.setText(String.valueOf(withdrawableCoin));
		}
		if (hintView2 != null) {
			hintView2.setText(getString(R.string.revenue_hint2, cashMoney,
					cashMaxTime));
		}
		if (goldCountView != null) {
			// The balance is passed as a double, so the revenue_cash format string decides how
			// many decimals appear.
			goldCountView.setText(getString(R.string.revenue_cash, goldCoin));
		}
		if (alipayNameView != null) {
			alipayNameView.setText(alipayName);
		}
		if (alipayAccountView != null) {
			alipayAccountView.setText(alipayAcount);
		}
	}

	@Override
	public void onBackPressed() {
		// Closes with the same bottom in/out animation pair this screen uses when opening other
		// screens.
		this.finish();
		this.overridePendingTransition(R.anim.filter_bottom_in,
				R.anim.filter_bottom_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.tv_record:
			// Opens InOutActivity with the extra "type" set to 1.
			Intent intent = new Intent(this, InOutActivity.class);
			intent.putExtra("type", 1);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.filter_bottom_in,
					R.anim.filter_bottom_out);
			break;
		case R.id.rl_alipay:
			// The listener is set after show. When the dialog reports a saved account, the base
			// listener runs first, then the web view screen opens with KEY_ALI_REVENUE set to
			// true.
			AliDialog aliDialog = new AliDialog(this);
			aliDialog.show();
			aliDialog.setListener(new RevenueAlipayListener(this) {

				@Override
				public void onAccountSaved(String nickname, String account) {
					super.onAccountSaved(nickname, account);
					Intent aliIntent = new Intent(RevenueActivity.this,
							AlipayWebViewActivity.class);
					aliIntent.putExtra(AlipayWebViewActivity.KEY_ALI_REVENUE,
							true);
					startActivity(aliIntent);
					overridePendingTransition(R.anim.filter_bottom_in,
							R.anim.filter_bottom_out);
				}
			});
			break;
		case R.id.ll_withdraw:
			// WithdrawThread's constructor runs here on the UI thread, so the balance check and
			// the spinner happen before the task is queued.
			executor.execute(new WithdrawThread());
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is nulled after unregistering, so a later call cannot unregister the receiver
		// twice.
		if (receiver != null) {
			getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
		if (executor != null) {
			// shutdown does not cancel a withdrawal that is already queued or running.
			executor.shutdown();
			executor = null;
		}
	}

	/**
	 * Static, holding only a weak reference, so queued messages do not keep a finished activity
	 * alive. what 0 means success: hide the spinner, broadcast
	 * PersonalFragment.ACTION_WITHDRAW_SUC and finish. what 1 carries error text in obj, shown as
	 * a warning.
	 */
	private static class UiHandler extends Handler {

		private WeakReference<RevenueActivity> activityRef;

		private UiHandler(RevenueActivity activity) {
			this.activityRef = new WeakReference<RevenueActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RevenueActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				activity.progressBar.setVisibility(View.GONE);
				activity.sendBroadcast(new Intent(
						PersonalFragment.ACTION_WITHDRAW_SUC));
				activity.finish();
				break;
			case 1:
				String jsonMsg = (String) msg.obj;
				activity.progressBar.setVisibility(View.GONE);
				ToastUtils.showWarning(jsonMsg);
				break;
			}
		}
	}

	/**
	 * Withdrawal task. It is constructed on the UI thread, where it decides whether to send a
	 * request; run() then executes on the executor thread.
	 */
	private class WithdrawThread extends Thread {

		private boolean needsRequest = false;

		private WithdrawThread() {
			// With nothing withdrawable, only a warning toast is shown and run() does nothing.
			if (withdrawableCoin <= 0) {
				ToastUtils
						.showWarning(getString(R.string.revenue_not_enought));
			} else {
				// A visible spinner means an earlier request is still pending, so a repeated tap
				// leaves needsRequest false and sends nothing new.
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
					needsRequest = true;
				}
			}
		}

		@Override
		public void run() {
			if (needsRequest) {
				// Blocking network call, hence the worker thread. It sends the amount computed by
				// the most recent refreshData.
				String result = ConnectUtil.getInstance().withdraw(
						withdrawableCoin);
				Message msg = handler.obtainMessage();
				try {
					// An empty response counts as a network error and a JSON "code" of "0" counts
					// as success. Any other code is turned into text by
					// ConnectUtil.getErrorMessage together with the server's "msg".
					if (TextUtils.isEmpty(result)) {
						msg.what = 1;
						msg.obj = getString(R.string.if_net_error);
					} else {
						JSONObject obj = new JSONObject(result);
						String code = JsonUtils.getStringOrEmpty(obj, "code");
						if (code.equals("0")) {
							msg.what = 0;
						} else {
							String eMsg = JsonUtils.getStringOrEmpty(obj, "msg");
							msg.what = 1;
							msg.obj = ConnectUtil.getErrorMessage(code, eMsg);
						}
					}
				} catch (JSONException e1) {
					// A response that cannot be parsed also ends as what 1, carrying the parser's
					// message.
					e1.printStackTrace();
					msg.what = 1;
					msg.obj = getString(R.string.connectutil_resolve_fail,
							e1.getMessage());
				}
				// Every branch above sets what, so each request sends exactly one message and the
				// spinner is hidden in every case.
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Reruns refreshData when the balance or system-config broadcast arrives; other actions and
	 * null intents are ignored.
	 */
	private class AliSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null
						&& (action.equals(ConnectUtil.balanceSucAction) || action
								.equals(BaseService.ACTION_LOAD_SYS_SUC))) {
					refreshData();
				}
			}
		}
	}
}
