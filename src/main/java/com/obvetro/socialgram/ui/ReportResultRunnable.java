/*
 * Turns the server reply to a report request into a toast. An empty reply shows the network error
 * text, code "0" the report success text, and any other code the message ConnectUtil maps from it
 * and the reply's msg. Malformed JSON shows a parse-failure text carrying the exception message.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ReportResultRunnable implements Runnable {
  final ChatDetailActivity.ReportThread owner;

  private final String json;

  ReportResultRunnable(ChatDetailActivity.ReportThread owner, String json) {
    this.owner = owner;
    this.json = json;
  }

  @Override
  public void run() {
    try {
      if (TextUtils.isEmpty(json)) {
        ToastUtils.showWarning(owner.activity.getString(R.string.if_net_error));
      } else {
        JSONObject root = new JSONObject(json);
        // A missing code field reads as an empty string, which takes the error branch.
        String code = root.optString("code");
        if (code.equals("0")) {
          ToastUtils.showWarning(owner.activity.getString(R.string.customtoast_report_suc));
        } else {
          String message = ConnectUtil.getErrorMessage(code, root.optString("msg"));
          ToastUtils.showWarning(message);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
      ToastUtils.showWarning(owner.activity.getString(R.string.connectutil_resolve_fail,
          e.getMessage()));
    }
  }

}
