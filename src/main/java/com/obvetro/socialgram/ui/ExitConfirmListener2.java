/*
 * Carries out the logout once the user confirms. It opens FindPSWActivity with type 5, calls
 * NeonActivity.closeActivity, clears the logged-in flag, removes the Xiaomi push alias when that
 * push service is in use, and closes the settings screen.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.widget.WarningDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

class ExitConfirmListener2 implements WarningDialog.OkCallback {
    final ExitClickListener owner;

    ExitConfirmListener2(ExitClickListener owner) {
        this.owner = owner;
    }

    public void onClickOkBtn() {
        Intent intent = new Intent(this.owner.holder.activity, FindPSWActivity.class);
        intent.putExtra("type", 5);
        this.owner.holder.activity.startActivity(intent);
        NeonActivity.closeActivity();
        PrefManager.getInstance().setBoolean("KEY_BOL_HASLOGIN", false);
        if (PrefManager.getInstance().getBoolean("useXiaomi")) {
            long userId = PrefManager.getInstance().getLong("userId");
            // A stored id of -1 is treated as no user, so no alias is removed. Otherwise the alias
            // is the id written in decimal, the same form it is read back in here.
            if (userId != -1) {
                MiPushClient.unsetAlias(MyApplication.getAppContext(), String.valueOf(userId), null);
            }
        }
        this.owner.holder.activity.finishWithTransition();
    }

}
