/*
 * Applies the server's answer to a like or unlike on one comment row. It always closes the loading
 * dialog first. On code "0" it flips the comment's like state from its current value. It then
 * swaps the icon bitmap and moves the count by one, in both the view holder and the model. An
 * empty response, any other code or a parse error shows a toast.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class LikeResultTask implements Runnable {

    final SubCommActivity.LikeCommentThread host;
    private final String response;

    LikeResultTask(SubCommActivity.LikeCommentThread thread, String json) {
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
                JSONObject message = new JSONObject(this.response);
                String code = message.optString("code");
                if (code.equals("0")) {
                    // The model's isLike still holds the state from before the request, so it
                    // decides which way to flip.
                    host.activity. dataChanged = true;
                    int isLike = host. comment.getIsLike();
                    int count = host. comment.getLikeCount();
                    // isLike 1 is undone: a count of 7 becomes 6 and the default bitmap is shown.
                    // Any other value becomes 1: 7 becomes 8 with the other bitmap.
                    if (isLike == 1) {
                        host. holder.likeIcon.setImageBitmap(host. defaultBitmap);
                        // The prefix operator changes count before it is both displayed and
                        // stored, so the view and the model agree.
                        host. holder.likeCountView.setText(String.valueOf(--count));
                        host. comment.setIsLike(0);
                        host. comment.setLikeCount(count);
                    } else {
                        host. holder.likeIcon.setImageBitmap(host. fallbackBitmap);
                        host. comment.setIsLike(1);
                        host. holder.likeCountView.setText(String.valueOf(++count));
                        host. comment.setLikeCount(count);
                    }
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
