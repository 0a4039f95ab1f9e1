/*
 * Applies the server's reply to a like toggle on one post row. When the reply's code is "0", it
 * flips the post's liked flag and count locally, updates the row's icon and count text, and tells
 * the activity's listener which display position changed. Any other outcome only shows a warning
 * toast. The row's like layout is re-enabled first on every path.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class LikeResponseTask implements Runnable {

    final PostDetailActivity.LikeThread owner;
    private final String retJson;

    LikeResponseTask(PostDetailActivity.LikeThread owner, String retJson) {

        this.owner = owner;
        this.retJson = retJson;
    }

    @Override
    public void run() {

        // The layout is re-enabled before parsing, so the row can be tapped again even when the
        // reply is empty or malformed.
        owner.holder.likeLayout.setEnabled(true);
        try {
            if (TextUtils.isEmpty(retJson)) {
                ToastUtils.showWarning(owner.activity.getString(R.string.if_net_error));
            } else {
                JSONObject json = new JSONObject(retJson);
                String code = json.optString("code");
                if (code.equals("0")) {
                    // The new state is derived from the local flag rather than read from the
                    // reply, so the flag must still reflect what was shown when the request was
                    // sent.
                    int isLike = owner.line.getLikedThisMoment();
                    int count = owner.line.getLikedCount();
                    // Flag 1 means the post was liked, so this branch undoes it: a count of 5
                    // becomes 4 and the flag becomes 0. Otherwise, 5 becomes 6 and the flag
                    // becomes 1.
                    if (isLike == 1) {
                        owner.holder.likeIcon.setImageBitmap(owner.likeBitmap);
                        owner.holder.likeText.setText(String.valueOf(count - 1));
                        owner.line.setLikedThisMoment(0);
                        owner.line.setLikedCount(count - 1);
                    } else {
                        owner.holder.likeIcon.setImageBitmap(owner.dislikeBitmap);
                        owner.line.setLikedThisMoment(1);
                        owner.holder.likeText.setText(String.valueOf(count + 1));
                        owner.line.setLikedCount(count + 1);
                    }
                    if (owner.activity.listener != null) {
                        // The post's index in displayList is shifted by offset, so index 2 with
                        // offset 10 reports 12; a post missing from the list gives indexOf -1, so
                        // offset - 1 is reported.
                        int position = owner.activity.displayList.indexOf(owner.line) + owner.activity.offset;
                        owner.activity.listener.onItemUpdated(owner.line, position);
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
