/*
 * Turns a finished map snapshot into the picked-location result of the position screen. The image
 * is saved as a PNG in the media cache, and the place selected in the POI list supplies
 * coordinates and a text address. All of these go back to the caller before the screen closes. A
 * save error or a missing selection only shows a warning and keeps the screen open.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.PoiInfo;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.widget.ToastUtils;

class MapSnapshotCallback implements BaiduMap.SnapshotReadyCallback {
    final PositionActivity activity;

    MapSnapshotCallback(PositionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSnapshotReady(Bitmap snapshot) {
        // The file name is the current time in milliseconds, so each snapshot gets its own file.
        String path = FileUtil.getCacheFile("media",
            String.valueOf(System.currentTimeMillis()),
            "png", false).getAbsolutePath();
        String error = FileUtil.saveBitmap(Bitmap.CompressFormat.PNG, snapshot, path);
        // A non-empty returned string is treated as the failure message; an empty or null one
        // means the save succeeded.
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showWarning(activity.getString(R.string.position_snapfail) + ":" + error);
        } else {
            int selectedPos = activity.poiAdapter.getSelectedIndex();
            if (selectedPos == -1) {
                ToastUtils.showWarning(activity.getString(R.string.position_pls_select));
            } else {
                PoiInfo info = activity.poiList.get(selectedPos);
                double latitude = info.location.latitude;
                double longitude = info.location.longitude;
                String address = info.address;
                if (address != null) {
                    address = address.trim();
                }
                // A blank address falls back to the place name: an address of "  " trims to empty,
                // so the name is used instead.
                if (TextUtils.isEmpty(address)) {
                    address = info.name;
                }
                if (address != null) {
                    address = address.trim();
                }
                // The result reuses the intent that started this screen, so its original extras
                // travel back along with the added ones.
                Intent intent = activity.getIntent();
                intent.putExtra("picpath", path);
                intent.putExtra("address", address);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longtitude", longitude);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.onBackPressed();
            }
        }
    }

}
