/*
 * On click, opens an AtFriendsDialog over the comment dialog's activity and attaches an
 * AtFriendsSelectListener, which writes the chosen friends back into that same comment dialog.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class AtFriendsClickListener implements View.OnClickListener {
    final CommentDialog dialog;

    AtFriendsClickListener(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AtFriendsDialog atFriendsDialog = new AtFriendsDialog(this.dialog.activity);
        atFriendsDialog.show();
        atFriendsDialog.setListener(new AtFriendsSelectListener(this));
    }
}
