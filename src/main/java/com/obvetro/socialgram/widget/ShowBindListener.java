/*
 * Binds the IM service each time the gift dialog is shown, through the application context and the
 * dialog's serviceConnection, creating the service if it is not running.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.obvetro.socialgram.service.IMService;

/**
 * 弹框显示时绑定IM服务
 */
class ShowBindListener implements DialogInterface.OnShowListener {

    GiftDialog giftDialog;

    ShowBindListener(GiftDialog giftDialog) {
        this.giftDialog = giftDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Intent intent = new Intent(giftDialog.context, IMService.class);
        // Bound on the application context, the same context ServiceDismissListener later unbinds
        // from.
        giftDialog.context.getApplicationContext().bindService(intent, giftDialog.serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
