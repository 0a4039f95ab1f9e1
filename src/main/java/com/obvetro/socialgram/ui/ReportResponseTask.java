/*
 * Turns a JSON reply passed from the owning report thread into one warning toast, after closing
 * the activity's loading dialog. An empty reply gives the network-error text and code "0" gives
 * the report-success text. Other codes are translated by ConnectUtil using the reply's msg, and
 * malformed JSON gives the parse-failure text.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ReportResponseTask implements Runnable {
    final PostDetailActivity.ReportThread owner;
    private final String retJson;

    ReportResponseTask(PostDetailActivity.ReportThread owner, String retJson) {

        this.owner = owner;
        this.retJson = retJson;
    }

    @Override
    public void run() {
        // The dialog is dismissed up front, so it closes whether the reply is empty, an error or
        // malformed.
        owner.activity.loadingDialog.dismiss();
        try {
            // Both null and "" count as empty here, so neither reaches the JSON parser.
            if (TextUtils.isEmpty(retJson)) {
                ToastUtils.showWarning(owner.activity.getString(R.string.if_net_error));
            } else {
                JSONObject json = new JSONObject(retJson);
                String code = json.optString("code");
                // A missing code reads as "" through optString and is handled as an error, not as
                // success.
                if (code.equals("0")) {
                    ToastUtils.showWarning(owner.activity.getString(R.string.customtoast_report_suc));

                } else {
                    String message = json.optString("msg");
                    String errorStr = ConnectUtil.getErrorMessage(code, message);
                    ToastUtils.showWarning(errorStr);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The parser's message fills the resource string's placeholder.
            ToastUtils.showWarning(owner.activity.getString(R.string.connectutil_resolve_fail, e.getMessage()));
        }
    }
}
