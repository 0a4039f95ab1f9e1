/*
 * Thread that checks the phone number with the server and then uses the activity's actionType and
 * the returned code to decide whether verification goes on. Codes 0 and 10003 also set
 * accountState to 1 or 2. Types 0 and 4 go on only with code 0, and type 2 only with 10003. Errors
 * are shown by Runnables posted to the UI thread, and any other actionType does nothing further.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.utils.ConnectUtil;

import org.json.JSONException;
import org.json.JSONObject;

class FindPSWRequestThread extends Thread {

    /**
     * When true, a passing check calls showVerifyResult with verifyResultFlag; when false, it
     * calls submitVerificationCode.
     */
    private final boolean useVerifyResult;
    private final boolean verifyResultFlag;
    final FindPSWActivity activity;

    FindPSWRequestThread(FindPSWActivity activity, boolean z, boolean z2) {
        this.activity = activity;
        this.useVerifyResult = z;
        this.verifyResultFlag = z2;
    }

    @Override
    public void run() {
        this.activity.showLoadingDialog();
        // The loading dialog is hidden as soon as the call returns, before the response is
        // examined, so every exit path below leaves it hidden.
        String result = ConnectUtil.getInstance().checkTelNum(this.activity.phoneNumber, this.activity.countryCode);
        this.activity.hideLoadingDialog();
        if (TextUtils.isEmpty(result)) {
            this.activity.runOnUiThread(new FindPSWNetErrorToast(this));
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String msg = object.optString("msg");
            if (TextUtils.isEmpty(code)) {
                this.activity.runOnUiThread(new FindPSWNetErrorToastAlt(this));
                return;
            }
            // accountState is written before the actionType branch, so it changes even when that
            // branch then reports an error; for example, type 0 with code 10003 sets state 2 and
            // still shows an error.
            if (code.equals("0") || code.equals("10003")) {
                this.activity.accountState = code.equals("0") ? 1 : 2;
            }
            if (this.activity.actionType == 0) {
                if (code.equals("0")) {
                    if (this.useVerifyResult) {
                        this.activity.showVerifyResult(this.verifyResultFlag);
                    } else {
                        this.activity.submitVerificationCode();
                    }
                } else {
                    this.activity.runOnUiThread(new FindPSWRequestErrorToast(this, code, msg));
                }
            } else if (this.activity.actionType == 2) {
                if (code.equals("10003")) {
                    if (this.useVerifyResult) {
                        this.activity.showVerifyResult(this.verifyResultFlag);
                    } else {
                        this.activity.submitVerificationCode();
                    }
                } else {
                    this.activity.runOnUiThread(new FindPSWRetryErrorToast(this, code, msg));
                }
            } else if (this.activity.actionType == 4) {
                if (code.equals("0")) {
                    if (this.useVerifyResult) {
                        this.activity.showVerifyResult(this.verifyResultFlag);
                    } else {
                        this.activity.submitVerificationCode();
                    }
                } else {
                    this.activity.runOnUiThread(new FindPSWCheckErrorToast(this, code, msg));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.activity.runOnUiThread(new FindPSWParseErrorToast(this, e));
        }
    }
}
