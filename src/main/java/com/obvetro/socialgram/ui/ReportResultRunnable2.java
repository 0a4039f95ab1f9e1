/*
 * Shows the outcome of a report request as a warning toast. Empty response text reads as a network
 * error and code "0" as success. Any other code shows ConnectUtil's message for the code and
 * "msg", and text that fails to parse shows the parse failure string.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ReportResultRunnable2 implements Runnable {
    final OtherInfoActivity.ReportThread owner;
    private final String text;

    ReportResultRunnable2(OtherInfoActivity.ReportThread reportThread, String str) {
        owner = reportThread;
        text = str;
    }

    @Override
    public void run() {
        try {
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showWarning(owner.activity.getString(R.string.if_net_error));
                return;
            }
            JSONObject jSONObject = new JSONObject(text);
            // When "code" is absent, optString returns no "0", so equals fails and the error
            // branch runs.
            String optString = jSONObject.optString("code");
            if (optString.equals("0")) {
                ToastUtils.showWarning(owner.activity.getString(R.string.customtoast_report_suc));
            } else {
                ToastUtils.showWarning(ConnectUtil.getErrorMessage(optString, jSONObject.optString("msg")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The exception message fills the resource's format argument.
            ToastUtils.showWarning(owner.activity.getString(R.string.connectutil_resolve_fail, new Object[]{e.getMessage()}));
        }
    }
}
