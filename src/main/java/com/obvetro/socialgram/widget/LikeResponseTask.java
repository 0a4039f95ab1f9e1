/*
 * Applies the server reply to a like toggle. Only when the code is "0" does it flip the comment's
 * like state, adjust its count by one and update the row's icon and count text. On an empty reply,
 * a failure code or bad JSON it shows a warning and leaves the comment and row unchanged.
 */
package com.obvetro.socialgram.widget;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable for processing like/unlike response.
 */
class LikeResponseTask implements Runnable {
    private final String response;
    /**
     * The like request that produced this reply. It holds the comment, the row holder and the two
     * bitmaps.
     */
    final CommentDialog.LikeThread owner;

    LikeResponseTask(CommentDialog.LikeThread owner, String response) {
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
                if (code.equals("0")) {
                    // The like state is read before it changes. It decides the direction of the
                    // toggle.
                    int isLike = owner.comment.getIsLike();
                    int likeCount = owner.comment.getLikeCount();
                    // A value of 1 means the comment was liked, so this reply is an unlike.
                    // Example: a count of 5 becomes 4 and the state becomes 0.
                    if (isLike == 1) {
                        owner.holder.likeIcon.setImageBitmap(owner.likeIcon);
                        // The count is decremented before it is shown, so the text and the stored
                        // count stay equal.
                        owner.holder.likeCountView.setText(String.valueOf(--likeCount));
                        owner.comment.setIsLike(0);
                        owner.comment.setLikeCount(likeCount);
                    } else {
                        owner.holder.likeIcon.setImageBitmap(owner.unlikeIcon);
                        owner.comment.setIsLike(1);
                        owner.holder.likeCountView.setText(String.valueOf(++likeCount));
                        owner.comment.setLikeCount(likeCount);
                    }
                } else {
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
