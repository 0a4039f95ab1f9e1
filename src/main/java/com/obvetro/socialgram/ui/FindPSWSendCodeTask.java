/*
 * Chooses a channel for sending the verification code and starts the send. The channel is
 * "smssdk2" for voice; otherwise it is the pending channel left by the previous run, if any, or
 * else getChannel(). pendingCode is then refreshed from getChannel for the next run. The "smssdk1"
 * and "self" channels first send handler message 4, while voice first asks for confirmation in a
 * dialog.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;
import android.text.TextUtils;

import cn.smssdk.SMSSDK;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.WarningDialog;
import com.obvetro.socialgram.utils.ColorUtils;

class FindPSWSendCodeTask implements Runnable {

    final FindPSWActivity activity;
    private final boolean isVoice;

    FindPSWSendCodeTask(FindPSWActivity activity, boolean z) {
        this.activity = activity;
        this.isVoice = z;
    }

    @Override
    public void run() {
        this.activity.showLoadingDialog();
        if (this.isVoice) {
            this.activity.verifyChannel = "smssdk2";
        } else if (!TextUtils.isEmpty(this.activity.pendingCode)) {
            this.activity.verifyChannel = this.activity.pendingCode;
        } else {
            this.activity.verifyChannel = this.activity.getChannel();
        }
        // This runs after verifyChannel is set, so verifyChannel holds the earlier value and
        // pendingCode the fresh one, and the interval rule below compares the two.
        this.activity.pendingCode = this.activity.getChannel();
        // Switching between the own server and the SDK shortens the resend wait
        if (this.isVoice) {
            this.activity.resendInterval = 60;
        } else if ((this.activity.verifyChannel.equals("self") && !this.activity.pendingCode.equals("self")) || (!this.activity.verifyChannel.equals("self") && this.activity.pendingCode.equals("self"))) {
            this.activity.resendInterval = 30;
        } else {
            this.activity.resendInterval = 60;
        }
        Message message;
        if (this.activity.verifyChannel.equals("smssdk1")) {
            message = this.activity.handler.obtainMessage();
            message.what = 4;
            this.activity.handler.sendMessage(message);
            // smsVerifyState 0 is what FindPSWSmsEventHandler checks to report an SDK failure as a
            // request error with message 1.
            this.activity.smsVerifyState = 0;
            SMSSDK.getVerificationCode(this.activity.countryCode, this.activity.phoneNumber);
        } else if (this.activity.verifyChannel.equals("smssdk2")) {
            this.activity.hideLoadingDialog();
            String string = this.activity.getString(R.string.warning_hint);
            String string2 = this.activity.getString(R.string.warningdialog_voice_code_hint);
            String string3 = this.activity.getString(R.string.warning_ok);
            String string4 = this.activity.getString(R.string.warning_cancel);
            int probeLineColor = ColorUtils.getProbeLineColor();
            WarningDialog diolog = new WarningDialog(this.activity, string, string2, string3, string4, true, true, true, 260, probeLineColor, false, false);
            diolog.show();
            diolog.setOkCallback(new FindPSWVoiceCodeConfirmListener(this));
        } else if (this.activity.verifyChannel.equals("self")) {
            message = this.activity.handler.obtainMessage();
            message.what = 4;
            this.activity.handler.sendMessage(message);
            this.activity.new CodeRequestThread().start();
        }
    }
}
