/*
 * Shows the outcome of a comment report request. It always closes the loading dialog first. A
 * success toast is shown for code "0". Any other code gets the server's error text through
 * ConnectUtil. An empty response gets a network-error message, and invalid JSON gets a
 * parse-failure message.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ReportResultTask implements Runnable {
    final  SubCommActivity.ReportCommentThread host;
    private final String           response;

     ReportResultTask( SubCommActivity.ReportCommentThread thread, String json) {
        this.host = thread;
        this.response = json;
    }

    @Override
    public void run() {
        host.activity.loadingDialog.dismiss();
        try {
            if (TextUtils.isEmpty(this.response)) {
                ToastUtils.show(host.activity.getString(R.string.if_net_error));
            } else {
                // Only "code" and, on failure, "msg" are read; the rest of the response is
                // ignored.
                JSONObject message = new JSONObject(this.response);
                String code = message.optString("code");
                if (code.equals("0")) {
                    ToastUtils.show(host.activity.getString(R.string.customtoast_report_suc));
                } else {
                    String msg = message.optString("msg");
                    ToastUtils.show(ConnectUtil.getErrorMessage(code, msg));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(host.activity.getString(R.string.connectutil_resolve_fail, new Object[]{e.getMessage()}));
        }
    }
}
