package com.obvetro.socialgram.ui;

import cn.smssdk.SMSSDK;

import com.obvetro.socialgram.widget.WarningDialog;

/**
 * 重新发送语音验证码
 *
 */

class ResendVoiceCodeListener implements WarningDialog.OkCallback {

    final IPCodeActivity activity;

    ResendVoiceCodeListener(IPCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickOkBtn() {

        // The code is now checked through the voice channel. verifyState 0 makes CodeSmsEventHandler
        // report later failures as request errors (message 3). The countdown restarts at 60 before
        // message 0 is sent.
        activity.platform = "smssdk2";
        activity.verifyState = 0;
        activity.countdown = 60;
        activity.handler.sendEmptyMessage(0);
        SMSSDK.getVoiceVerifyCode(activity.countryCode,
                activity.number);
    }
}
