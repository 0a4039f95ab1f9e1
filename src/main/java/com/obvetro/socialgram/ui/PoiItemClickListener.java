/*
 * Selecting a place in the POI list highlights it, animates the map to its location and redraws a
 * single pin there.
 */
package com.obvetro.socialgram.ui;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.obvetro.socialgram.R;

class PoiItemClickListener implements AdapterView.OnItemClickListener {
    final PositionActivity activity;

    PoiItemClickListener(PositionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.pickedFromMap = true;
        // Setting mapTouched makes the status-change handler skip its reverse geocode when this
        // animation ends, so the list just clicked is not rebuilt.
        activity.mapTouched = true;
        activity.poiAdapter.setSelectedIndex(position);
        LatLng geo = ((PoiInfo) activity.poiAdapter.getItem(position)).location;
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(geo);
        activity.baiduMap.animateMapStatus(msu);
        BitmapDescriptor bd = BitmapDescriptorFactory.fromView(View.inflate(activity, R.layout.pin, null));
        // Clearing first keeps only one pin on the map; the 0.5, 0.5 anchor centres the pin image
        // on the point.
        activity.baiduMap.clear();
        MarkerOptions option = new MarkerOptions().position(geo).icon(bd).anchor(0.5f, 0.5f);
        activity.baiduMap.addOverlay(option);
    }
}
