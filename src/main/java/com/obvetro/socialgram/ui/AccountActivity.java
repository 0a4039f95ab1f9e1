/*
 * Shows the user's gold balance, a three-column grid of charge packages loaded from the server and
 * a choice between the "alipay" and "wx" payment channels, then creates an order and opens a
 * payment activity with it. Network work runs on a single-thread executor (ComboLoader, then
 * OrderCreator), and each task posts one Message to ResultHandler: code 0 carries the package
 * list, 1 or 4 carries error text, and 3 carries the order JSON. The fields selectedIndex and
 * payChannel are shared by the click handlers, the adapter and the order task. A successful
 * payment result credits the stored account and sends a balance broadcast, which GoldReceiver uses
 * to refresh the gold count.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.DatCombo;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.NestRecyclerView;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.WarningDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Written on the executor thread by OrderCreator from the "id" field of the order response's
	 * "data" object.
	 */
	protected String orderId;
	private String payChannel="alipay";//支付渠道："wx"->微信，"alipay"->支付宝

	/**
	 * A single thread runs the package load and any order creations one at a time, in the order
	 * they were submitted. It is shut down in onDestroy.
	 */
	private ExecutorService executor;

	private RelativeLayout alipayLayout;
	private RelativeLayout wechatLayout;
	private View wechatIndicator;
	private View alipayIndicator;
	private TextView goldCountView;

	private NestRecyclerView chargeList;
	private ChargeAdapter adapter;

	private ResultHandler handler;
	private GoldReceiver goldReceiver;

	/**
	 * Pixel offsets used by SpacingDecoration. They are computed once in onCreate.
	 */
	private int sideSpacing;
	private int gapSpacing;
	private int topSpacing;
	private int bottomSpacing;
	private int leftColumnInset;
	private int centerColumnInset;

	/**
	 * Index into the adapter's package list. The default of 0 preselects the first package. It is
	 * changed by item clicks and read by the pay button, OrderCreator and onActivityResult.
	 */
	int selectedIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		// Created before any background task is submitted, because both tasks post their results
		// through it.
		handler = new ResultHandler(this);

		sideSpacing = DisplayUtils.dpToPx(20);
		gapSpacing = DisplayUtils.dpToPx(13);
		topSpacing = 0;
		bottomSpacing = DisplayUtils.dpToPx(13);

		// The two insets are chosen so that every column takes the same total horizontal offset
		// and neighbouring cells are gapSpacing apart. At 1 px per dp, side 20 and gap 13 give a
		// left inset of (26-20)/3 = 2 and a center inset of 33/3 = 11. Each column then takes 22,
		// and the gap between cells is 2+11 = 13.
		leftColumnInset = (int) ((gapSpacing * 2 - sideSpacing) / 3f);
		centerColumnInset = (int) ((sideSpacing + gapSpacing) / 3f);

		goldReceiver = new GoldReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectUtil.balanceSucAction);
		// Registered on the application context, so onDestroy must unregister it from that same
		// context.
		getApplicationContext().registerReceiver(goldReceiver, filter);

		executor = Executors.newSingleThreadExecutor();
		
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		rlBack.setOnClickListener(this);
		ImageView backView = (ImageView) findViewById(R.id.iv_back);
		Drawable backDrawable = ImageUtils.createImageStateDrawable(0,
				0xffffff, R.drawable.share_back, R.drawable.share_back,
				android.R.attr.state_pressed);
		backView.setImageDrawable(backDrawable);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		TextView tvRecord = (TextView) findViewById(R.id.tv_record);
		final int color = ColorUtils.getProbeLineColor();
		final int focusColor = ColorUtils.withAlpha(color, 0.5f);
		ColorStateList colorRecord = ImageUtils.createColorStateList(color,
				focusColor, android.R.attr.state_pressed);
		tvRecord.setTextColor(colorRecord);
		tvRecord.setOnClickListener(this);

		goldCountView = (TextView) findViewById(R.id.tv_goldCount);
		// The balance shown at first comes from the locally stored account and shows 0 when no
		// account is stored.
		DatAccount account = ConnectUtil.getInstance().loadAccount();
		int gold = 0;
		if (account != null)
			gold = account.getGoldBean();
		goldCountView.setText(String.valueOf(gold));

		chargeList = (NestRecyclerView) findViewById(R.id.nrcv);
		// Three spans, matching SpacingDecoration, which only sets offsets for column remainders
		// 0, 1 and 2.
		GridManager gm = new GridManager(this, 3);
		chargeList.setLayoutManager(gm);
		chargeList.addItemDecoration(new SpacingDecoration());

		HashMap<String, String> weMediaParamMap = BaseService.parseParams("");
		// WeChat payment stays allowed unless the parsed params contain ALLOW_WECHAT_PAY with a
		// value other than "1".
		boolean allowWxPay = true;
		if (weMediaParamMap!=null) {
			if (weMediaParamMap.containsKey("ALLOW_WECHAT_PAY")) {
				allowWxPay = weMediaParamMap.get("ALLOW_WECHAT_PAY").equals("1");
			}
		}

		TextView tvChannel = (TextView) findViewById(R.id.tv_channel);
		TextView tvAlipay = (TextView) findViewById(R.id.tv_alipay);
		TextView tvWechat = (TextView) findViewById(R.id.tv_wechat);
		LinearLayout llAlipay = (LinearLayout) findViewById(R.id.ll_alipay);
		llAlipay.setOnClickListener(this);
		LinearLayout llWechat = (LinearLayout) findViewById(R.id.ll_wechat);
		llWechat.setOnClickListener(this);
		//微信充值可由服务端参数关闭
		llWechat.setVisibility(allowWxPay ? View.VISIBLE : View.GONE);
		alipayLayout = (RelativeLayout) findViewById(R.id.rl_select1);
		alipayIndicator = (View) findViewById(R.id.view_select1);
		wechatLayout = (RelativeLayout) findViewById(R.id.rl_select2);
		wechatIndicator = (View) findViewById(R.id.view_select2);
		// Applies the highlight for the default "alipay" channel before any click.
		updateChannelStyles();

		TextView tvVip = (TextView) findViewById(R.id.tv_vip);
		TextView tvPriority1 = (TextView) findViewById(R.id.tv_priority1);
		TextView tvPriority2 = (TextView) findViewById(R.id.tv_priority2);
		TextView tvPriority1Detail = (TextView) findViewById(R.id.tv_priority1detail);
		TextView tvPriority2Detail = (TextView) findViewById(R.id.tv_priority2detail);
		TextView tvService = (TextView) findViewById(R.id.tv_service);
		tvService.setText(getString(R.string.member_customer_service));
		ColorStateList colorService = ImageUtils.createColorStateList(0xff555555,
				ColorUtils.withAlpha(0xff555555, 0.5f), android.R.attr.state_pressed);
		tvService.setTextColor(colorService);
		tvService.setOnClickListener(this);
		
		Button button = (Button) findViewById(R.id.btn_pay);
		int color1 = ColorUtils.getProbeLineColor();
		int color2 = ColorUtils.withAlpha(color1, 0.5f);
		int radius = DisplayUtils.dpToPx(5f);
		float r = radius;
		Drawable d = ImageUtils.createRoundRectStateDrawable(color1, color2,
				new float[] { r, r, r, r, r, r, r, r },
				android.R.attr.state_pressed);
		VersionCompat.setViewBackground(button, d);
		button.setOnClickListener(this);

		// Loads the package list. The adapter is created only when the handler receives message 0,
		// so until then the pay button shows the selection hint.
		executor.execute(new ComboLoader());

		// Text sizes switch to smaller values on high-dpi screens. The calls without a unit use
		// sp, and the title and record sizes come from dimension resources in px.
		boolean highDpi = DisplayUtils.isHighDpi();
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, highDpi ? getResources()
				.getDimension(R.dimen.title_small) : getResources()
				.getDimension(R.dimen.title_large));
		tvRecord.setTextSize(TypedValue.COMPLEX_UNIT_PX, highDpi ? getResources()
				.getDimension(R.dimen.sub_title_small) : getResources()
				.getDimension(R.dimen.sub_title_large));
		goldCountView.setTextSize(highDpi ? 16 : 18);
		tvChannel.setTextSize(highDpi ? 14 : 16);
		tvAlipay.setTextSize(highDpi ? 12 : 14);
		tvWechat.setTextSize(highDpi ? 12 : 14);
		tvVip.setTextSize(highDpi ? 14 : 16);
		tvPriority1.setTextSize(highDpi ? 12 : 14);
		tvPriority2.setTextSize(highDpi ? 12 : 14);
		tvPriority1Detail.setTextSize(highDpi ? 10 : 12);
		tvPriority2Detail.setTextSize(highDpi ? 10 : 12);
		tvService.setTextSize(highDpi ? 12 : 14);
		button.setTextSize(highDpi ? 16 : 18);
	}

	/**
	 * Gives the selected channel a highlight-coloured stroked rectangle and a filled indicator
	 * circle, and gives the other channel a grey stroke. Any payChannel value other than "alipay"
	 * takes the second branch, which highlights the "wx" row.
	 */
	private void updateChannelStyles() {
		if (payChannel.equals("alipay")) {
			GradientDrawable d;
			int color = ColorUtils.getProbeLineColor();
			d = ImageUtils.createStrokedRectDrawable(color,
					DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(1f));
			VersionCompat.setViewBackground(alipayLayout, d);
			VersionCompat.setViewBackground(alipayIndicator,
					ImageUtils.createCircleDrawable(color));

			d = ImageUtils.createStrokedRectDrawable(0xffb3b3b3,
					DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(1f));
			VersionCompat.setViewBackground(wechatLayout, d);
			VersionCompat.setViewBackground(wechatIndicator,
					ImageUtils.createCircleDrawable(0xffffff));
		} else {
			GradientDrawable d = ImageUtils.createStrokedRectDrawable(0xffb3b3b3,
					DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(1f));
			VersionCompat.setViewBackground(alipayLayout, d);
			VersionCompat.setViewBackground(alipayIndicator,
					ImageUtils.createCircleDrawable(0xffffff));

			int color = ColorUtils.getProbeLineColor();
			d = ImageUtils.createStrokedRectDrawable(color,
					DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(1f));
			VersionCompat.setViewBackground(wechatLayout, d);
			VersionCompat.setViewBackground(wechatIndicator,
					ImageUtils.createCircleDrawable(color));
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
	}

	/**
	 * Channel clicks restyle only when the channel actually changes.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.tv_record:
			intent = new Intent(this, InOutActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			overridePendingTransition(R.anim.filter_bottom_in,
					R.anim.filter_bottom_out);
			break;
		case R.id.ll_alipay:
			if (!payChannel.equals("alipay")) {
				payChannel = "alipay";
				updateChannelStyles();
			}
			break;
		case R.id.ll_wechat:
			if (!payChannel.equals("wx")) {
				payChannel = "wx";
				updateChannelStyles();
			}
			break;
		case R.id.btn_pay:
			// Blocks payment until the package list has loaded and selectedIndex points into it.
			// An empty list fails too, since its size 0 is not greater than index 0.
			if (adapter == null || adapter.getCombos() == null
					|| adapter.getCombos().size() <= selectedIndex) {
				ToastUtils.showWarning(getString(R.string.member_select_hint));
				return;
			}
			// 生成订单
			executor.execute(new OrderCreator());
			break;
		case R.id.tv_service:
			//客服QQ
			final String qqPackageName = "com.tencent.mobileqq";
			// The support number is copied to the clipboard only when the launch succeeded.
			boolean success = AppUtil.launchAppIfInstalled(this, qqPackageName, "qq");
			if (success) {
				//复制客服QQ号到剪贴板
				VersionCompat.copyToClipboard(getString(R.string.member_customer_service_qq));
				ToastUtils.showWarning(getString(R.string.member_qq_copied));
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:// ping++支付
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg");
				String extraMsg = data.getExtras().getString("extra_msg");
				if (result.equals("success")) {
					DatAccount account = ConnectUtil.getInstance().loadAccount();
					if (account != null) {
						// The credited package is the one at selectedIndex when the result
						// arrives. For example, a stored balance of 100 plus a package of 60 gold
						// priced 6 saves 160 gold and adds 6 to the total paid.
						DatCombo combo = adapter.getCombos().get(selectedIndex);
						int gold = account.getGoldBean();
						gold = gold + combo.getChargeGoldAmount();
						int total = account.getTotalPays();
						total = total + combo.getPayAmount();
						account.setGoldBean(gold);
						account.setTotalPays(total);
						ConnectUtil.getInstance().saveAccount(account);
					}
					// Sent through the application, so GoldReceiver and any other receiver of this
					// action refresh from the account just saved.
					Intent broadcastIntent = new Intent(
							ConnectUtil.balanceSucAction);
					MyApplication.getInstance().sendBroadcast(broadcastIntent);
					ToastUtils
							.showWarning(getString(R.string.member_charge_suc));
					onBackPressed();
				} else {
					String hint = getString(R.string.warning_hint);
					// The failure reason is "cancel" first, then the "wx_app_not_installed" error,
					// and otherwise a generic internal failure text.
					String obj = result.equals("cancel") ? getString(R.string.member_user_cancel)
							: (errorMsg.equals("wx_app_not_installed") ? getString(R.string.member_wx_not_install)
									: getString(R.string.member_inner_fail));
					String content = getString(R.string.member_charge_fail, obj);
					String ok = getString(R.string.warning_ok);
					String cancel = getString(R.string.warning_cancel);
					WarningDialog dialog = new WarningDialog(this, hint, content,
							ok, cancel, true, false, true,
							260, ColorUtils.getProbeLineColor(), true, true);
					dialog.show();
					// The raw result, error and extra texts are handed to AccountDataThread as one
					// string.
					String error = "result:" + result + ",errorMsg:" + errorMsg + ",extraMsg:" + extraMsg;
					AccountDataThread errorTask = new AccountDataThread(this, error);
					errorTask.start();
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (goldReceiver != null) {
			getApplicationContext().unregisterReceiver(goldReceiver);
			goldReceiver = null;
		}
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/** 获取套餐数据的线程 */
	private class ComboLoader extends Thread {

		/**
		 * An empty response maps to code 1 with the network error text. Code "0" maps to 0 with
		 * the package list, and any other code maps to 1 with the server message. Malformed JSON
		 * maps to 1 with the parse error.
		 */
		public void run() {
			String result = ConnectUtil.getInstance().getSellPackagesGold();
			Message message = handler.obtainMessage();
			try {
				if (TextUtils.isEmpty(result)) {
					// 网络连接不可用,或者网络请求错误
					message.what = 1;
					message.obj = getString(R.string.if_net_error);
				} else {
					JSONObject jsonObject = new JSONObject(result);
					String resultCode = JsonUtils.getStringOrEmpty(jsonObject,
							"code");
					if (resultCode.equals("0")) {
						ArrayList<DatCombo> combos = new ArrayList<DatCombo>();
						JSONArray jsonArray = jsonObject.optJSONArray("data");
						// A missing "data" array still sends code 0 with an empty list. Entries
						// that are not JSON objects are skipped.
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.optJSONObject(i);
								if (object != null) {
									combos.add(new DatCombo(object.toString()));
								}
							}
						}
						message.what = 0;
						message.obj = combos;
					} else {
						// 服务器返回错误码
						String message_txt = JsonUtils.getStringOrEmpty(jsonObject,
								"msg");
						message.what = 1;
						message.obj = ConnectUtil.getErrorMessage(resultCode,
								message_txt);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				message.what = 1;
				message.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
			}
			handler.sendMessage(message);
		}
	}

	/** 生成订单的线程 */
	private class OrderCreator extends Thread {

		private long packageId;

		/**
		 * The package id is read on the UI thread when the pay button is clicked, so a selection
		 * change while the request runs does not alter the order.
		 */
		public OrderCreator() {
			packageId = adapter.getCombos().get(selectedIndex).getPackageId();
		}

		/**
		 * Uses the same pattern as ComboLoader but with codes 3 (success) and 4 (error). A success
		 * response without a "data" object is treated as an error.
		 */
		public void run() {
			String result = ConnectUtil.getInstance().payRequire(packageId,
					payChannel);
			Message message = handler.obtainMessage();
			try {
				if (TextUtils.isEmpty(result)) {
					// 网络连接不可用,或者网络请求错误
					message.what = 4;
					message.obj = getString(R.string.if_net_error);
				} else {
					JSONObject jsonObject = new JSONObject(result);
					String resultCode = JsonUtils.getStringOrEmpty(jsonObject,
							"code");
					if (resultCode.equals("0")) {
						JSONObject obj = jsonObject.optJSONObject("data");
						if (obj != null) {
							orderId = JsonUtils.getStringOrEmpty(obj, "id");
							message.what = 3;
							// The whole "data" object is passed on as a string and becomes the
							// charge extra for the payment activity.
							message.obj = obj.toString();
						} else {
							message.what = 4;
							message.obj = getString(R.string.if_no_data);
						}
					} else {
						// 服务器返回错误码
						String message_txt = JsonUtils.getStringOrEmpty(jsonObject,
								"msg");
						message.what = 4;
						message.obj = ConnectUtil.getErrorMessage(resultCode,
								message_txt);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				message.what = 4;
				message.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
			}
			handler.sendMessage(message);
		}
	}

	private class GoldReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			String action = intent.getAction();
			// Ignores intents without the balance action, then reloads the stored account rather
			// than reading the intent.
			if (action == null || !action.equals(ConnectUtil.balanceSucAction))
				return;
			DatAccount account = ConnectUtil.getInstance().loadAccount();
			if (account != null) {
				int gold = account.getGoldBean();
				// The balance is formatted through a string resource here, while onCreate shows
				// the bare number.
				goldCountView.setText(getString(R.string.account_coin_count, gold));
			}
		}
	}

	/**
	 * Static, holding the activity only through a weak reference, so queued messages do not keep a
	 * finished activity alive. Messages that arrive after the activity is collected are dropped.
	 */
	private static class ResultHandler extends Handler {

		private WeakReference<AccountActivity> activityRef;

		private ResultHandler(AccountActivity activity) {
			activityRef = new WeakReference<AccountActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AccountActivity activity = activityRef.get();
			if (activity == null)
				return;
			switch (msg.what) {
			case 0:// 套餐列表
				ArrayList<DatCombo> combos = (ArrayList<DatCombo>) msg.obj;
				// The first package list creates and attaches the adapter, and later lists replace
				// its data and rebind all items.
				if (activity.adapter == null) {
					activity.adapter = activity.new ChargeAdapter(combos);
					activity.chargeList.setAdapter(activity.adapter);
				} else {
					activity.adapter.setCombos(combos);
					activity.adapter.notifyDataSetChanged();
				}
				break;
			case 1:
			case 4:
				String message = (String) msg.obj;
				ToastUtils.showWarning(message);
				break;
			case 3:// ping++支付
				String charge = (String) msg.obj;
				Intent intent = new Intent();
				// The payment screen is addressed by class name inside this app's own package, and
				// the order JSON is passed under the charge extra key.
				final String packageName = activity.getPackageName();
				intent.setComponent(new ComponentName(packageName,
						packageName + ".wxapi.WXPayEntryActivity"));
				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",
						charge);
				activity.startActivityForResult(intent, 0);
				break;
			}
		}
	}

	/**
	 * Holds the list reference it is given, with no copy. It reads selectedIndex from the activity
	 * to mark the selected cell.
	 */
	class ChargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private List<DatCombo> combos;
		final AccountActivity activity = AccountActivity.this;

		private ChargeAdapter(List<DatCombo> combos) {
			this.combos = combos;
		}

		/**
		 * Rebinds every item so the selected state is redrawn.
		 */
		void refreshSelection() {
			notifyDataSetChanged();
		}

		public List<DatCombo> getCombos() {
			return combos;
		}

		public void setCombos(List<DatCombo> combos) {
			this.combos = combos;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			AmountHolder aHolder = (AmountHolder) holder;
			DatCombo combo = combos.get(position);
			// Type 3 shows days, 2 shows months and 1 shows gold. Any other type leaves an empty
			// label and an amount of 0.
			int type = combo.getChargeType();
			String label = "";
			int amount = 0;
			if (type == 3) {
				label = getString(R.string.member_unit_day);
				amount = combo.getChargeDayAmount();
			} else if (type == 2) {
				label = getString(R.string.member_unit_month);
				amount = combo.getChargeMonthAmount();
			} else if (type == 1) {
				label = getString(R.string.member_unit_gold);
				amount = combo.getChargeGoldAmount();
			}
			int price = combo.getPayAmount();
			// For example, 60 gold at price 6 gives the first line "60" plus the gold label and
			// the second line "￥6". The first span covers up to the newline, and the second covers
			// from the newline to the end.
			final String text = String.format(Locale.ENGLISH, "%d%s\n￥%d",
					amount, label, price);
			boolean highDpi = DisplayUtils.isHighDpi();
			AbsoluteSizeSpan absoluteSizeSpan1 = new AbsoluteSizeSpan(
					DisplayUtils.dpToPx(highDpi ? 14 : 16));
			AbsoluteSizeSpan absoluteSizeSpan2 = new AbsoluteSizeSpan(
					DisplayUtils.dpToPx(highDpi ? 13 : 15));

			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			builder.setSpan(absoluteSizeSpan1, 0, text.indexOf("\n"),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(absoluteSizeSpan2, text.indexOf("\n"), text.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			aHolder.chargeText.setText(builder);
			// The selected state switches both the border drawable and the text colour set in
			// onCreateViewHolder.
			aHolder.chargeText.setSelected(position == selectedIndex);
			aHolder.chargeText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the position captured at bind time and rebinds all items, so the old
					// selection clears.
					selectedIndex = position;
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			// Inflated without a parent, so the layout params from the item root are not applied.
			View view = View.inflate(AccountActivity.this,
					R.layout.recycler_charge_amount, null);
			AmountHolder holder = new AmountHolder(view);
			int color = ColorUtils.getProbeLineColor();
			// The border and text colours use state_selected: grey when unselected and the
			// highlight colour when selected.
			StateListDrawable stateListDrawable = ImageUtils
					.createStrokedRoundStateDrawable(0xffa9a9a9, color,
							DisplayUtils.dpToPx(5), 1, android.R.attr.state_selected);
			VersionCompat.setViewBackground(holder.chargeText, stateListDrawable);
			ColorStateList stateList = ImageUtils.createColorStateList(0xff747474,
					color, android.R.attr.state_selected);
			holder.chargeText.setTextColor(stateList);
			return holder;
		}

		@Override
		public int getItemCount() {
			return combos.size();
		}

		private class AmountHolder extends RecyclerView.ViewHolder {

			private TextView chargeText;

			public AmountHolder(View itemView) {
				super(itemView);
				chargeText = (TextView) itemView.findViewById(R.id.tv_charge);
			}
		}
	}

	public class SpacingDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
				RecyclerView.State state) {
			// A view not yet bound to an adapter position yields -1. In Java, -1 % 3 is -1, which
			// matches no branch and leaves outRect unchanged.
			int pos = parent.getChildAdapterPosition(view);
			RecyclerView.LayoutManager lm = parent.getLayoutManager();
			if (lm instanceof GridManager) {
				int spanCount = ((GridManager) lm).getSpanCount();
				if (pos % spanCount == 0) {
					outRect.set(sideSpacing, topSpacing, leftColumnInset,
							bottomSpacing);
				} else if (pos % spanCount == 1) {
					outRect.set(centerColumnInset, topSpacing, centerColumnInset,
							bottomSpacing);
				} else if (pos % spanCount == 2) {
					outRect.set(leftColumnInset, topSpacing, sideSpacing,
							bottomSpacing);
				}
			}
		}
	}
	
	public class GridManager extends GridLayoutManager {
		
		public GridManager(Context context, int spanCount) {
			super(context, spanCount);
			// 1 is the vertical orientation constant, so rows stack downward with three cells
			// each.
			setOrientation(1);
		}

	}
}
