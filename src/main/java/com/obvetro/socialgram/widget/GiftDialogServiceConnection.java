/*
 * Service connection for GiftDialog. When the IM service connects, it stores the service's binder
 * on the dialog, so a successful gift send can deliver its chat message directly instead of saving
 * it to the database.
 */
package com.obvetro.socialgram.widget;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvetro.socialgram.service.IMService;

class GiftDialogServiceConnection implements ServiceConnection {
    final GiftDialog giftDialog;

    GiftDialogServiceConnection(GiftDialog dialog) {
        this.giftDialog = dialog;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is cast to IMService.IMBinder. A later disconnect leaves the stored reference
        // unchanged.
        giftDialog.imService = (IMService.IMBinder) iBinder;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Not used
    }
}
