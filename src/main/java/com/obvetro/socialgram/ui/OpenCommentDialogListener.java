/*
 * Opens the comment dialog for the post at the adapter's current position, after first deciding
 * whether the logged-in user may comment. The post's id, author name, avatar, author id and
 * comment count go into the dialog's arguments along with that flag. A CommentDialogResultListener
 * is attached so that a successful close reloads the post.
 */
package com.obvetro.socialgram.ui;

import android.os.Bundle;
import android.view.View;

import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.widget.CommentDialog;

/**
 * 描述：点击评论事件
 */
class OpenCommentDialogListener implements View.OnClickListener {

    final PostDetailActivity.TimelineAdapter owner;

    OpenCommentDialogListener(PostDetailActivity.TimelineAdapter owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        int position = owner.getCurrentPosition();
        // A position of -1 means there is no current item, so the click is ignored.
        if (position != -1) {
            final DatTimeLine timeLine = owner.items.get(position);
            String momentId = timeLine.getMomentId();
            long momentUserId = timeLine.getMomentUserId();
            int count = timeLine.getCommentsCount();
            String nick = timeLine.getUsername();
            String head = timeLine.getUserImageUrl();
            int likedThisUser = timeLine.getLikedThisUser();
            int likeMe = timeLine.getLikeMe();
            int forbidStrangeComment = timeLine.getForbidStrangeComment();
            boolean commentAllow = false;
            // The logged-in id is read from preferences under the key "userId", to be compared
            // with the post's author.
            long loginId = PrefManager.getInstance().getLong("userId");
            // Commenting is allowed for the post's own author, when strangers are not blocked (a
            // flag other than 1), or when both like values are non-zero. For example, flag 1 with
            // likedThisUser 1 and likeMe 0 denies it to anyone but the author.
            if (loginId == momentUserId || forbidStrangeComment != 1 || (likedThisUser != 0 && likeMe != 0)) {
                commentAllow = true;
            }
            CommentDialog commentDialog = new CommentDialog();
            Bundle bundle = new Bundle();
            bundle.putString("momentId", momentId);
            bundle.putString("nick", nick);
            bundle.putString("head", head);
            bundle.putLong("momentuserid", momentUserId);
            bundle.putInt("count", count);
            bundle.putBoolean("commentAllow", commentAllow);
            commentDialog.setArguments(bundle);
            commentDialog.show(owner.activity.getSupportFragmentManager(), "tag");
            // The listener is attached after show() and keeps the post and its position, so the
            // reload targets the same row.
            commentDialog.setDismissListener(new CommentDialogResultListener(this, timeLine, position));
        }
    }
}
