/*
 * Shows a single map position passed in as latitude and longitude extras, centred on a Baidu map
 * with a pin. onCreate sets a fixed zoom, records the point as the map's own-location data,
 * animates the camera to it and draws a marker inflated from a layout. The back row and the system
 * back button both finish with the same slide-out animation. The MapView's resume, pause and
 * destroy calls are forwarded from the matching activity callbacks, so the map follows the
 * screen's lifecycle.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;

public class ShowPositionActivity extends BaseActivity implements View.OnClickListener {

    private MapView mapView;
    private BaiduMap baiduMap;

    /**
     * Callers must put the coordinates under exactly these key values; getIntent reads them back
     * with the same constants.
     */
    public static String EXTRA_LATITUDE = "latitude";
    public static String EXTRA_LONGITUDE = "longtitude";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showposition);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.getPaint().setFakeBoldText(true);
        RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);

        Drawable backDrawable = ImageUtils.createImageStateDrawable(
                Color.TRANSPARENT, 0x00ffffff, R.drawable.share_back,
                R.drawable.share_back, android.R.attr.state_pressed);
        ivBack.setImageDrawable(backDrawable);

        //获取地图控件引用
        mapView = (MapView) findViewById(R.id.mapView);
        // Zoom buttons are hidden, and a fixed zoom of 17 is applied before the camera is moved to
        // the point.
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(17.0f);
        baiduMap.setMapStatus(mapStatusUpdate);

        Intent intent = getIntent();
        // A missing extra falls back to 0, so an intent with no coordinates shows the point at
        // latitude 0, longitude 0.
        double lat = intent.getDoubleExtra(EXTRA_LATITUDE, 0), lon = intent.getDoubleExtra(EXTRA_LONGITUDE, 0);
        // construct user's location
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(0)
                .latitude(lat)
                .longitude(lon)
                .build();
        // The own-location data is set to the same point with accuracy 0, so it matches the pin.
        baiduMap.setMyLocationData(locData);
        LatLng ll = new LatLng(lat, lon);
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(ll);
        // animateMapStatus moves the camera to the point while keeping the zoom that was set
        // earlier.
        baiduMap.animateMapStatus(u);
        BitmapDescriptor pinLabelDescriptor = BitmapDescriptorFactory.fromView(View.inflate(this, R.layout.pin, null));
        // Any overlays already on the map are removed, so only the one pin added below is shown.
        baiduMap.clear();
        //add marker overlay
        MarkerOptions pinLabelOption = new MarkerOptions().position(ll).icon(pinLabelDescriptor).anchor(0.5f, 0.5f);
        // An anchor of 0.5, 0.5 puts the centre of the inflated pin view on the coordinate, not
        // its bottom edge.
        baiduMap.addOverlay(pinLabelOption);

        boolean isHighDpi = DisplayUtils.isHighDpi();
        float min = getResources().getDimension(R.dimen.title_small);
        float max = getResources().getDimension(R.dimen.title_large);
        // Both sizes come from dimension resources in pixels; high-dpi screens get the smaller
        // title size.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHighDpi ? min : max);
    }


    @Override
    public void onBackPressed() {
        finish();
        // The transition is overridden right after finish so this exit uses the bottom slide
        // animations.
        overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.rl_back:
                // The on-screen back row reuses onBackPressed, so both exits share the same
                // animation.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused before, and destroyed before, the activity's own callbacks run; on
        // resume it starts after them.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
