/*
 * Receives reverse-geocode answers for the position screen and rebuilds its place list. The list
 * starts with one made-up entry for the looked-up point, named by whether the user picked it on
 * the map, followed by the nearby places returned.
 */
package com.obvetro.socialgram.ui;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obvetro.socialgram.R;

class ReverseGeoCodeListener implements OnGetGeoCoderResultListener {
    final PositionActivity activity;

    ReverseGeoCodeListener(PositionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A failed or missing answer leaves the list as it was and only clears the
        // pending-selection flag.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            activity.needsGeoRefresh = false;
        } else {
            PoiInfo info = new PoiInfo();
            info.address = result.getAddress();
            info.location = result.getLocation();
            if (activity.pickedFromMap) {
                info.name = activity.getString(R.string.position_selectpos);
            } else {
                info.name = activity.getString(R.string.position_locatepos);
            }
            activity.poiList.clear();
            activity.poiList.add(info);
            if (result.getPoiList() != null) {
                activity.poiList.addAll(result.getPoiList());
            }

            // With needsGeoRefresh set, the first successful answer selects entry 0 and clears the
            // flag; later answers leave the current selection index untouched.
            if (activity.needsGeoRefresh) {
                activity.needsGeoRefresh = false;
                if (activity.poiList.size() > 0) {
                    activity.poiAdapter.setSelectedIndex(0);
                }
            }
            activity.poiAdapter.notifyDataSetChanged();
        }

    }
}
