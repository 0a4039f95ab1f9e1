/*
 * Runs when the user accepts the voice-code dialog from FindPSWSendCodeTask. It sends handler
 * message 4 and sets smsVerifyState to 0, so SDK errors are reported as request errors, then asks
 * SMSSDK for a voice code.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;

import cn.smssdk.SMSSDK;

import com.obvetro.socialgram.widget.WarningDialog;

class FindPSWVoiceCodeConfirmListener implements WarningDialog.OkCallback {

    final FindPSWSendCodeTask task;

    FindPSWVoiceCodeConfirmListener(FindPSWSendCodeTask task) {
        this.task = task;
    }

    @Override
    public void onClickOkBtn() {
        Message message = this.task.activity.handler.obtainMessage();
        message.what = 4;
        this.task.activity.handler.sendMessage(message);
        this.task.activity.smsVerifyState = 0;
        SMSSDK.getVoiceVerifyCode(this.task.activity.countryCode, this.task.activity.phoneNumber);
    }
}
