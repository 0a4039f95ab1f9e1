/*
 * Handles the server reply for the account dialog: it hides the progress bar, restores the OK
 * row's 18dp side padding, then parses the reply as JSON. A code of "0" passes the typed nickname
 * and account to the dialog's listener, if one is set, and closes the dialog. A non-zero code, an
 * empty body or JSON that cannot be parsed shows a warning toast and leaves the dialog open.
 */
package com.obvetro.socialgram.widget;

import android.text.TextUtils;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ParseResponseTask implements Runnable {
    final AliDialog.AccountCheckThread thread;
    private final String responseBody;

    ParseResponseTask(AliDialog.AccountCheckThread thread, String responseBody) {
        this.thread = thread;
        this.responseBody = responseBody;
    }

    @Override
    public void run() {
        thread.dialog.progressBar.setVisibility(View.GONE);
        thread.dialog.okLayout.setPadding(DisplayUtils.dpToPx(18), 0, DisplayUtils.dpToPx(18), 0);
        String resultStr = "";
        try {
            // A null or empty body counts as a network error and stops here.
            if (TextUtils.isEmpty(responseBody)) {
                resultStr = thread.dialog.context.getString(R.string.if_net_error);
                ToastUtils.showWarning(resultStr);
                return;
            }
            JSONObject jSONObject = new JSONObject(responseBody);
            String code = JsonUtils.getStringOrEmpty(jSONObject, "code");
            if (code.equals("0")) {
                if (thread.dialog.listener != null) {
                    String account = thread.dialog.accountInput.getText().toString();
                    String aliName = thread.dialog.nicknameInput.getText().toString();
                    thread.dialog.listener.onAccountSaved(aliName, account);
                }
                thread.dialog.dismiss();
            } else {
                String message = JsonUtils.getStringOrEmpty(jSONObject, "msg");
                // A non-zero code and the server's message are turned into display text by
                // ConnectUtil.
                resultStr = ConnectUtil.getErrorMessage(code, message);
                ToastUtils.showWarning(resultStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultStr = thread.dialog.context.getString(R.string.connectutil_resolve_fail, e.getMessage());
            ToastUtils.showWarning(resultStr);
        }
    }
}
