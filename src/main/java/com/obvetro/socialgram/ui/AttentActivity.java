/*
 * Lists three ways to earn gold, each row labelled with the reward amount read from the service's
 * parameter map. PrizeReceiver re-reads the amounts when BaseService broadcasts
 * ACTION_LOAD_SYS_SUC. The receiver is registered on the application context in onCreate and
 * removed in onDestroy. Row clicks open dialogs. RewardRequestThread fetches a reward on a worker
 * thread and reports back through PrizeHandler, which dismisses the loading dialog and shows a
 * toast.
 */
package com.obvetro.socialgram.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.widget.AttentDialog;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.WarningDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Receives the outcome of reward requests on the main thread. Message what 0 carries the prize
     * amount and what 1 carries an error text.
     */
    private PrizeHandler handler;
    private TextView commentPrizeView, attentPrizeView,recommendPrizeView;

    /**
     * Refilled by each refreshPrizes call, so it always reflects the most recent parameters
     * BaseService has loaded.
     */
    private HashMap<String, String> prizeConfig;
    private SpinningDialog loadingDialog;

    private PrizeReceiver receiver;

    ExecutorService executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attent);

        loadingDialog = new SpinningDialog(AttentActivity.this,
                ColorUtils.getProbeLineColor(), true, true);

        handler = new PrizeHandler(this);
        receiver = new PrizeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BaseService.ACTION_LOAD_SYS_SUC);
        // Registered on the application context, which outlives this activity. onDestroy must
        // therefore unregister it on that same context, or it keeps receiving broadcasts after the
        // page is gone.
        getApplicationContext().registerReceiver(receiver, filter);

        executor = Executors.newSingleThreadExecutor();

        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setImageDrawable(ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xFFFFFF,
                R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed));
        TextView titleView = (TextView) findViewById(R.id.tv_title);

        RelativeLayout commentLayout = (RelativeLayout) findViewById(R.id.rl_comment);
        commentLayout.setOnClickListener(this);
        TextView commentView = (TextView) findViewById(R.id.tv_comment);
        commentPrizeView = (TextView) findViewById(R.id.tv_commentPrize);
        ImageView commentNext = (ImageView) findViewById(R.id.iv_commentNext);
        commentNext.setImageDrawable(ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xFFFFFF,
                R.drawable.sysmsg_next, R.drawable.sysmsg_next, android.R.attr.state_pressed));

        RelativeLayout recommendLayout = (RelativeLayout) findViewById(R.id.rl_attent);
        recommendLayout.setOnClickListener(this);
        TextView attentView = (TextView) findViewById(R.id.tv_attent);
        attentPrizeView = (TextView) findViewById(R.id.tv_attentPrize);
        ImageView recommendNext = (ImageView) findViewById(R.id.iv_attentNext);
        recommendNext.setImageDrawable(ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xFFFFFF,
                R.drawable.sysmsg_next, R.drawable.sysmsg_next, android.R.attr.state_pressed));

        RelativeLayout attentLayout = (RelativeLayout) findViewById(R.id.rl_recommend);
        attentLayout.setOnClickListener(this);
        TextView recommendView = (TextView) findViewById(R.id.tv_recommend);
        recommendPrizeView = (TextView) findViewById(R.id.tv_recommendPrize);
        ImageView attentNext = (ImageView) findViewById(R.id.iv_recommendNext);
        attentNext.setImageDrawable(ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xFFFFFF,
                R.drawable.sysmsg_next, R.drawable.sysmsg_next, android.R.attr.state_pressed));

        // Fills the labels from whatever parameters are already loaded. If they are not loaded
        // yet, the labels keep their layout text until the broadcast arrives.
        refreshPrizes();

        boolean isHighDpi = DisplayUtils.isHighDpi();

        float smallTitle = getResources().getDimension(R.dimen.title_small);
        float largeTitle = getResources().getDimension(R.dimen.title_large);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHighDpi ? smallTitle : largeTitle);

        commentView.setTextSize(isHighDpi ? 13 : 15);
        commentPrizeView.setTextSize(isHighDpi ? 13 : 15);

        attentView.setTextSize(isHighDpi ? 13 : 15);
        attentPrizeView.setTextSize(isHighDpi ? 13 : 15);

        recommendView.setTextSize(isHighDpi ? 13 : 15);
        recommendPrizeView.setTextSize(isHighDpi ? 13 : 15);
    }


    private void refreshPrizes() {
        prizeConfig = BaseService.parseParams("");
        // The map is used only when it holds "COMMENT_GET_GOLD". If the other two keys are
        // missing, get returns null and the formatted label shows "null".
        if (prizeConfig != null && prizeConfig.containsKey("COMMENT_GET_GOLD")) {
            String commentGold = prizeConfig.get("COMMENT_GET_GOLD");
            String recommendGold = prizeConfig.get("SHARE_GET_GOLD");
            String attentGold = prizeConfig.get("FOLLOW_WECHAT_GET_GOLD");

            commentPrizeView.setText(getString(R.string.attent_prize_count, commentGold));
            recommendPrizeView.setText(getString(R.string.attent_prize_count, recommendGold));
            attentPrizeView.setText(getString(R.string.attent_prize_count, attentGold));
        }
    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.rl_attent:
                // The rl_attent row (held in the local named recommendLayout) opens an
                // AttentDialog. The listener is attached after show().
                AttentDialog dialog = new AttentDialog(AttentActivity.this);
                dialog.show();
                dialog.setListener(new NoOpDialogListener(this));
                break;
            case R.id.rl_comment:
                String cancel = getString(R.string.warning_close);
                String ok = getString(R.string.warning_goto_pick_up);

                String tip = getString(R.string.warning_comment_message);
                String title = getString(R.string.warning_lovely_expression);
                // Passed to WarningDialog unchanged as its height argument.
                int height = 260;
                WarningDialog warningdialog = new WarningDialog(AttentActivity.this, title, tip, ok, cancel,
                        true, true, true,
                         height, ColorUtils.getProbeLineColor(), true, true);
                warningdialog.setOkCallback(new RateAppClickListener(this));
                warningdialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Static, and holding the activity only weakly, so a queued message (including the delayed
     * one) does not keep a finished activity in memory. A message that arrives after the activity
     * has been collected is dropped.
     */
    private static class PrizeHandler extends Handler {

        private WeakReference<AttentActivity> activityRef;

        private PrizeHandler(AttentActivity activity) {
            activityRef = new WeakReference<AttentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AttentActivity attentActivity = activityRef.get();
            if (attentActivity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    attentActivity.loadingDialog.dismiss();
                    // The worker stores the amount as an Integer from optInt, so the cast unboxes
                    // it. A missing "data" field gives 0.
                    int prize = (int) msg.obj;
                        ToastUtils.showWarning(attentActivity.getString(
                                R.string.attent_prize_hint, prize));
                    break;
                case 1:
                    attentActivity.loadingDialog.dismiss();
                    String error = (String) msg.obj;
                    ToastUtils.showWarning(error);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inner (non-static) class, so it reads the activity's handler and loadingDialog directly.
     */
    class RewardRequestThread extends Thread {
        private int rewardType;

        RewardRequestThread(int rewardType) {
            this.rewardType = rewardType;
            // The constructor runs on the creating thread, not in run(). Build the thread on the
            // main thread so showing the dialog touches the UI there.
            loadingDialog.show();
        }

        @Override
        public void run() {
            // Blocking network call, kept inside run() so it happens off the main thread.
            String result = ConnectUtil.getInstance().getGoldActivity(rewardType);
            Message msg = handler.obtainMessage();
            try {
                // Outcomes: empty response means network error; code "0" means success with the
                // amount; any other code goes to ConnectUtil.getErrorMessage; unparsable JSON
                // gives the parse-failure text. For example, {"code":"0","data":5} sends what 0
                // with obj 5.
                if (TextUtils.isEmpty(result)) {
                    msg.what = 1;
                    msg.obj = getString(R.string.if_net_error);
                } else {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = JsonUtils.getStringOrEmpty(jsonObject, "code");
                    if (code.equals("0")) {

                        msg.what = 0;
                        msg.obj = jsonObject.optInt("data");
                    } else {
                        String message = JsonUtils.getStringOrEmpty(jsonObject, "msg");
                        msg.what = 1;
                        msg.obj = ConnectUtil.getErrorMessage(code, message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = 1;
                msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
            }
            // reward type 7 reports its result only after a 10 s delay
            if (rewardType == 7) {
                handler.sendMessageDelayed(msg, 10000);
            } else {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Inner class so it can call refreshPrizes, which writes to this activity's views.
     */
    private class PrizeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals(BaseService.ACTION_LOAD_SYS_SUC)) {
                    refreshPrizes();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled after unregistering, so a repeated onDestroy does not unregister the receiver
        // twice.
        if (receiver != null) {
            getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
