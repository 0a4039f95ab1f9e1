/*
 * Runs when the voice-code dialog is confirmed. It requests a voice verification code for the
 * activity's code and number, then opens IPCodeActivity with platform, code and number so the code
 * can be entered there.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import cn.smssdk.SMSSDK;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.WarningDialog;

class NumberVoiceCodeListener implements WarningDialog.OkCallback {
    final IPNumActivity activity;

    NumberVoiceCodeListener(IPNumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickOkBtn() {
        // 请求语音验证码
        SMSSDK.getVoiceVerifyCode(activity.code,
                activity.number);
        // 跳转界面到验证码界面
        Intent intent = new Intent(activity,
                IPCodeActivity.class);
        intent.putExtra("platform", activity.platform);
        intent.putExtra("code", activity.code);
        intent.putExtra("number", activity.number);
        // Starting for a result with request code 0 returns the outcome to IPNumActivity's
        // onActivityResult.
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.filter_bottom_in,
                R.anim.filter_bottom_out);
    }
}
