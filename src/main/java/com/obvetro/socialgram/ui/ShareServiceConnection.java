/*
 * Links PersonalFragment to ShareService by storing the connected binder, cast to
 * ShareService.ShareBinder, in the fragment's shareService field.
 */
package com.obvetro.socialgram.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvetro.socialgram.service.ShareService;

class ShareServiceConnection implements ServiceConnection {
    final PersonalFragment owner;

    ShareServiceConnection(PersonalFragment personalFragment) {
        owner = personalFragment;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast expects the service to return its ShareBinder; any other binder type throws
        // ClassCastException.
        owner.shareService = (ShareService.ShareBinder) iBinder;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
