/*
 * On click, opens a GiftDialog for the moment shown in the comment dialog. It passes the moment's
 * user id, the moment id, the flag true, and the dialog's nick and head values.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class CommentSendClickListener implements View.OnClickListener {
    final CommentDialog dialog;

    CommentSendClickListener(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        new GiftDialog(this.dialog.activity, this.dialog.momentUserId, this.dialog.momentId, true, this.dialog.nick, this.dialog.head).show();
    }
}
