/*
 * Opens the friend-mention dialog from the comment screen and gives it a selection listener that
 * writes the chosen friends back into this activity.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.widget.AtFriendsDialog;

class AtFriendsClickListener implements View.OnClickListener {

    final SubCommActivity activity;

    AtFriendsClickListener(SubCommActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        AtFriendsDialog dialog = new AtFriendsDialog(this.activity);
        dialog.show();
        dialog.setListener(new AtFriendsSelectListener(this));
    }

}
