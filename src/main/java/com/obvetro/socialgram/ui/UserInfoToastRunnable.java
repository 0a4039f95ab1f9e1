/*
 * Shows the result of a request as a warning toast. Empty response text shows the network error
 * string and code "0" shows the customtoast_black_suc string. Any other code shows ConnectUtil's
 * message for the code and "msg", and unparsable JSON shows the parse failure string.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoToastRunnable implements Runnable {
    final OtherInfoActivity.LoadVideoIntroThread owner;
    private final String text;

    UserInfoToastRunnable(OtherInfoActivity.LoadVideoIntroThread loadVideoIntroThread, String str) {
        owner = loadVideoIntroThread;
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
            // A missing "code" key yields no "0" from optString, so it falls into the error
            // branch.
            String optString = jSONObject.optString("code");
            if (optString.equals("0")) {
                ToastUtils.showWarning(owner.activity.getString(R.string.customtoast_black_suc));
            } else {
                ToastUtils.showWarning(ConnectUtil.getErrorMessage(optString, jSONObject.optString("msg")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The exception message fills the format argument of the parse failure string.
            ToastUtils.showWarning(owner.activity.getString(R.string.connectutil_resolve_fail, new Object[]{e.getMessage()}));
        }
    }
}
