/*
 * Applies the server reply to a newly sent comment or reply. The progress bar is hidden and the
 * send button enabled again whatever the outcome. When the code is "0", the comment gets its
 * server id and is added to the list, creating the adapter if none exists. Then the count goes up,
 * the input and mention lists are cleared, and an experience toast may appear.
 */
package com.obvetro.socialgram.widget;

import android.text.TextUtils;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatComment;
import com.obvetro.socialgram.ui.NeonActivity;
import com.obvetro.socialgram.utils.ConnectUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable for processing comment publish response.
 */
class PublishResponseTask implements Runnable {
    private final String response;
    /**
     * The send request that produced this reply. It holds the new comment, the comment being
     * answered if any, and the dialog.
     */
    final CommentDialog.SendCommentThread owner;

    PublishResponseTask(CommentDialog.SendCommentThread owner, String response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        // Runs before parsing, so a failed send still leaves the button usable.
        owner.dialog.progress.setVisibility(View.GONE);
        owner.dialog.sendButton.setEnabled(true);
        try {
            if (TextUtils.isEmpty(response)) {
                ToastUtils.showWarning(owner.dialog.activity.getString(R.string.if_net_error));
            } else {
                JSONObject json = new JSONObject(response);
                String code = json.optString("code");
                if (code.equals("0")) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // The new id comes from data.commentId. A missing value gives 0 through
                        // optLong.
                        long commentId = data.optLong("commentId");
                        // When a comment is being answered, that comment is updated with the new
                        // id and the new comment takes its details from it. Otherwise only the new
                        // comment gets the id.
                        if (owner.replyTo != null) {
                            owner.replyTo.updateAfterPublish(commentId);
                            owner.comment.updateAfterReply(owner.replyTo);
                            if (owner.dialog.adapter != null) {
                                owner.dialog.adapter.getComments();
                            }
                        } else {
                            owner.comment.updateAfterPublish(commentId);
                        }
                        // With no adapter yet, the list becomes visible and a new adapter starts
                        // with just this comment. commentCount is set to 1.
                        if (owner.dialog.adapter == null) {
                            List<DatComment> comments = new ArrayList<>();
                            comments.add(owner.comment);
                            owner.dialog.emptyLayout.setVisibility(View.GONE);
                            owner.dialog.commentList.setVisibility(View.VISIBLE);
                            owner.dialog.adapter = owner.dialog.new CommentAdapter(
                                    owner.dialog.activity, owner.dialog.commentList, comments);
                            owner.dialog.commentCount = comments.size();
                            owner.dialog.commentList.setAdapter(owner.dialog.adapter);
                        } else {
                            // The flag tells the adapter whether the new comment was a reply.
                            owner.dialog.adapter.addComment(owner.comment, owner.replyTo != null);
                        }
                    }
                    // This block runs on code "0" even when data is missing, so the title count
                    // still goes up in that case.
                    owner.dialog.commentAdded = true;
                    owner.dialog.titleView.setText(owner.dialog.activity.getString(
                            R.string.commentpopup_title, ++owner.dialog.count));
                    owner.dialog.inputEdit.setText("");
                    // The mention lists are cleared along with the text, so the next comment does
                    // not reuse earlier mentions.
                    owner.dialog.atUserIds.clear();
                    owner.dialog.atUserNames.clear();
                    boolean showPendingTitle = NeonActivity.showPendingTitle(owner.dialog.activity);
                    JSONObject userLevelInfo = json.optJSONObject("userLevelInfo");
                    int isSuccess = 0;
                    int ex = 0;
                    if (userLevelInfo != null) {
                        isSuccess = userLevelInfo.optInt("isSuccess");
                        ex = userLevelInfo.optInt("ex");
                    }
                    // The toast needs a positive ex, isSuccess equal to 1 and no pending title. If
                    // userLevelInfo is missing, both values stay 0 and no toast appears.
                    if (ex > 0 && isSuccess == 1 && !showPendingTitle) {
                        ToastUtils.showSign(ex, 2);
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
