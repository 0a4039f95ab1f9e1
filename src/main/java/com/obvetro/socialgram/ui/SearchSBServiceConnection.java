/*
 * Receives the bound position service's binder, stores it on the activity and asks it for a
 * location straight away.
 */
package com.obvetro.socialgram.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvetro.socialgram.service.PositionService;

class SearchSBServiceConnection implements ServiceConnection {
    final SearchSBActivity activity;

    SearchSBServiceConnection(SearchSBActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The service must return a PositionService.LocationBinder, or this cast throws
        // ClassCastException.
        activity.locationBinder = (PositionService.LocationBinder) service;
        // getLocation runs at once, so a location is requested as soon as the connection opens.
        activity.locationBinder.getLocation();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
