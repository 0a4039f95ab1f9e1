/*
 * Applies the server's answer to a sub-comment delete. It always closes the loading dialog first.
 * On code "0" it marks the activity data as changed, lowers the count shown in the title and
 * removes the item at the thread's position. An empty response, any other code or unparsable JSON
 * each end in a toast.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteSubCommTask implements Runnable {
    final  SubCommActivity.DeleteCommentThread host;
    private final String                response;

     DeleteSubCommTask( SubCommActivity.DeleteCommentThread thread, String json) {
        this.host = thread;
        this.response = json;
    }

    @Override
    public void run() {
        host.activity.loadingDialog.dismiss();
        try {
            // A null or empty response is treated as a network error.
            if (TextUtils.isEmpty(this.response)) {
                ToastUtils.show(host.activity.getString(R.string.if_net_error));
            } else {
                JSONObject message = new JSONObject(this.response);
                String code = message.optString("code");
                if (code.equals("0")) {
                    host.activity. dataChanged = true;
                    // The prefix decrement updates the stored total before formatting. For
                    // example, 5 becomes 4 and the title shows 4.
                    host.activity.titleView.setText(host.activity.getString(R.string.subcomm_title, new Object[]{Integer.valueOf(--host.activity.totalComments)}));
                    host.activity. adapter.setHeaderCount(1);
                    // The item index comes from the DeleteCommentThread, which got it when
                    // deletion was confirmed.
                    host.activity. adapter.removeItem(host.position);
                    host.activity. adapter.notifyHeaderInserted();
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
