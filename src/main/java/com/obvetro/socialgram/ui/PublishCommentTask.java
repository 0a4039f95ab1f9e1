/*
 * Applies the server's answer to sending a reply. It always re-enables the send button and closes
 * the loading dialog first. On code "0" it stamps the new comment id on the pending comment,
 * updates the parent comment, inserts the reply and raises the title count. It also clears the
 * input and its mention lists, and may show a reward toast. Failures show a toast instead.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PublishCommentTask implements Runnable {
    final SubCommActivity.SendCommentThread host;
    private final String response;

     PublishCommentTask(SubCommActivity.SendCommentThread thread, String json) {
        this.host = thread;
        this.response = json;
    }

    @Override
    public void run() {
        host.activity.sendButton.setEnabled(true);
        host.activity.loadingDialog.dismiss();
        try {
            if (TextUtils.isEmpty(this.response)) {
                ToastUtils.show(host.activity.getString(R.string.if_net_error));
            } else {
                JSONObject msg = new JSONObject(this.response);
                String code = msg.optString("code");
                if (code.equals("0")) {
                    JSONObject data = msg.optJSONObject("data");
                    // Without a data object the reply is not inserted, yet the count, the input
                    // and the mention lists are still updated below.
                    if (data != null) {
                        long commentId = data.optLong("commentId");
                        // The server id is set before the parent is updated and the reply is
                        // inserted, so both see it.
                        host.parentComment.updateAfterPublish(commentId);
                        host.activity.parentComment.updateAfterReply(host.parentComment);
                        host.activity. adapter.insertComment(host.parentComment);
                    }
                    host.activity. dataChanged = true;
                    // The prefix increment updates the stored total first. For example, 4 becomes
                    // 5 and the title shows 5.
                    host.activity.titleView.setText(host.activity.getString(R.string.subcomm_title, new Object[]{Integer.valueOf(++host.activity.totalComments)}));
                    host.activity.adapter.setHeaderCount(1);
                    host.activity.commentInput.setText("");
                    host.activity.commentInput.clearFocus();
                    host.activity.adapter.notifyHeaderInserted();
                    // Mention ids and names are cleared together, so the next message starts with
                    // no mentions.
                    host.activity.atUserIds.clear();
                    host.activity.atNames.clear();
                    AppUtil.hideKeyboard(host.activity);
                    // The result is kept to decide below whether the reward toast is suppressed.
                    boolean isTitleVisible = NeonActivity.showPendingTitle(host.activity);
                    JSONObject levelInfo = msg.optJSONObject("userLevelInfo");
                    // Both values default to 0, so a response without userLevelInfo never shows
                    // the reward toast.
                    int ret = 0;
                    int exAward = 0;
                    if (levelInfo != null) {
                        ret = levelInfo.optInt("isSuccess");
                        exAward = levelInfo.optInt("ex");
                    }
                    // All three conditions must hold. For example, ex=10 with isSuccess=1 and no
                    // title shown gives the toast; ex=10 with isSuccess=0 does not.
                    if (exAward > 0 && ret == 1 && !isTitleVisible) {
                        ToastUtils.showSign(exAward, 2);
                    }
                } else {
                    String message = msg.optString("msg");
                    ToastUtils.show(ConnectUtil.getErrorMessage(code, message));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(host.activity.getString(R.string.connectutil_resolve_fail, new Object[]{e.getMessage()}));
        }
    }
}
