/*
 * Handles the server reply to a comment deletion. An empty reply shows a network error toast. A
 * non-JSON reply shows a parse-failure toast. A code other than "0" shows the server's error
 * message. When the code is "0", the total shown in the title drops by the comment plus its
 * sub-comments, and the row is removed from the adapter.
 */
package com.obvetro.socialgram.widget;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatComment;
import com.obvetro.socialgram.utils.ConnectUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable for delete comment response processing.
 */
class DeleteResponseTask implements Runnable {
    private final String response;
    /**
     * The delete request that produced this reply. Its dialog field is the comment dialog and its
     * position is the deleted row.
     */
    final CommentDialog.CommentDetailThread dialog;

    DeleteResponseTask(CommentDialog.CommentDetailThread dialog, String response) {
        this.dialog = dialog;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            if (TextUtils.isEmpty(response)) {
                ToastUtils.showWarning(dialog.dialog.getString(R.string.if_net_error));
            } else {
                JSONObject json = new JSONObject(response);
                String code = json.optString("code");
                // Success is the string "0". A missing code becomes an empty string through
                // optString, so it counts as a failure.
                if (code.equals("0")) {
                    // This flag is set on deletion as well as after publishing, so it marks any
                    // change to the comment set.
                    dialog.dialog.commentAdded = true;
                    // The comment is read before removeComment runs. After removal the same index
                    // would point at the next comment.
                    DatComment comment = dialog.dialog.adapter.getComments().get(dialog.position);
                    int subCount = comment.getSubCommentsCount();
                    // The whole thread is subtracted. Example: a count of 10 with a comment that
                    // has 3 sub-comments leaves 10 - 3 - 1 = 6.
                    dialog.dialog.count = dialog.dialog.count - subCount - 1;
                    dialog.dialog.titleView.setText(dialog.dialog.activity.getString(
                            R.string.commentpopup_title, dialog.dialog.count));
                    dialog.dialog.adapter.removeComment(dialog.position);
                } else {
                    String error = ConnectUtil.getErrorMessage(code, json.optString("msg"));
                    ToastUtils.showWarning(error);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showWarning(dialog.dialog.getString(R.string.connectutil_resolve_fail, e.getMessage()));
        }
    }
}
