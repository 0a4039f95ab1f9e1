/*
 * Runs a nearby POI search around the activity's stored latitude and longitude when the keyboard
 * reports action id 6, or shows a warning when the keyword is empty.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.ToastUtils;

class SearchPosEditorListener implements TextView.OnEditorActionListener {
    final SearchPosActivity activity;

    SearchPosEditorListener(SearchPosActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other action ids do nothing and return false.
        if (actionId == 6) {
            String keyword = activity.searchInput.getText().toString();
            // TextUtils.isEmpty treats empty text as missing, so the searchpos_pls_input warning
            // is shown and no search starts.
            if (TextUtils.isEmpty(keyword)) {
                ToastUtils.showWarning(activity.getString(R.string.searchpos_pls_input));
            } else {
                // Searches within 500 of the activity's latitude and longitude. pageNum is fixed
                // at 0 (the first page) for every search.
                LatLng center = new LatLng(activity.latitude, activity.longitude);
                // The search runs on the activity's poiSearch instance; this method does not read
                // any results.
                activity.poiSearch.searchNearby(new PoiNearbySearchOption()
                        .keyword(keyword)
                        .location(center)
                        .radius(500)
                        .pageNum(0));
            }
        }
        // Returning false leaves the action unconsumed.
        return false;
    }
}
