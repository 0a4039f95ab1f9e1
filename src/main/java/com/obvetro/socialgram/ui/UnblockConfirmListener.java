/*
 * Opens OtherInfoActivity for the blacklisted user when the warning dialog's OK button is clicked,
 * passing the id as the long extra "fid".
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.widget.WarningDialog;

class UnblockConfirmListener implements WarningDialog.OkCallback {
    final UnblockClickListener parent;
    private final long userId;

    UnblockConfirmListener(UnblockClickListener parent, long userId) {
        this.parent = parent;
        this.userId = userId;
    }

    @Override
    public void onClickOkBtn() {
        Intent intent = new Intent(parent.holder.activity, OtherInfoActivity.class);
        intent.putExtra("fid", userId);
        parent.holder.activity.startActivity(intent);
    }
}
