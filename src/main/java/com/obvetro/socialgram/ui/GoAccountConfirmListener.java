/*
 * Handles OK on the not-enough-beans warning from PayUnlockClickListener by opening
 * AccountActivity; the parent reference only supplies the activity.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.widget.WarningDialog;

class GoAccountConfirmListener implements WarningDialog.OkCallback {
    final PayUnlockClickListener parent;

    GoAccountConfirmListener(PayUnlockClickListener listener) {
        this.parent = listener;
    }

    @Override
    public void onClickOkBtn() {
        Intent i = new Intent(parent.holder.activity, AccountActivity.class);
        parent.holder.activity.startActivity(i);
    }
}
