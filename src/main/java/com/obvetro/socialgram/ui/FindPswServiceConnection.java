/*
 * Binds FindPSWActivity to PositionService: once connected, it stores the binder on the activity,
 * cast to LocationBinder, and asks for the location at once.
 */
package com.obvetro.socialgram.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvetro.socialgram.service.PositionService;

class FindPswServiceConnection implements ServiceConnection {
    
    final FindPSWActivity parent;
    
    FindPswServiceConnection(final FindPSWActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        parent.positionService = (PositionService.LocationBinder)binder;
        parent.positionService.getLocation();
    }

    /**
     * A lost connection is ignored, so the activity keeps the binder it stored.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        
    }
    
}
