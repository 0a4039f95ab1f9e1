/*
 * Releases what the gift dialog took while open: the gold balance receiver, the IM service binding
 * and the executor.
 */
package com.obvetro.socialgram.widget;

import android.content.DialogInterface;

/**
 * 弹框关闭监听
 */
class ServiceDismissListener implements DialogInterface.OnDismissListener {

    GiftDialog giftDialog;

    ServiceDismissListener(GiftDialog giftDialog) {
        this.giftDialog = giftDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        //解除广播
        if (giftDialog.goldReceiver != null) {
            // Nulled after release so a second dismissal skips it.
            giftDialog.context.getApplicationContext().unregisterReceiver(giftDialog.goldReceiver);
            giftDialog.goldReceiver = null;
        }
        // A non-null imService is taken to mean the binding is live; serviceConnection is the same
        // object ShowBindListener passed to bindService.
        if (giftDialog.imService != null) {
            giftDialog.context.getApplicationContext().unbindService(giftDialog.serviceConnection);
            giftDialog.imService = null;
        }
        // After shutdown the executor accepts no new GiftSender tasks.
        giftDialog.executor.shutdown();
    }
}
