/*
 * Gathers everything a reply on the comment detail screen needs from preferences, the cached
 * account, the input box, the parent comment and the adapter's items, then queues it on the
 * activity's executor. The mention ids and names filled in by the mention listeners go out with
 * the reply in both objects.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.DatComment;
import com.obvetro.socialgram.model.IFComment;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.PrefManager;

// 点击评论详情的发送按钮
class CommentSendListener implements View.OnClickListener {

    final SubCommActivity activity;

    CommentSendListener(SubCommActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds a local DatComment and an IFComment request from the same fields and hands both to
     * SendCommentThread.
     */
    public void onClick(View view) {
        long myUserId = PrefManager.getInstance().getLong("userId");
        DatAccount account = ConnectUtil.getInstance().loadAccount();
        // When no account is cached, the local comment gets empty strings for the avatar URL and
        // nickname instead of null.
        String myImageUrl = "";
        String myNickname = "";
        if (account != null) {
            myImageUrl = account.getImageUrl();
            myNickname = account.getNickname();
        }

        String content = this.activity.commentInput.getText().toString();
        String hint = this.activity.commentInput.getHint().toString();
        long momentUserId = this.activity.parentComment.getMomentUserId();
        String momentId = this.activity.parentComment.getMomentId();
        long commentId = this.activity.parentComment.getCommentId();
        long destUserId;
        String destNickname;
        // A hint other than the default post-detail hint means the user picked a row to reply to,
        // so selectedPosition indexes the adapter items. With the default hint, the reply targets
        // item 0. Both paths need the items list to be non-empty.
        if (!hint.equals(this.activity.getString(R.string.postdetail_hint))) {
            DatComment selected = (DatComment) this.activity.adapter.getItems().get(this.activity.selectedPosition);
            destUserId = selected.getUserId();
            destNickname = selected.getNickname();
        } else {
            DatComment first = (DatComment) this.activity.adapter.getItems().get(0);
            destUserId = first.getUserId();
            destNickname = first.getNickname();
        }

        // Only the local copy carries the sender's own id, avatar, nickname and the current device
        // time. The remaining numeric fields start at 0 and the next field is null.
        DatComment localComment = new DatComment(momentUserId, commentId, destNickname, destUserId, momentId, content, myUserId, myImageUrl, myNickname,
                System.currentTimeMillis(), 0, 0, 0, null, this.activity.atUserIds,
                this.activity.atNames);
        IFComment request = new IFComment(momentUserId, content, momentId, commentId, destUserId, this.activity.atUserIds, this.activity.atNames);
        this.activity.executor.execute(this.activity.new SendCommentThread(request, localComment));
    }

}
