/*
 * Applies a server reply for removing a user from the blacklist, running on the UI thread. The
 * reply text, held in the field named userId, is parsed as JSON. Code "0" removes the matching row
 * from the adapter and shows the empty view if no rows remain, and any other code shows a mapped
 * error message. Empty text shows a network warning, and unparsable JSON shows a parse warning.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatBlackList;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class UnblockResultRunnable implements Runnable {
    final BlackListActivity.DetailFetchThread holder;
    private final String userId;

    UnblockResultRunnable(BlackListActivity.DetailFetchThread holder, String userId) {
        this.holder = holder;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            // Null or empty reply text is treated as a network failure.
            if (TextUtils.isEmpty(userId)) {
                ToastUtils.showWarning(holder.activity.getString(R.string.if_net_error));
            } else {
                JSONObject jo = new JSONObject(userId);
                // optString returns an empty string when code is missing, which takes the error
                // branch.
                String code = jo.optString("code");
                if (code.equals("0")) {
                    //更改本地数据
                    ArrayList<DatBlackList> ls = holder.activity.adapter.getItems();
                    // Removes only the first row whose id equals blackId, then notifies removal at the
                    // same index and stops.
                    for (int i = 0; i < ls.size(); i++) {
                        long fid = ls.get(i).getUserId();
                        if (fid == holder.blackId) {
                            ls.remove(i);
                            holder.activity.adapter.notifyItemRemoved(i);
                            break;
                        }
                    }
                    //提示是否为空
                    if (ls.size() <= 0) {
                        holder.activity.listView.setVisibility(View.GONE);
                        holder.activity.emptyView.setVisibility(View.VISIBLE);
                        holder.activity.emptyView.setText(R.string.blacklist_black_empty);
                    }
                    ToastUtils.showWarning(holder.activity.getString(R.string.customtoast_cancelblack_suc));
                } else {
                    String message = jo.optString("msg");
                    // ConnectUtil turns the code and the server message into the text shown to the
                    // user.
                    message = ConnectUtil.getErrorMessage(code, message);
                    ToastUtils.showWarning(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showWarning(holder.activity.getString(R.string.connectutil_resolve_fail, e.getMessage()));
        }
    }
}
