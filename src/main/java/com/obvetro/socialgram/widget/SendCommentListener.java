/*
 * Builds and sends a comment when Send is pressed. Reply mode is taken from the input hint; in it,
 * the comment at the dialog's replyPosition supplies the reply target. The request body and a
 * local DatComment are built from the input text, the mention lists and the signed-in account.
 * Both go to a SendCommentThread on the dialog's executor.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.DatComment;
import com.obvetro.socialgram.model.IFComment;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.PrefManager;

/**
 * OnClickListener for the "Send" button in CommentDialog.
 */
class SendCommentListener implements View.OnClickListener {
    final CommentDialog dialog;

    SendCommentListener(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // When commenting is not allowed, only a warning appears. The button stays enabled and
        // nothing is sent.
        if (!dialog.commentAllowed) {
            ToastUtils.showWarning(dialog.getString(R.string.customtoast_forbid_comment));
        } else {
            // The button stays disabled until PublishResponseTask enables it again, so a second
            // tap cannot send a duplicate.
            dialog.sendButton.setEnabled(false);
            final String commentContent = dialog.inputEdit.getText().toString();
            final String hint = dialog.inputEdit.getHint().toString();
            long _replyCommentId = -1L;
            String _replyNickname = "";
            long _replyUserId = -1L;
            final int replyUserIndex;
            // Any hint other than the default one means the user is replying to a comment
            if (hint.equals(dialog.getString(R.string.postdetail_hint))) {
                replyUserIndex = 0;
            } else {
                replyUserIndex = 1;
            }
            DatComment _replyTo = null;
            final IFComment ifComment;
            if (replyUserIndex != 0) {
                // Reply mode needs an adapter and a valid replyPosition. The menu's reply action
                // sets both before the hint changes.
                _replyTo = dialog.adapter.getComments().get(dialog.replyPosition);
                _replyCommentId = _replyTo.getCommentId();
                _replyUserId = _replyTo.getUserId();
                _replyNickname = _replyTo.getNickname();
                // A reply adds the answered comment's id and its author's id to the request. A
                // plain comment leaves them out.
                ifComment = new IFComment(dialog.momentUserId, commentContent, dialog.momentId, _replyCommentId, _replyUserId, dialog.atUserIds, dialog.atUserNames);
            } else {
                ifComment = new IFComment(dialog.momentUserId, commentContent, dialog.momentId, dialog.atUserIds, dialog.atUserNames);
            }
            PrefManager prefManager = PrefManager.getInstance();
            // The sender's id comes from stored preferences. Avatar and nickname stay empty
            // strings when no account loads.
            long userId = prefManager.getLong("userId");
            ConnectUtil connectUtil = ConnectUtil.getInstance();
            DatAccount account = connectUtil.loadAccount();
            String avatar = "";
            String nickname = "";
            if (account != null) {
                avatar = account.getImageUrl();
                nickname = account.getNickname();
            }
            DatComment comment;
            // The local comment uses the current time and zero counts. In reply mode it is passed
            // as the new comment, and _replyTo holds the comment being answered. Otherwise it is
            // passed in the _replyTo slot and comment stays null.
            if (replyUserIndex != 0) {
                comment = new DatComment(dialog.momentUserId, _replyCommentId, _replyNickname, _replyUserId, dialog.momentId, commentContent, userId, avatar, nickname, System.currentTimeMillis(), 0, 0, 0, null, dialog.atUserIds, dialog.atUserNames);
            } else {
                _replyTo = new DatComment(dialog.momentUserId, _replyCommentId, _replyNickname, _replyUserId, dialog.momentId, commentContent, userId, avatar, nickname, System.currentTimeMillis(), 0, 0, 0, null, dialog.atUserIds, dialog.atUserNames);
                comment = null;
            }
            dialog.executor.execute(dialog.new SendCommentThread(ifComment, _replyTo, comment));
        }
    }
}
