/*
 * Keeps a single centre pin on the position map and looks up the address under it as the map
 * moves. Overlays are cleared when a move starts. When the move ends, the map point under the
 * target screen point is found and reverse-geocoded, unless the move came from a list pick. A
 * fresh pin is then placed on that point.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.obvetro.socialgram.R;

class MapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener {
    final PositionActivity activity;

    MapStatusChangeListener(PositionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        activity.baiduMap.clear();
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // The target screen point is read once from the map status and cached on the activity for
        // all later moves.
        if (activity.targetScreenPoint == null) {
            activity.targetScreenPoint = activity.baiduMap.getMapStatus().targetScreen;
        }
        if (activity.targetScreenPoint != null) {
            LatLng mapCenter = activity.baiduMap.getProjection().fromScreenLocation(activity.targetScreenPoint);
            // A list-item pick sets mapTouched; it suppresses one geocode so the list just picked
            // from is not rebuilt, and it is reset here for the next move.
            if (activity.mapTouched) {
                activity.mapTouched = false;
            } else {
                activity.geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapCenter));
            }

            //重新添加 Marker
            BitmapDescriptor bd = BitmapDescriptorFactory
                .fromView(View.inflate(activity, R.layout.pin, null));
            activity.baiduMap.clear();
            MarkerOptions option = new MarkerOptions()
                .position(mapCenter)
                .icon(bd)
                .anchor(0.5f, 0.5f);
            activity.baiduMap.addOverlay(option);
        }
    }
}
