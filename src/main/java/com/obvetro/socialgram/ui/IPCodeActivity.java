/*
 * Screen where the user enters a verification code sent to the phone number and country code
 * passed in the launching intent. Codes are requested and checked over one of three channels held
 * in platform: the app's own server through ConnectUtil on background threads ("self"), or SMSSDK
 * by text ("smssdk1") or voice ("smssdk2"). Background threads report back by posting numbered
 * messages to CountdownHandler, which runs on the main thread, updates the views and also drives
 * the one-second resend countdown. A successful check stores the number and country code in
 * PrefManager and opens UserInfoActivity; when that returns RESULT_OK this screen finishes with
 * RESULT_OK too.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.CrashHandler;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.WarningDialog;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码页面
 *
 *
 */
public class IPCodeActivity extends BaseActivity implements View.OnClickListener{

    private EditText codeInput;
    private Button requestCodeButton;
    /**
     * Package-private so CountdownHandler can re-enable it after a server check; submitCode uses
     * its enabled state as the guard against a second concurrent self-channel check.
     */
    TextView nextButton;
    private TextView helpButton;
    private TextView voiceButton;

    /**
     * Registered with SMSSDK in onResume and unregistered in onPause, so SDK events reach this
     * screen only while it is in the foreground.
     */
    private EventHandler smsEventHandler;

    /**
     * Shared by every request and verify path; each result message the handler processes, apart
     * from countdown ticks, dismisses it.
     */
    private SpinningDialog loadingDialog;
    private RelativeLayout clearLayout;
    private ScaleAnimation bounceAnimation;
    /**
     * Keeps the clear button in step with the input and submits automatically once the code is
     * complete.
     */
    public class CodeTextWatcher implements TextWatcher{
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            int length = s.length();
            if (clearLayout != null) {
                clearLayout.setVisibility(s != null && length >= 1 ? View.VISIBLE : View.GONE);
            }
            // Reaching exactly four characters goes through the same click path as tapping next,
            // so submitCode's empty check and channel choice still apply; typing a fifth character
            // does not resubmit.
            if(length == 4){
                nextButton.performClick();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Main-thread handler that both ticks the resend countdown and applies results posted by the
     * worker threads. Message codes: 0 countdown tick, 1 and 3 request failed, 2 and 4 request
     * succeeded, 5 and 7 check failed, 6 and 8 check succeeded; the odd-numbered pairs differ only
     * in which buttons they touch.
     */
    static class CountdownHandler extends Handler {
        private WeakReference<IPCodeActivity> activityRef;

        private CountdownHandler(IPCodeActivity activity) {
            // Holding the activity weakly lets a pending delayed tick outlive the screen without
            // keeping it in memory.
            this.activityRef = new WeakReference(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IPCodeActivity activity = (IPCodeActivity)this.activityRef.get();
            // Messages are handled only when VersionCompat.isActivityDestroyed reports the
            // activity alive, so late ticks and thread results after closing are dropped.
            if(!VersionCompat.isActivityDestroyed(activity)) {
                switch(msg.what) {
                    case 0:
                        // While platform is empty the tick keeps reposting itself every second
                        // without counting down, so the countdown starts once a channel is set.
                        if(!TextUtils.isEmpty(activity.platform) && activity.requestCodeButton != null) {
                            String text;
                            // The voice channel shows the call-interval text; every other channel
                            // shows the message-interval text, both filled with the seconds left.
                            if(!activity.platform.equals("smssdk2")) {
                                text = activity.getString(R.string.ipcode_msg_interval, new Object[]{String.valueOf(activity.countdown)});
                            } else {
                                text = activity.getString(R.string.ipcode_call_interval, new Object[]{String.valueOf(activity.countdown)});
                            }

                            // Once the button shows the check-success text, later ticks leave it
                            // unchanged.
                            if (!activity.requestCodeButton.getText().toString().equals(activity.getString(R.string.findpsw_check_suc))) {
                                activity.requestCodeButton.setText(text);
                            }

                            // Starting from 60 the button shows 60, 59 and so on down to 0, one
                            // value per second, 61 ticks in all; the tick that shows 0 posts no
                            // further tick.
                            if(activity.countdown > 0) {
                                --activity.countdown;
                                Message mes = activity.handler.obtainMessage();
                                mes.what = 0;
                                activity.handler.sendMessageDelayed(mes, 1000L);
                            } else if(activity.countdown == 0) {
                                // At zero the button returns to its request label and the help and
                                // voice options appear, these being hidden until the first wait
                                // has run out.
                                activity.requestCodeButton.setText(R.string.ipcode_achievepsw);
                                activity.helpButton.setVisibility(View.VISIBLE);
                                activity.voiceButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Message mes = activity.handler.obtainMessage();
                            mes.what = 0;
                            activity.handler.sendMessageDelayed(mes, 1000L);
                        }
                        break;
                    case 1:
                        // Result of a failed SendCodeThread request: re-enables the request and
                        // voice buttons that the thread's constructor disabled, then shows the
                        // error text carried in obj.
                        activity.loadingDialog.dismiss();
                        activity.requestCodeButton.setEnabled(true);
                        activity.voiceButton.setEnabled(true);
                        String errorMsg = (String)msg.obj;
                        ToastUtils.showWarning(errorMsg);
                        break;
                    case 2:
                        // Successful request: obj is not read here; focus moves to the input so
                        // the user can type the code.
                        activity.loadingDialog.dismiss();
                        activity.requestCodeButton.setEnabled(true);
                        activity.voiceButton.setEnabled(true);
                        AppUtil.focusAndShowKeyboard(activity.codeInput);
                        break;
                    case 3:
                        // Failure that, unlike case 1, leaves the request and voice buttons as
                        // they are.
                        activity.loadingDialog.dismiss();
                        String msg1 = (String)msg.obj;
                        ToastUtils.showWarning(msg1);
                        break;
                    case 4:
                        activity.loadingDialog.dismiss();
                        AppUtil.focusAndShowKeyboard(activity.codeInput);
                        break;
                    // Failed server check from SubmitCodeThread: next is re-enabled so the user
                    // can try again.
                    case 5:
                        activity.loadingDialog.dismiss();
                        activity.nextButton.setEnabled(true);
                        String message = (String)msg.obj;
                        ToastUtils.showWarning(message);
                        AppUtil.focusAndShowKeyboard(activity.codeInput);
                        break;
                    case 6:
                        activity.loadingDialog.dismiss();
                        activity.nextButton.setEnabled(true);
                        // Successful check: type 1 is passed to UserInfoActivity, and request code
                        // 0 is the one onActivityResult waits for to close this screen as well.
                        Intent userInfoIntent = new Intent(activity, UserInfoActivity.class);
                        userInfoIntent.putExtra("type", 1);
                        PrefManager.getInstance().setString("number", activity.number);
                        PrefManager.getInstance().setString("countryCode", activity.countryCode);
                        activity.startActivityForResult(userInfoIntent, 0);
                        activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
                        break;
                    case 7:
                        // Same as case 5 but without touching the next button.
                        activity.loadingDialog.dismiss();
                        String messagex = (String)msg.obj;
                        ToastUtils.showWarning(messagex);
                        AppUtil.focusAndShowKeyboard(activity.codeInput);
                        break;
                    case 8:
                        // Same as case 6 but without re-enabling the next button.
                        activity.loadingDialog.dismiss();
                        Intent userInfoIntentx = new Intent(activity, UserInfoActivity.class);
                        userInfoIntentx.putExtra("type", 1);
                        PrefManager.getInstance().setString("number", activity.number);
                        PrefManager.getInstance().setString("countryCode", activity.countryCode);
                        activity.startActivityForResult(userInfoIntentx, 0);
                        activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
                }

            }
        }
    }

    /**
     * Created in onCreate on the main thread, so its messages are handled there; the worker
     * threads post to it instead of touching views.
     */
    CountdownHandler handler;

    /**
     * Empty until onCreate reads the intent extra; requestCode then replaces it with the chosen
     * channel, which submitCode uses to pick how to check the code.
     */
    String platform = "";
    String number = "";
    String countryCode = "";
    /**
     * Seconds left before another code may be requested; decremented by each tick and reset to 60
     * by every new request.
     */
    int countdown = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipcode);

        // The SMS event handler must exist before onResume registers it.
        this.initEventHandler();
        loadingDialog = new SpinningDialog(this, ColorUtils.getProbeLineColor(), true, true);
        handler = new CountdownHandler(this);

        countdown = 60;
        // The first tick is processed after onCreate returns, by which time platform has been read
        // from the intent.
        handler.sendEmptyMessage(0);

        bounceAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        BounceInterpolator bi = new BounceInterpolator();
        bounceAnimation.setInterpolator(bi);
        bounceAnimation.setRepeatCount(1);
        bounceAnimation.setDuration(500);

        Intent intent = getIntent();
        // The intent carries the channel used for the first code, so the countdown starts
        // immediately without a new request.
        platform = intent.getStringExtra("platform");
        number = intent.getStringExtra("number");
        countryCode = intent.getStringExtra("code");

        RelativeLayout rl_back = (RelativeLayout)this.findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        ImageView iv_back = (ImageView)this.findViewById(R.id.iv_back);
        StateListDrawable img1 = ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 16777215, com.obvetro.socialgram.R.drawable.share_back, com.obvetro.socialgram.R.drawable.share_back, android.R.attr.state_pressed);
        iv_back.setImageDrawable(img1);
        //标题/短信正文
        TextView tv_title = (TextView)this.findViewById(R.id.tv_title);
        TextView tv_hint = (TextView)this.findViewById(R.id.tv_hint);
        // Country code and number are joined behind a plus sign with no separator, so code 44 and
        // number 7700900123 give +447700900123.
        String text = getString(R.string.ipcode_hint, new Object[]{"+" + countryCode + number});
        tv_hint.setText(text);
        ImageView iv_check = (ImageView)this.findViewById(R.id.iv_check);
        iv_check.setImageBitmap(ImageUtils.createTintedResourceBitmap(com.obvetro.socialgram.R.drawable.findpsw_checkcode, -12566464, 1));
        //输入框
        this.codeInput = (EditText)this.findViewById(R.id.et_check);
        this.codeInput.addTextChangedListener(new IPCodeActivity.CodeTextWatcher());
        codeInput.requestFocus();
        // Puts the cursor after any existing text.
        codeInput.setSelection(codeInput.getText().toString().length());
        GradientDrawable ld_edit = ImageUtils.createRoundRectDrawable(Color.WHITE, (float)DisplayUtils.dpToPx(2.0F));
        VersionCompat.setViewBackground(this.codeInput, ld_edit);
        // 6 is EditorInfo.IME_ACTION_DONE, showing a done key on the keyboard.
        codeInput.setImeOptions(6);
        codeInput.setOnEditorActionListener(new PasswordEditorActionListener(this));
        //发送验证码按钮
        this.requestCodeButton = (Button)this.findViewById(R.id.btn_requestCode);
        this.requestCodeButton.setOnClickListener(this);
        int color2 = ColorUtils.getProbeLineColor();
        int color3 = ColorUtils.withAlpha(color2, 0.5f);
        ColorStateList colors = ImageUtils.createColorStateList(color2, color3, android.R.attr.state_pressed);
        this.requestCodeButton.setTextColor(colors);
        GradientDrawable ld_verify = ImageUtils.createRoundRectDrawable(Color.WHITE, (float) DisplayUtils.dpToPx(2.0F));
        VersionCompat.setViewBackground(this.requestCodeButton, ld_verify);
        //清除按钮
        clearLayout = (RelativeLayout)findViewById(R.id.rl_clear);
        ImageView iv_clear = (ImageView)findViewById(R.id.iv_clear);
        iv_clear.setImageBitmap(ImageUtils.createTintedResourceBitmap(R.drawable.searchpos_delete, -12566464, 1));
        clearLayout.setOnClickListener(this);
        //下一步按钮
        this.nextButton = (TextView)findViewById(R.id.tv_next);
        color2 = ColorUtils.getProbeLineColor();
        color3 = ColorUtils.withAlpha(color2, 0.5f);
        StateListDrawable sld_next = ImageUtils.createRoundRectStateDrawable(color2, color3, new float[]{DisplayUtils.dpToPx(2.0F)}, android.R.attr.state_pressed);
        VersionCompat.setViewBackground(nextButton, sld_next);
        this.nextButton.setOnClickListener(this);

        this.helpButton = (TextView) this.findViewById(R.id.tv_help);
        this.helpButton.setOnClickListener(this);
        // Hidden until the countdown reaches zero.
        this.helpButton.setVisibility(View.GONE);
        helpButton.setText(getString(R.string.ipcode_blocked, new Object[]{getString(R.string.member_customer_service_qq)}));
        ColorStateList colors_help = ImageUtils.createColorStateList(-2005962897, ColorUtils.withAlpha(-2005962897, 0.5f), android.R.attr.state_pressed);
        this.helpButton.setTextColor(colors_help);

        this.voiceButton = (TextView)this.findViewById(R.id.tv_sendVoice);
        this.voiceButton.setOnClickListener(this);
        this.voiceButton.setVisibility(View.GONE);
        ColorStateList colors_voice = ImageUtils.createColorStateList(-2005962897, ColorUtils.withAlpha(-2005962897, 0.5f), android.R.attr.state_pressed);
        this.voiceButton.setTextColor(colors_voice);
        boolean isHightDpi = DisplayUtils.isHighDpi();
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, because getDimension already returns pixels; the
        // remaining sizes use the default sp unit.
        tv_title.setTextSize(0, !isHightDpi?this.getResources().getDimension(R.dimen.title_large): this.getResources().getDimension(R.dimen.title_small));
        tv_hint.setTextSize(isHightDpi?13:15);
        codeInput.setTextSize(isHightDpi?13:15);
        requestCodeButton.setTextSize(isHightDpi?13:15);
        nextButton.setTextSize(isHightDpi?15:17);
        helpButton.setTextSize(isHightDpi?13:15);
        voiceButton.setTextSize(!isHightDpi?15:13);
    }

    /**
     * Routes taps from the back area, request button, next button, clear area, help text and voice
     * text.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.btn_requestCode:
                this.requestCode(false);
                break;
            case R.id.tv_next:
                this.submitCode();
                break;
            case R.id.rl_clear:
                codeInput.setText("");
                break;
            case R.id.tv_help:
                // The service number is copied and the toast shown only when the app launch call
                // returns true.
                if(AppUtil.launchAppIfInstalled(this, "com.tencent.mobileqq", this.getString(R.string.ipcode_qq))) {
                    VersionCompat.copyToClipboard(this.getString(R.string.member_customer_service_qq));
                    ToastUtils.showWarning(this.getString(R.string.ipcode_copied));
                }
                break;
            case R.id.tv_sendVoice:
                this.requestCode(true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    /**
     * Chooses the channel for a new text-code request from the weight string stored under
     * RATIO_VERIFICATION_CODE in parseParams, using "self:100/smssdk1:0/smssdk2:0" when none is
     * stored. Country code 86 picks from the self-and-SMS set, any other code from the SMS-only
     * set. An empty pick falls back to self for 86 and smssdk1 otherwise.
     */
    private String resolveChannel() {
        Map hashMap = BaseService.parseParams("");
        String ratio = (String)hashMap.get("RATIO_VERIFICATION_CODE");
        if (TextUtils.isEmpty(ratio))
            ratio = "self:100/smssdk1:0/smssdk2:0";
        String str = StringUtil.pickByWeights(ratio, countryCode.equals("86")? StringUtil.SELF_AND_SMS : StringUtil.SMS_ONLY);
        if (TextUtils.isEmpty(str)) {
            if (countryCode.equals("86")) {
                str = "self";
            } else {
                str = "smssdk1";
            }
        }
        return str;
    }

    /**
     * Starts a new code request: isVoice forces the voice channel, otherwise resolveChannel picks
     * one.
     */
    private void requestCode(boolean isVoice) {
        String warnningbody;
        // While the button text contains the letter s, only a too-frequent warning is shown and
        // nothing is sent.
        if(requestCodeButton.getText().toString().contains("s")) {
            ToastUtils.showWarning(this.getString(R.string.customtoast_frequentrequest));
        } else {
            String previous = platform;
            if(isVoice){
                platform = "smssdk2";
            } else {
                platform = resolveChannel();
            }
            // 1, smssdk1 / smssdk2:sms sdk
            // 2, self
            if (platform.equals("smssdk1")) {
                //smssdk1
                verifyState = 0;
                // verifyState 0 marks a pending code request, as opposed to 1 for a pending code
                // check in submitCode.
                this.loadingDialog.show();
                countdown = 60;
                handler.sendEmptyMessage(0);
                // The code is sent through SMSSDK, whose events go to smsEventHandler while it is
                // registered.
                SMSSDK.getVerificationCode(countryCode, number);

            } else if (platform.equals("smssdk2")) {
                //smssdk2

                String title = getString(R.string.warning_hint);
                warnningbody = getString(R.string.warningdialog_voice_code_hint);
                String ok = getString(R.string.warning_ok);
                String cancel = getString(R.string.warning_cancel);
                int color1 = ColorUtils.getProbeLineColor();

                WarningDialog dialog = new WarningDialog(this, title, warnningbody, ok, cancel, true, true, true, 260, color1, false, false);
                dialog.show();
                dialog.setOkCallback(new ResendVoiceCodeListener(this));
                // The voice channel is taken when OK is tapped; until then a code already sent is
                // still checked through the channel that sent it.
                platform = previous;
            } else if (platform.equals("self")) {
                //self
                countdown = 60;
                // The countdown restarts before the thread starts; SendCodeThread's constructor
                // runs here on the main thread, showing the dialog and disabling both request
                // buttons before any network work.
                handler.sendEmptyMessage(0);
                new SendCodeThread().start();
            }

        }
    }

    /**
     * Checks the typed code through the channel currently in platform; an empty code only warns
     * and refocuses the input.
     */
    private void submitCode() {
        String code = codeInput.getText().toString();
        if(TextUtils.isEmpty(code)) {
            ToastUtils.showWarning(this.getString(R.string.ipcode_input_code_pls));
            AppUtil.focusAndShowKeyboard(codeInput);
        } else if (platform.equals("smssdk1") || platform.equals("smssdk2")) {
            //sms
            try {
                loadingDialog.show();
                verifyState = 1;
                // verifyState is set to 1 before the call so the pending SDK work counts as a
                // check rather than a request.
                SMSSDK.submitVerificationCode(countryCode, number, code);
            } catch (Exception e) {
                // An exception from the SDK call is written to the crash log rather than shown,
                // and the loading dialog is not dismissed here.
                CrashHandler.saveCrashLog(CrashHandler.buildCrashReport(e));
            }

        } else if (nextButton.isEnabled()) {
            //self
            nextButton.setEnabled(false);
            SubmitCodeThread thread = new SubmitCodeThread();
            thread.start();
        }
    }

    private void initEventHandler() {
        smsEventHandler = new CodeSmsEventHandler(this);
    }

    /**
     * Request code 0 is UserInfoActivity; only a RESULT_OK return passes success back and closes
     * this screen, any other result leaves it open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    closeWithAnimation();
                }
                break;
        }
    }

    public void onBackPressed() {
        // Back leaves with the same slide-out animation as a normal close.
        closeWithAnimation();
    }

    /**
     * overridePendingTransition has to follow finish directly to replace the default exit
     * animation.
     */
    private void closeWithAnimation(){
        finish();
        overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
    /**
     * Checks the typed code against the app's server off the main thread and always posts exactly
     * one message: 6 on success, 5 with a message text otherwise.
     */
    private class SubmitCodeThread extends Thread {
    	
        public void run() {
            super.run();
            Message msg = handler.obtainMessage();
            try {
                String resultStr = "";
                String code = codeInput.getText().toString();
                ConnectUtil connectUtil = ConnectUtil.getInstance();
                // An empty response is treated as a network error.
                resultStr = connectUtil.verifySmsCode(number, code, countryCode);
                if(TextUtils.isEmpty(resultStr)) {
                    msg.what = 5;
                    msg.obj = getString(R.string.if_net_error);
                } else {
                    JSONObject jo = new JSONObject(resultStr);
                    String rtcode = jo.optString("code");
                    String msgstr = jo.optString("msg");
                    // A code of "0" in the JSON response means success; any other code is turned
                    // into a user message by ConnectUtil.getErrorMessage together with the
                    // server's msg.
                    if(rtcode.equals("0")) {
                        msg.what = 6;
                    } else {
                        msg.what = 5;
                        msg.obj = ConnectUtil.getErrorMessage(rtcode, msgstr);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = 5;
                // Unparseable JSON is reported with the parser's message in the resolve-failure
                // text.
                msg.obj = getString(R.string.connectutil_resolve_fail, new Object[]{e.getMessage()});
            }
            handler.sendMessage(msg);
            
        }
    }
    
    /**
     * Asks the app's server to send a code and reports back with message 2 on success or 1 with an
     * error text.
     */
    private class SendCodeThread extends Thread {
        /**
         * Runs on the thread that creates it, here the main thread, so the dialog and button
         * states change before run starts in the background.
         */
        private SendCodeThread() {
            loadingDialog.show();
            requestCodeButton.setEnabled(false);
            voiceButton.setEnabled(false);
        }

        public void run() {
            super.run();
            Message msg = handler.obtainMessage();
            String resultStr = "";
            ConnectUtil connectUtil = ConnectUtil.getInstance();
            // The request runs outside the try, whose catch covers only JSON parsing of the
            // response.
            resultStr = connectUtil.getVerifyCode(number, countryCode);
            try {
                if(TextUtils.isEmpty(resultStr)) {
                    msg.what = 1;
                    msg.obj = getString(R.string.if_net_error);
                } else {
                    JSONObject jo = new JSONObject(resultStr);
                    String rtCode = jo.optString("code");
                    String rtMsg = jo.optString("msg");
                    // As in SubmitCodeThread, response code "0" is success and anything else
                    // becomes an error message.
                    if(rtCode.equals("0")) {
                        msg.what = 2;
                        msg.obj = false;
                    } else {
                        msg.what = 1;
                        msg.obj = ConnectUtil.getErrorMessage(rtCode, rtMsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = 1;
                msg.obj = getString(R.string.connectutil_resolve_fail, new Object[]{e.getMessage()});
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Set to 0 before an SMSSDK code request and 1 before an SMSSDK code check; the self channel
     * does not change it.
     */
    int verifyState;
}
