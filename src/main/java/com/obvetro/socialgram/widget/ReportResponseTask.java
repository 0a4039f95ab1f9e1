/*
 * Handles the server reply to a comment report. Every outcome shows one toast: a network error for
 * an empty reply, a success message for code "0", the server's message for any other code, or a
 * parse failure for bad JSON.
 */
package com.obvetro.socialgram.widget;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable for processing report response.
 */
class ReportResponseTask implements Runnable {
    private final String response;
    final CommentDialog.ReportThread owner;

    ReportResponseTask(CommentDialog.ReportThread owner, String response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            if (TextUtils.isEmpty(response)) {
                ToastUtils.showWarning(owner.dialog.activity.getString(R.string.if_net_error));
            } else {
                JSONObject json = new JSONObject(response);
                String code = json.optString("code");
                // Only the string "0" counts as success. A missing code is read as an empty string
                // and goes to the error branch.
                if (code.equals("0")) {
                    ToastUtils.showWarning(owner.dialog.activity.getString(R.string.customtoast_report_suc));
                } else {
                    // The toast text comes from ConnectUtil, built from the code and the server's
                    // msg field.
                    String error = ConnectUtil.getErrorMessage(code, json.optString("msg"));
                    ToastUtils.showWarning(error);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showWarning(owner.dialog.activity.getString(R.string.connectutil_resolve_fail, e.getMessage()));
        }
    }
}
