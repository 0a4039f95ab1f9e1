/*
 * Completes a paid-post purchase on the detail screen from a JSON reply. When the code is "0", it
 * hides the pay overlay and starts the video. When a listener is set, it also marks the post as
 * paid and reports it. It then deducts the post's price from the stored account's gold balance and
 * broadcasts the balance change. Empty, failing or malformed replies each show a warning toast
 * instead.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PayResponseTask implements Runnable {
    final PostDetailActivity.MomentShareThread owner;
    private final String retJson;

    PayResponseTask(PostDetailActivity.MomentShareThread owner, String retJson) {

        this.owner = owner;
        this.retJson = retJson;
    }

    @Override
    public void run() {

        // The dialog is closed before anything else, so it never stays open after any reply.
        owner.activity.loadingDialog.dismiss();
        try {
            if (TextUtils.isEmpty(retJson)) {
                ToastUtils.showWarning(owner.activity.getString(R.string.if_net_error));
            } else {
                JSONObject json = new JSONObject(retJson);
                String code = json.optString("code");
                if (code.equals("0")) {
                    owner.holder.payLayout.setVisibility(View.GONE);
                    owner.holder.videoPlayer.playWithWifi();
                    // The paid flag is set only when a listener exists. The reported position is
                    // the post's displayList index plus offset.
                    if (owner.activity.listener != null) {
                        owner.line.setPayed(1);
                        int position = owner.activity.displayList.indexOf(owner.line) + owner.activity.offset;
                        owner.activity.listener.onItemUpdated(owner.line, position);
                    }
                    // The balance is adjusted locally rather than fetched again: 100 beans minus a
                    // price of 30 saves 70. If no account is stored, nothing is saved or
                    // broadcast.
                    DatAccount account = ConnectUtil.getInstance().loadAccount();
                    if (account != null) {
                        account.setGoldBean(account.getGoldBean() - owner.line.getPrice());
                        ConnectUtil.getInstance().saveAccount(account);
                        // The broadcast goes through the application context to any receivers
                        // registered for balanceSucAction.
                        Intent balanceIntent = new Intent(ConnectUtil.balanceSucAction);
                        MyApplication.getAppContext().sendBroadcast(balanceIntent);
                    }
                } else {
                    String message = json.optString("msg");
                    String errorStr = ConnectUtil.getErrorMessage(code, message);
                    ToastUtils.showWarning(errorStr);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showWarning(owner.activity.getString(R.string.connectutil_resolve_fail, e.getMessage()));
        }
    }
}
