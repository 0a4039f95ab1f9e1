/*
 * On connection it stores the binder in IPPSWActivity as a PositionService.LocationBinder and asks
 * it for the location at once. Disconnection is ignored, so locationBinder keeps its last value.
 */
package com.obvetro.socialgram.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvetro.socialgram.service.PositionService;

class PositionServiceConnection implements ServiceConnection {
    final IPPSWActivity activity;

    PositionServiceConnection(IPPSWActivity ipppswActivity) {
        activity = ipppswActivity;

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.locationBinder = (PositionService.LocationBinder) binder;
        activity.locationBinder.getLocation();
    }


}
