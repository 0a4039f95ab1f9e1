/*
 * Membership purchase screen: onCreate builds the views, then a single-thread executor fetches the
 * package list, and PayHandler delivers each worker result back on the main thread, where the
 * packages fill a three-column grid. Tapping the pay button queues PayOrderThread, whose charge
 * data makes the handler start the payment activity with request code 0. onActivityResult then
 * extends the stored VIP expiry, saves the account and broadcasts the balance-success action.
 * PayResultReceiver listens for that action and redraws the VIP badge. selectedIndex, payType,
 * orderId and chargeAdapter are the state these paths share.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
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
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.NestRecyclerView;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.WarningDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends BaseActivity implements View.OnClickListener{
    private TextView vipHintText;
    private NestRecyclerView comboRecycler;
    private ChargeAmountAdapter chargeAdapter;

    /**
     * Index of the package to buy. It starts at 1, so the middle cell is highlighted first and
     * paying needs at least two packages; the adapter compares each row against it when binding.
     */
    int selectedIndex = 1;
    /**
     * Either "alipay" or "wx". refreshPayTypeViews highlights Alipay only for "alipay" and WeChat
     * for anything else, and PayOrderThread sends the value as the pay channel.
     */
    private String payType = "alipay";
    /**
     * Written by PayOrderThread on the executor thread, and only when the server returns order
     * data.
     */
    protected String orderId = "";

    private int edgeSpacing; // 两边宽度
    private int gapSpacing; // 三列间距
    private int paddingTop; // 垂直上边距
    private int paddingBottom; // 垂直下边距
    private int innerEdgeSpacing; //三列中两边的间距
    private int innerMiddleSpacing; //三列中中间列两边的间距

    // 接收支付返回结果的广播
    private PayResultReceiver payResultReceiver;
    private ImageView vipIcon;
    private PayHandler uiHandler;
    /**
     * Single thread, so package loading and order requests run one at a time in the order they
     * were queued.
     */
    private ExecutorService executor;
    private RelativeLayout alipayBox;
    private View alipaySelectedMark;
    private RelativeLayout wechatBox;
    private View wechatSelectedMark;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        // Created on the main thread, and Handler's no-argument constructor binds to the current
        // looper, so every worker result is handled on the main thread.
        uiHandler = new PayHandler(this);
        edgeSpacing = DisplayUtils.dpToPx(20);
        gapSpacing = DisplayUtils.dpToPx(13);
        paddingTop = 0;
        paddingBottom = DisplayUtils.dpToPx(13);
        // The two inner values give every column the same total inset and keep each gap equal to
        // gapSpacing. With edgeSpacing 60 px and gapSpacing 39 px, innerEdgeSpacing is (78 - 60) /
        // 3 = 6 and innerMiddleSpacing is (60 + 39) / 3 = 33. Each column then gives up 66 px, and
        // each gap is 6 + 33 = 39 px; the int casts can drop a pixel of rounding.
        innerEdgeSpacing = (int) ((2 * gapSpacing - edgeSpacing) / 3f);
        innerMiddleSpacing = (int) ((edgeSpacing + gapSpacing) / 3f);

        payResultReceiver = new PayResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectUtil.balanceSucAction);
        // Registered on the application context, so it has to be unregistered on that same
        // context, which onDestroy does.
        getApplicationContext().registerReceiver(payResultReceiver, intentFilter);

        executor = Executors.newSingleThreadExecutor();

        RelativeLayout backlayout = (RelativeLayout) findViewById(R.id.rl_back);
        backlayout.setOnClickListener(this);
        ImageView backBtn = (ImageView) findViewById(R.id.iv_back);
        backBtn.setImageDrawable(ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0x00FFFFFF, R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed));
        TextView styleTitle = ((TextView) findViewById(R.id.tv_title));
        // 左侧VIP标志
        vipIcon = (ImageView) findViewById(R.id.iv_vip);
        // 左侧VIP提示
        vipHintText = (TextView) findViewById(R.id.tv_viphint);
        // Only needs vipIcon and vipHintText, so it can run as soon as those two are assigned.
        refreshVipState();

        // 充值金额选择
        TextView chargeAmountHint = (TextView) findViewById(R.id.tv_charge);
        comboRecycler = (NestRecyclerView) findViewById(R.id.nrcv);
        comboRecycler.setLayoutManager(new ComboGridLayoutManager(this, 3));
        // The decoration reads the spacing fields computed above, so those must be set before the
        // first layout.
        comboRecycler.addItemDecoration(new SpaceItemDecoration());
        HashMap<String, String> params = BaseService.parseParams("");
        boolean allowWx = true;
        // WeChat pay stays visible unless the parsed parameters contain ALLOW_WECHAT_PAY with a
        // value other than "1"; a null map or a missing key keeps it shown.
        if (params != null && params.containsKey("ALLOW_WECHAT_PAY")) {
            allowWx = params.get("ALLOW_WECHAT_PAY").equals("1");
        }
        // “支付渠道”文字提示
        TextView payHint = (TextView) findViewById(R.id.tv_channel);
        // 支付宝文字提示
        TextView alipayText = (TextView) findViewById(R.id.tv_alipay);
        // 微信支付文字提示
        TextView wxText = (TextView) findViewById(R.id.tv_wechat);
        LinearLayout alipayLayout = (LinearLayout) findViewById(R.id.ll_alipay);
        alipayLayout.setOnClickListener(this);
        LinearLayout wxLayout = (LinearLayout) findViewById(R.id.ll_wechat);
        wxLayout.setOnClickListener(this);
        if (allowWx) {
            wxLayout.setVisibility(View.VISIBLE);
        }else {
            // 不显示微信支付
            wxLayout.setVisibility(View.GONE);
        }
        // 支付宝选择项
        alipayBox = (RelativeLayout) findViewById(R.id.rl_select1);
        alipaySelectedMark = findViewById(R.id.view_select1);
        wechatBox = (RelativeLayout) findViewById(R.id.rl_select2);
        wechatSelectedMark = findViewById(R.id.view_select2);
        // Draws the initial channel markers from the default payType "alipay".
        refreshPayTypeViews();
        // VIP特权文字提示
        TextView vipAreaHint = (TextView) findViewById(R.id.tv_vip);
        // VIP特权第一项
        TextView vipItem1 = (TextView) findViewById(R.id.tv_priority1);
        // VIP特权第二项
        TextView vipItem2 = (TextView) findViewById(R.id.tv_priority2);
        // VIP特权第三项
        TextView vipItem3 = (TextView) findViewById(R.id.tv_priority3);
        TextView vipItem1detail = (TextView) findViewById(R.id.tv_priority1detail);
        TextView vipItem2detail = (TextView) findViewById(R.id.tv_priority2detail);
        TextView vipItem3detail = (TextView) findViewById(R.id.tv_priority3detail);
        // 客服QQ
        TextView serviceAreaHint = (TextView) findViewById(R.id.tv_service);
        serviceAreaHint.setText(getString(R.string.member_customer_service));
        // Normal grey text, with the same grey at half alpha while pressed.
        serviceAreaHint.setTextColor(ImageUtils.createColorStateList(0xFF555555, ColorUtils.withAlpha(0xFF555555, 0.5f),
                android.R.attr.state_pressed));
        serviceAreaHint.setOnClickListener(this);
        // 充值按钮
        Button payBtn = (Button) findViewById(R.id.btn_pay);
        int color = ColorUtils.getProbeLineColor();
        int pressedColor = ColorUtils.withAlpha(color, 0.5f);
        int radius = DisplayUtils.dpToPx(5.0f);
        // Eight values because the rounded-rect drawable takes an x and a y radius for each of the
        // four corners; the pressed state uses the accent color at half alpha.
        VersionCompat.setViewBackground(payBtn, ImageUtils.createRoundRectStateDrawable(color, pressedColor, new float[]{radius, radius, radius, radius,
                        radius, radius, radius, radius},
                android.R.attr.state_pressed));
        payBtn.setOnClickListener(this);

        // Loading starts only after comboRecycler, which the handler touches, exists; the result
        // arrives later as PayHandler message 0 or 1.
        executor.execute(new ComboListThread());

        boolean isHighDpi = DisplayUtils.isHighDpi();
        // The title takes a pixel size from resources, while the other calls below pass bare
        // floats, which TextView treats as sp; high-density screens get sizes two steps smaller.
        float titleTextSize = isHighDpi ? getResources().getDimension(R.dimen.title_small) : getResources().getDimension(R.dimen.title_large);
        styleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        vipHintText.setTextSize(isHighDpi? 11.5f: 13.5f);
        chargeAmountHint.setTextSize(isHighDpi? 13.5f: 15.5f);
        payHint.setTextSize(isHighDpi? 13.5f: 15.5f);
        alipayText.setTextSize(isHighDpi? 12: 14);
        wxText.setTextSize(isHighDpi? 12: 14);
        vipAreaHint.setTextSize(isHighDpi? 13.5f: 15.5f);
        vipItem1.setTextSize(isHighDpi? 12.0f: 14.0f);
        vipItem2.setTextSize(isHighDpi? 12.0f: 14.0f);
        vipItem3.setTextSize(isHighDpi? 12.0f: 14.0f);
        vipItem1detail.setTextSize(isHighDpi? 10.0f: 12.0f);
        vipItem2detail.setTextSize(isHighDpi? 10.0f: 12.0f);
        vipItem3detail.setTextSize(isHighDpi? 10.0f: 12.0f);
        serviceAreaHint.setTextSize(isHighDpi? 12: 14);
        payBtn.setTextSize(isHighDpi? 16: 18);

    }

    /**
     * 刷新VIP会员标志和提示
     */
    private void refreshVipState() {
        // 会员信息
        DatAccount account = ConnectUtil.getInstance().loadAccount();
        // The badge shows VIP only when an account exists and its flag equals 1; a missing account
        // or any other flag falls through to the non-VIP icon and text below.
        boolean isVip = false;
        if (account != null) {
            isVip = account.getIsVip() == 1 ? true : false;
            String expireTime = DateUtils.formatDate(account.getVipExpireTime(), "yyyy-MM-dd");

            if(isVip){
                vipIcon.setImageResource(R.drawable.member_isvip);
                vipHintText.setText(getString(R.string.member_expire, expireTime));
            }
        }

        if (!isVip) {
            vipIcon.setImageResource(R.drawable.member_notvip);
            vipHintText.setText(R.string.member_not_vip);
        }

    }

    /**
     * 刷新选择支付方式的样式
     */
    private void refreshPayTypeViews() {
        // The chosen channel gets an accent-colored ring and a filled dot, and the other gets a
        // grey ring and a fully transparent dot, so only one option shows as chosen.
        if (payType.equals("alipay")){
            int color = ColorUtils.getProbeLineColor();
            GradientDrawable shape = ImageUtils.createCircleStrokeDrawable(color, DisplayUtils.dpToPx(1));
            VersionCompat.setViewBackground(alipayBox, shape);
            GradientDrawable circle = ImageUtils.createCircleDrawable(color);
            VersionCompat.setViewBackground(alipaySelectedMark, circle);

            GradientDrawable whiteShape = ImageUtils.createCircleStrokeDrawable(0xFFB3B3B3, DisplayUtils.dpToPx(1));
            VersionCompat.setViewBackground(wechatBox, whiteShape);
            GradientDrawable whiteCircle = ImageUtils.createCircleDrawable(0x00FFFFFF);
            VersionCompat.setViewBackground(wechatSelectedMark, whiteCircle);
        }else{
            GradientDrawable whiteShape = ImageUtils.createCircleStrokeDrawable(0xFFB3B3B3, DisplayUtils.dpToPx(1));
            VersionCompat.setViewBackground(alipayBox, whiteShape);
            GradientDrawable whiteCircle = ImageUtils.createCircleDrawable(0x00FFFFFF);
            VersionCompat.setViewBackground(alipaySelectedMark, whiteCircle);

            int color = ColorUtils.getProbeLineColor();
            GradientDrawable shape = ImageUtils.createCircleStrokeDrawable(color, DisplayUtils.dpToPx(1));
            VersionCompat.setViewBackground(wechatBox, shape);
            GradientDrawable circle = ImageUtils.createCircleDrawable(color);
            VersionCompat.setViewBackground(wechatSelectedMark, circle);
        }

    }


    @Override
    public void onBackPressed(){
        // overridePendingTransition only takes effect when called right after finish, so this
        // order matters; the back row and the system back key both use this slide-out.
        finish();
        overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }

    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.ll_alipay:{
                // Redraws only when the channel actually changes, so repeated taps do nothing.
                if (!payType.equals("alipay")) {
                    payType = "alipay";
                    refreshPayTypeViews();
                }
                break;
            }
            case R.id.ll_wechat:{
                if (!payType.equals("wx")) {
                    payType = "wx";
                    refreshPayTypeViews();
                }
                break;
            }
            case R.id.btn_pay:
                // Paying requires the adapter to exist and to hold an item at selectedIndex. With
                // the default index 1, a list of zero or one package shows the select hint
                // instead.
                if (chargeAdapter == null || chargeAdapter.getCombos() == null ||
                        chargeAdapter.getCombos().size() <= selectedIndex) {
                    ToastUtils.showWarning(getString(R.string.member_select_hint));
                } else {
                    // PayOrderThread's constructor reads the package id here on the main thread,
                    // so the order uses the package selected at tap time even if the selection
                    // changes before the request runs.
                    executor.execute(new PayOrderThread());
                }

                break;
            case R.id.tv_service:
                // The QQ number is copied and the toast shown only when the QQ app could be
                // launched; otherwise nothing else happens.
                boolean qqAvailable = AppUtil.launchAppIfInstalled(this, "com.tencent.mobileqq", "qq");
                if (qqAvailable) {
                    VersionCompat.copyToClipboard(getString(R.string.member_customer_service_qq));
                    ToastUtils.showWarning(getString(R.string.member_qq_copied));
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the onCreate registration. Leaving it in place would keep this activity reachable
        // from the application context after it is gone.
        if (payResultReceiver != null){
            getApplicationContext().unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
        if (executor != null){
            // shutdown lets an already queued request finish; its message is then dropped by
            // PayHandler because the activity is finishing or already collected.
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // Request code 0 matches the startActivityForResult call in PayHandler message 3.
            case 0: {
                /**
                 * 处理支付结果
                 */
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 其它信息
                /** 支付成功, 获取提供的数据 */
                if (result.equals("success")) {
                    // 本地充值VIP会员期限
                    DatAccount account = ConnectUtil.getInstance().loadAccount();
                    if (account != null) {
                        long expireTime = account.getVipExpireTime();
                        long now = System.currentTimeMillis();
                        // The extension starts from the later of the stored expiry and now, so a
                        // lapsed membership is renewed from today and an active one is lengthened.
                        expireTime = expireTime > now ? expireTime : now;
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date(expireTime));
                        // The purchased package is looked up by selectedIndex at the moment the
                        // result comes back.
                        DatCombo combo = chargeAdapter.getCombos().get(selectedIndex);
                        int originPayAmount = account.getTotalPays();
                        int payAmount = combo.getPayAmount();
                        int nday = combo.getChargeDayAmount();
                        int nmonth = combo.getChargeMonthAmount();
                        // Days are added before months. For example, an expiry of Jan 30 with 2
                        // days and 1 month gives Feb 1 and then Mar 1; adding the month first
                        // would clamp to Feb 28 in a non-leap year and end on Mar 2.
                        calendar.add(Calendar.DAY_OF_MONTH, nday);
                        calendar.add(Calendar.MONTH, nmonth);
                        account.setIsVip(1);
                        account.setVipExpireTime(calendar.getTimeInMillis());
                        // The total paid grows by the package price, and the updated account is
                        // stored through saveAccount.
                        account.setTotalPays(originPayAmount + payAmount);
                        ConnectUtil.getInstance().saveAccount(account);
                    }

                    // This broadcast reaches this activity's own PayResultReceiver, which
                    // refreshes the VIP views, as well as any other receiver registered for the
                    // action; the screen then closes.
                    Intent balanceSuc = new Intent(ConnectUtil.balanceSucAction);
                    MyApplication.getAppContext().sendBroadcast(balanceSuc);
                    // 使用Toast显示成功信息并返回
                    ToastUtils.showWarning(getString(R.string.member_charge_suc));
                    onBackPressed();
                }
                /**
                 * 支付失败
                 */
                else {
                    final String title = getString(R.string.warning_hint);
                    // A "cancel" result gives the user-cancel text. Otherwise an errorMsg of
                    // "wx_app_not_installed" gives the WeChat-missing text, and anything else
                    // gives the generic failure text.
                    String subTitle = result.equals("cancel") ?
                            getString(R.string.member_user_cancel) :
                            errorMsg.equals("wx_app_not_installed") ?
                                    getString(R.string.member_wx_not_install) :
                                    getString(R.string.member_inner_fail);
                    final String info = getString(R.string.member_charge_fail, subTitle);
                    final String btn1Content = getString(R.string.warning_ok);
                    final String btn2Content = getString(R.string.warning_cancel);
                    WarningDialog warningDialog = new WarningDialog(this,
                            title,
                            info,
                            btn1Content,
                            btn2Content,
                            true,
                            false,
                            true,
                            260,
                            ColorUtils.getProbeLineColor(),
                            true,
                            true);
                    warningDialog.show();
                    // The raw result, error and extra messages are joined into one string and
                    // handed to MemberLoadThread, which is started on its own thread.
                    String value = "result:"+result+","+"errorMsg:"+errorMsg+","+"extraMsg:"+extraMsg;
                    MemberLoadThread load = new MemberLoadThread(MemberActivity.this, value);
                    load.start();
                }
                break;
            }
            default:
                break;
        }
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column is the adapter position modulo the span count; with 3 spans, position 4
            // is column 1 and gets innerMiddleSpacing on both sides.
            int position = parent.getChildAdapterPosition(view);
            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            // Applies only under ComboGridLayoutManager; any other layout manager, or a column
            // above 2, leaves outRect unchanged.
            if (lm instanceof ComboGridLayoutManager) {
                int spanCount = ((ComboGridLayoutManager)lm).getSpanCount();
                int column = position % spanCount;
                if (column == 0) { // 最左侧
                    outRect.set(edgeSpacing, paddingTop, innerEdgeSpacing, paddingBottom);
                }
                else if (column == 1) { // 中间
                    outRect.set(innerMiddleSpacing, paddingTop, innerMiddleSpacing, paddingBottom);
                }
                else if (column == 2) { // 最右侧
                    outRect.set(innerEdgeSpacing, paddingTop, edgeSpacing, paddingBottom);
                }
            }
        }
    }

    public class ComboGridLayoutManager extends GridLayoutManager {


        public ComboGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
            // 1 is the vertical orientation constant, so the grid scrolls down with three cells
            // per row.
            setOrientation(1);
        }
    }

    /**
     * Static, with a weak reference, so queued messages don't keep a destroyed activity alive. The
     * what codes are 0 for the package list, 1 for load error text, 2 for order error text and 3
     * for the charge JSON that launches payment.
     */
    private static class PayHandler extends Handler {
        private WeakReference<MemberActivity> activityRef;

        private PayHandler(MemberActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MemberActivity activity = activityRef.get();
            // Results that arrive after the activity was collected, or while it is finishing, are
            // dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    // 获取并显示商品套餐
                    ArrayList<DatCombo> combos = (ArrayList<DatCombo>) msg.obj;
                    // The first list creates and attaches the adapter; later lists replace its
                    // data and rebind every row.
                    if (activity.chargeAdapter == null) {
                        activity.chargeAdapter = activity.new ChargeAmountAdapter(combos);
                        activity.comboRecycler.setAdapter(activity.chargeAdapter);
                    } else {
                        activity.chargeAdapter.setCombos(combos);
                        activity.chargeAdapter.notifyDataSetChanged();
                    }

                    break;
                }
                // Load and order failures both carry a ready-to-show string and only produce a
                // warning toast.
                case 1:
                case 2:{
                    String info = (String) msg.obj;
                    ToastUtils.showWarning(info);
                    break;
                }
                case 3: {
                    // 唤起充值控件
                    String data = (String) msg.obj;
                    Intent intent = new Intent();
                    String packageName = activity.getPackageName();
                    // The payment screen is addressed by an explicit component in this app's own
                    // package with the ".wxapi.WXPayEntryActivity" suffix, and the charge JSON
                    // goes in the extra key it reads. Its result returns to onActivityResult under
                    // code 0.
                    ComponentName componentName = new ComponentName(packageName, packageName+".wxapi.WXPayEntryActivity");

                    intent.setComponent(componentName);
                    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
                    activity.startActivityForResult(intent, 0);

                    break;
                }
                default:
                    //invalid message
                    break;
            }
        }
    }

    /**
     * Extends Thread but is passed to executor.execute, so its run() executes on the executor's
     * single thread instead of a new one.
     */
    private class ComboListThread extends Thread{
        @Override
        public void run(){
            // 拉取商品套餐列表
            String respond = ConnectUtil.getInstance().getSellPackages();
            Message message = uiHandler.obtainMessage();
            try {
                // An empty response sends what 1 with the network error. Code "0" with a data
                // array sends what 0 with the parsed list, and without the array sends what 1 with
                // no-data. Any other code sends what 1 with the server message, and a parse
                // failure sends what 1 with the exception text. Each path sends exactly one
                // message.
                if (TextUtils.isEmpty(respond)){
                    message.what = 1;
                    message.obj = getString(R.string.if_net_error);
                } else {
                    JSONObject root = new JSONObject(respond);
                    String errorCode = JsonUtils.getStringOrEmpty(root, "code");
                    if (errorCode.equals("0")){
                        ArrayList<DatCombo> combos = new ArrayList<>();
                        JSONArray array = root.optJSONArray("data");
                        if (array != null) {
                            // Entries that are not JSON objects are skipped, so the list can be
                            // shorter than the array; an empty array still yields message 0 with
                            // an empty list.
                            for(int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                if (obj != null) {
                                    combos.add(new DatCombo(obj.toString()));
                                }
                            }
                            message.what = 0;
                            message.obj = combos;
                        } else {
                            message.what = 1;
                            message.obj = getString(R.string.if_no_data);
                        }
                    } else {
                        String msg = JsonUtils.getStringOrEmpty(root, "msg");
                        message.what = 1;
                        message.obj =  ConnectUtil.getErrorMessage(errorCode, msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                message.what = 1;
                message.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
            }
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Holds the list by reference. getCombos is used by the pay button check, PayOrderThread and
     * onActivityResult, each indexed with selectedIndex.
     */
    class ChargeAmountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<DatCombo> combos;
        final MemberActivity activity = MemberActivity.this;

        private ChargeAmountAdapter(List<DatCombo> combos) {
            this.combos = combos;
        }

        /**
         * Rebinding every row recomputes each cell's selected state from selectedIndex, so the
         * index has to change before this is called.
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
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
            AmountViewHolder amountViewHolder = (AmountViewHolder) holder;
            DatCombo combo = combos.get(i);
            // Type 3 shows days, 2 shows months and 1 shows gold; any other type shows 0 with an
            // empty unit.
            int type = combo.getChargeType();
            int amountNum = 0;
            String amountUnit = "";
            // 计时
            if (type == 3) {
                amountUnit = getString(R.string.member_unit_day);
                amountNum = combo.getChargeDayAmount();
            } else if (type == 2) {
                // 包月
                amountUnit = getString(R.string.member_unit_month);
                amountNum = combo.getChargeMonthAmount();
            }else if(type ==1){
                amountUnit = getString(R.string.member_unit_gold);
                amountNum = combo.getChargeGoldAmount();
            }
            int amount = combo.getPayAmount();
            // For example, amountNum 30 and price 25 give "30", the unit text, a newline and "￥
            // 25". The format always contains one newline, which splits the text into the larger
            // first span and the smaller second span.
            String content = String.format(Locale.ENGLISH, "%d%s\n￥ %d", amountNum, amountUnit, amount);
            boolean isHighDpi = DisplayUtils.isHighDpi();
            int firstTextSize = isHighDpi ? 14 : 16;
            int secondTextSize = isHighDpi ? 13 : 15;
            AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(DisplayUtils.dpToPx(firstTextSize));
            AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(DisplayUtils.dpToPx(secondTextSize));
            SpannableStringBuilder spanner = new SpannableStringBuilder(content);
            spanner.setSpan(span1, 0, content.indexOf("\n"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanner.setSpan(span2, content.indexOf("\n"), content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            amountViewHolder.amountText.setText(spanner);
            // The selected state drives the state_selected background and text colors set up in
            // onCreateViewHolder.
            boolean selected = (i == MemberActivity.this.selectedIndex);
            amountViewHolder.amountText.setSelected(selected);

            // Each bind attaches a new listener carrying this adapter and the bound position.
            amountViewHolder.amountText.setOnClickListener(new MemberTabClickListener(this, i));

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root's XML layout parameters are not applied and
            // RecyclerView supplies default ones.
            View itemView = View.inflate(MemberActivity.this,
                    R.layout.recycler_charge_amount,
                    null);
            AmountViewHolder holder = new AmountViewHolder(itemView);
            // 点亮或熄灭状态的背景颜色
            int probeLineColor = ColorUtils.getProbeLineColor();
            // Unselected cells get a grey stroke and selected ones the accent color, with 5 dp
            // corners.
            StateListDrawable bg = ImageUtils.createStrokedRoundStateDrawable(0xFFA9A9A9,
                    probeLineColor,
                    DisplayUtils.dpToPx(5.0f),
                    1,
                    android.R.attr.state_selected);
            VersionCompat.setViewBackground(holder.amountText, bg);
            // 点亮或熄灭状态的文字颜色
            ColorStateList colors = ImageUtils.createColorStateList(0xFF747474,
                    probeLineColor,
                    android.R.attr.state_selected);
            holder.amountText.setTextColor(colors);
            return holder;
        }

        @Override
        public int getItemCount(){
            // Set from message 0, which ComboListThread always sends with a non-null list.
            return combos.size();
        }

        private class AmountViewHolder extends RecyclerView.ViewHolder{
            private TextView amountText;

            public AmountViewHolder(View itemView) {
                super(itemView);
                amountText = (TextView) itemView.findViewById(R.id.tv_charge);
            }
        }
    }

    private class PayOrderThread extends Thread{
        /**
         * Captured in the constructor on the calling thread, not in run().
         */
        private long packageId = 0;

        public PayOrderThread() {
            packageId = chargeAdapter.getCombos().get(selectedIndex).getPackageId();
        }

        @Override
        public void run(){
            // 请求支付并拉起
            String respond = ConnectUtil.getInstance().payRequire(packageId, payType);
            Message message = uiHandler.obtainMessage();
            try {
                // Uses the same outcome mapping as ComboListThread, but every failure uses what 2
                // and success uses what 3 with the data object's JSON. orderId is updated only on
                // success.
                if (TextUtils.isEmpty(respond)){
                    message.what = 2;
                    message.obj = getString(R.string.if_net_error);
                } else {
                    JSONObject root = new JSONObject(respond);
                    String errorCode = JsonUtils.getStringOrEmpty(root, "code");
                    if (errorCode.equals("0")){
                        JSONObject obj = root.optJSONObject("data");
                        if (obj != null) {
                            orderId = JsonUtils.getStringOrEmpty(obj, "id");
                            message.what = 3;
                            message.obj = obj.toString();
                        } else {
                            message.what = 2;
                            message.obj = getString(R.string.if_no_data);
                        }
                    } else {
                        String msg = JsonUtils.getStringOrEmpty(root, "msg");
                        message.what = 2;
                        message.obj = ConnectUtil.getErrorMessage(errorCode, msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                message.what = 2;
                message.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
            }
            uiHandler.sendMessage(message);
        }
    }


    // 接收充值成功的广播
    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents or actions are ignored; only the balance-success action refreshes the
            // VIP views.
            if (intent == null){
                return;
            }
            String action = intent.getAction();
            if (action == null){
                return;
            }
            // 充值成功，刷新VIP状态
            if (action.equals(ConnectUtil.balanceSucAction)) {
                refreshVipState();
            }
        }
    }
}
