/*
 * Records the result of making a post private on the detail screen. On code "0", and only when the
 * screen was launched with type 0, it updates one of the two pending lists kept by the activity,
 * chosen by the endpoint the screen shows. The success toast is shown for any launch type. Other
 * outcomes show a warning toast.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SetPrivateResponseTask implements Runnable {
    final PostDetailActivity.MomentActionThread owner;
    private final String retJson;
    private final DatTimeLine line;

    SetPrivateResponseTask(PostDetailActivity.MomentActionThread owner, String retJson, DatTimeLine line) {

        this.owner = owner;
        this.retJson = retJson;
        this.line = line;
    }

    @Override
    public void run() {

        owner.activity.loadingDialog.dismiss();
        try {
            if (TextUtils.isEmpty(retJson)) {
                ToastUtils.showWarning(owner.activity.getString(R.string.if_net_error));
            } else {
                JSONObject json = new JSONObject(retJson);
                String code = json.optString("code");
                if (code.equals("0")) {
                    // The lists change only for launch type 0; with any other launch type, only
                    // the toast is shown.
                    if (owner.activity.launchType == 0) {
                        // When the screen uses the detail endpoint, the post is queued in
                        // toPrivateList, and the contains check keeps it from being added twice.
                        if (owner.activity.interfaceType.equals(ConnectUtil.momentDetailUrl)) {
                            if (!owner.activity.toPrivateList.contains(line)) {
                                owner.activity.toPrivateList.add(line);
                            }
                        } else if (owner.activity.interfaceType.equals(ConnectUtil.privateMomentUrl)) {
                            if (owner.activity.toPublicList.contains(line)) {
                                owner.activity.toPublicList.remove(line);
                            }
                        }
                    }
                    ToastUtils.showWarning(owner.activity.getString(R.string.customtoast_toprivate_suc));
                } else {
                    String message = json.optString("msg");
                    String errorStr = ConnectUtil.getErrorMessage(code, message);
                    ToastUtils.showWarning(errorStr);
                }
            }
        } catch (JSONException e) {
            // A parse failure leaves both lists unchanged.
            e.printStackTrace();
            ToastUtils.showWarning(owner.activity.getString(R.string.connectutil_resolve_fail, e.getMessage()));
        }
    }

}
