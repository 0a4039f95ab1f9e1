/*
 * On OK, starts a new FindPSWActivity for a result with type 0 and the bottom slide animations.
 * The stored phone number is forwarded only when the phone input field has text.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.WarningDialog;

class FindPSWRestartActivityListener implements WarningDialog.OkCallback {

    final FindPSWActivity.MessageHandler callbacks;
    private final FindPSWActivity activity;

    FindPSWRestartActivityListener(FindPSWActivity.MessageHandler messageHandler, FindPSWActivity findPSWActivity) {
        this.callbacks = messageHandler;
        this.activity = findPSWActivity;
    }

    @Override
    public void onClickOkBtn() {
        Intent intent = new Intent(this.activity, FindPSWActivity.class);
        intent.putExtra("type", 0);
        // The text field only decides whether to forward a number; the value sent is the
        // activity's phoneNumber field, not the field's text.
        if (!TextUtils.isEmpty(this.activity.phoneInput.getText().toString())) {
            intent.putExtra("number", this.activity.phoneNumber);
        }
        this.activity.startActivityForResult(intent, 1);
        this.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }
}
