/*
 * On a finger down on the map, marks the location as picked from the map and clears the list
 * selection (index -1), so a snapshot then warns until a place is chosen again.
 */
package com.obvetro.socialgram.ui;

import android.view.MotionEvent;

import com.baidu.mapapi.map.BaiduMap;

class MapTouchListener implements BaiduMap.OnMapTouchListener {
    final PositionActivity activity;

    MapTouchListener(PositionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.pickedFromMap = true;
                activity.poiAdapter.setSelectedIndex(-1);
                break;
        }
    }
}
