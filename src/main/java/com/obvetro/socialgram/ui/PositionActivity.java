/*
 * Lets the user pick a location on a map, then either sends a snapshot of it (mode 0) or returns
 * the chosen nearby place to the caller (mode 1). On create it starts location updates every
 * second, and it starts a reverse geocoder whose results are handled by a listener that gets this
 * activity. The first location fix centres the map, drops a pin and asks for a reverse geocode.
 * Later fixes only update the location dot and currentLatLng. The package-private fields and
 * poiList are the state shared with the listener objects built with this activity. onDestroy stops
 * updates and releases the map.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

import java.util.ArrayList;
import java.util.List;

public class PositionActivity extends BaseActivity implements View.OnClickListener {

	private MapView mapView = null;
	/**
	 * Created, registered and started in onCreate; onDestroy unregisters the listener and stops
	 * the client.
	 */
	private LocationClient locationClient = null;
	private LocationListener locationListener = null;
	BaiduMap baiduMap = null;
	EditText searchEdit = null;
	/**
	 * Set false whenever the map is recentred on the device location, and true after a place comes
	 * back from the search screen.
	 */
	boolean pickedFromMap = false;
	boolean mapTouched = false;
	/**
	 * Makes only the first location fix move the map and start a reverse geocode; later fixes just
	 * refresh the location dot.
	 */
	private boolean firstLocation = true;
	/**
	 * Set true before each reverse-geocode request made in this class.
	 */
	boolean needsGeoRefresh = true;
	private ListView aroundListView = null;
	PoiAdapter poiAdapter = null;
	/**
	 * Backing list for PoiAdapter; the list is created in onCreate before the adapter is attached,
	 * so getCount never sees null.
	 */
	List<PoiInfo> poiList = null;
	/**
	 * Stays null until the first send in mode 0, which fills it from the map's targetScreen;
	 * onClick reuses it after that.
	 */
	Point targetScreenPoint = null;
	/**
	 * Starts as the map's initial target so the search and recentre actions have a point before
	 * the first fix arrives.
	 */
	private LatLng currentLatLng = null;
	/**
	 * 0 means the send button takes a snapshot; 1 means it returns the selected place as a result.
	 * It also chooses the closing animation in onBackPressed.
	 */
	private int mode = 0;
	GeoCoder geoCoder = null;
	AdapterView.OnItemClickListener itemClickListener = new PoiItemClickListener(this);
	OnGetGeoCoderResultListener geoCoderListener = new ReverseGeoCodeListener(this);
	BaiduMap.OnMapTouchListener mapTouchListener = new MapTouchListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position);
		Intent intent = getIntent();
		mode = intent.getIntExtra("longtitude", 0);
		TextView title = (TextView) findViewById(R.id.tv_title);

		// 后退按钮
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		ImageView backView = (ImageView) findViewById(R.id.iv_back);
		Drawable backDrawable = ImageUtils.createImageStateDrawable(0,
				16777215, R.drawable.share_back,
				R.drawable.share_back, android.R.attr.state_pressed);
		backView.setImageDrawable(backDrawable);

		// 发送按钮
		RelativeLayout sendLayout = (RelativeLayout) findViewById(R.id.rl_send);
		TextView sendView = (TextView) findViewById(R.id.tv_send);
		sendView.setText(getString(mode == 0 ? R.string.position_send
				: R.string.position_finish));
		sendView.setTextColor(ImageUtils.createColorStateList(-1290937, 300698951,
				android.R.attr.state_pressed));
		sendLayout.setOnClickListener(this);

		// 搜索框
		searchEdit = (EditText) findViewById(R.id.et_search);
		// TYPE_NULL keeps the soft keyboard from opening; a tap goes to onClick, which opens the
		// search screen instead of allowing typing.
		searchEdit.setInputType(InputType.TYPE_NULL);
		searchEdit.setOnTouchListener((new SearchFocusTouchListener(this)));
		searchEdit.setOnClickListener(this);

		// 回到当前位置
		ImageView backToCurrentView = (ImageView) findViewById(R.id.iv_backToCur);
		backToCurrentView.setOnClickListener(this);

		// 地图
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(17f);
		baiduMap.setMapStatus(mapStatusUpdate);
		baiduMap.setOnMapTouchListener(mapTouchListener);
		baiduMap.setOnMapStatusChangeListener(new MapStatusChangeListener(this));
		poiList = new ArrayList<PoiInfo>();
		targetScreenPoint = null;
		currentLatLng = baiduMap.getMapStatus().target;
		// Must be on before LocationListener calls setMyLocationData, or the location dot is not
		// drawn.
		baiduMap.setMyLocationEnabled(true);
		locationClient = new LocationClient(this);
		locationListener = new LocationListener();
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a location update every 1000 ms; onReceiveLocation runs for each one.
		option.setScanSpan(1000);
		locationClient.setLocOption(option);
		locationClient.start();

		// 地址匹配
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);

		aroundListView = (ListView) findViewById(R.id.lv_aroundList);
		ViewGroup.LayoutParams params = aroundListView.getLayoutParams();
		// The params object is changed in place, with no call to setLayoutParams; onCreate runs
		// before the first layout pass, so the list opens at half the screen height.
		params.height = (int) (DisplayUtils.getScreenHeight() / 2f);
		aroundListView.setOnItemClickListener(itemClickListener);
		poiAdapter = new PoiAdapter();
		aroundListView.setAdapter(poiAdapter);

		// 根据屏幕大小设置字体大小
		boolean smallDisplay = DisplayUtils.isHighDpi();
		float smallSize = getResources().getDimension(R.dimen.title_small);
		float largeSize = getResources().getDimension(R.dimen.title_large);
		float titleSize = smallDisplay ? smallSize : largeSize;
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		// With no unit given, setTextSize uses sp, unlike the pixel size used for the title above.
		sendView.setTextSize(smallDisplay ? 14 : 16);
		searchEdit.setTextSize(smallDisplay ? 14 : 16);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				double latitude = data.getDoubleExtra("latitude", 0);
				double longtitude = data.getDoubleExtra("longtitude", 0);
				LatLng latLng = new LatLng(latitude, longtitude);
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.newLatLng(latLng);
				baiduMap.animateMapStatus(mapStatusUpdate);
				pickedFromMap = true;
				needsGeoRefresh = true;
				ReverseGeoCodeOption reverseGeoOption = new ReverseGeoCodeOption();
				reverseGeoOption.location(latLng);
				geoCoder.reverseGeoCode(reverseGeoOption);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// overridePendingTransition must follow finish() to replace the default closing animation;
		// mode 0 slides out to the bottom and mode 1 to the right.
		finish();
		switch (mode) {
		case 0:
			overridePendingTransition(R.anim.filter_bottom_in,
					R.anim.filter_bottom_out);
			break;
		case 1:
			overridePendingTransition(R.anim.topic_right_in,
					R.anim.topic_right_out);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.rl_send:
			switch (mode) {
			case 0: // 点击发送
				// targetScreen is read once and cached. With targetScreen (540, 960): top = max(0,
				// 960 - 270) = 690, right = 1080 and bottom = min(1920, 1230) = 1230. That gives a
				// strip twice the target's x wide and x tall, centred vertically on the target and
				// clamped to the screen.
				if (targetScreenPoint == null) {
					targetScreenPoint = baiduMap.getMapStatus().targetScreen;
				}
				if (targetScreenPoint != null) {
					int top = (int) Math.max(0, targetScreenPoint.y
							- (targetScreenPoint.x / 2f));
					int left = 0;
					int right = targetScreenPoint.x * 2;
					int bottom = (int) Math.min(targetScreenPoint.y * 2,
							targetScreenPoint.y + (targetScreenPoint.x / 2f));
					Rect rect = new Rect(left, top, right, bottom);
					baiduMap.snapshotScope(rect, new MapSnapshotCallback(this));
				}
				break;
			case 1: // 点击完成
				int adapterSelectedIndex = poiAdapter.getSelectedIndex();
				// If no row was selected, the screen closes without calling setResult, so the
				// caller gets no place.
				if (adapterSelectedIndex == -1) {
					onBackPressed();
					break;
				}
				PoiInfo selectedPoiInfo = poiList.get(adapterSelectedIndex);
				// Uses the trimmed address; if it is null or blank, the place name is used and
				// trimmed instead.
				String selectedAddress = selectedPoiInfo.address;
				if (selectedAddress != null) {
					selectedAddress = selectedAddress.trim();
				}
				if (TextUtils.isEmpty(selectedAddress)) {
					selectedAddress = selectedPoiInfo.name;
				}
				if (selectedAddress != null) {
					selectedAddress = selectedAddress.trim();
				}
				double selectedLatitude = selectedPoiInfo.location.latitude;
				double selectedLongtitude = selectedPoiInfo.location.longitude;
				// Puts the result on the launching intent itself, so the caller gets back its own
				// extras plus address, latitude and longtitude.
				intent = getIntent();
				intent.putExtra("address", selectedAddress);
				intent.putExtra("latitude", selectedLatitude);
				intent.putExtra("longtitude", selectedLongtitude);
				setResult(RESULT_OK, intent);
				onBackPressed();
				break;
			}
			break;
		case R.id.et_search:
			intent = new Intent(this, SearchPosActivity.class);
			// currentLatLng is the last fix, or the map's initial target if no fix has come yet.
			intent.putExtra("latitude", currentLatLng.latitude);
			intent.putExtra("longtitude", currentLatLng.longitude);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.filter_bottom_in,
					R.anim.filter_bottom_out);
			break;
		case R.id.iv_backToCur:
			// Recentres on the last known location, redraws the pin as the only overlay, resets
			// pickedFromMap and geocodes that point again, like the first location fix does.
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
					.newLatLng(currentLatLng);
			baiduMap.animateMapStatus(mapStatusUpdate);
			baiduMap.clear();
			pickedFromMap = false;
			needsGeoRefresh = true;
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(View
					.inflate(this, R.layout.pin, null));
			baiduMap.clear();
			MarkerOptions markerOption = new MarkerOptions()
					.position(currentLatLng).icon(bitmap).anchor(0.5f, 0.5f);
			baiduMap.addOverlay(markerOption);
			ReverseGeoCodeOption reverseGeoOption = new ReverseGeoCodeOption();
			reverseGeoOption.location(currentLatLng);
			geoCoder.reverseGeoCode(reverseGeoOption);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stop updates and release the geocoder and map so no callbacks run after the activity is gone.
		locationClient.unRegisterLocationListener(locationListener);
		locationClient.stop();
		geoCoder.destroy();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
	}

	public class PoiAdapter extends BaseAdapter {

		/**
		 * -1 means no selection; onClick checks for it in mode 1 before indexing poiList.
		 */
		private int selectedIndex = -1;

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			PoiAdapter.ViewHolder viewHolder = null;
			// Rows are inflated once and their views cached in the tag, so recycled rows skip
			// findViewById.
			if (view == null) {
				view = View.inflate(PositionActivity.this,
						R.layout.listview_positionitem, null);
				viewHolder = new ViewHolder();
				viewHolder.nameText = (TextView) view
						.findViewById(R.id.tv_locName);
				viewHolder.addressText = (TextView) view
						.findViewById(R.id.tv_locPos);
				viewHolder.selectLayout = (RelativeLayout) view
						.findViewById(R.id.rl_select);
				viewHolder.selectView = view.findViewById(R.id.view_select);
				view.setTag(viewHolder);
			} else {
				viewHolder = (PoiAdapter.ViewHolder) view.getTag();
			}
			viewHolder.nameText.setText(poiList.get(position).name);
			viewHolder.addressText.setText(poiList.get(position).address);
			// Only the selected row shows the highlight layout; every other row hides it with
			// GONE, so a recycled row never keeps a stale highlight.
			if (selectedIndex == position) {
				viewHolder.selectLayout.setVisibility(View.VISIBLE);
				GradientDrawable drawable = ImageUtils.createStrokedRectDrawable(-831405, 0, 1);
				VersionCompat.setViewBackground(viewHolder.selectLayout, drawable);
				drawable = ImageUtils.createRoundedColorDrawable(-831405, null);
				VersionCompat.setViewBackground(viewHolder.selectView, drawable);
			} else {
				viewHolder.selectLayout.setVisibility(View.GONE);
			}
			boolean smallDisplay = DisplayUtils.isHighDpi();
			viewHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					smallDisplay ? 14 : 16);
			viewHolder.addressText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					smallDisplay ? 13 : 11);
			return view;
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
			// Skips the refresh until the activity holds this adapter; once it does, the list
			// redraws so the highlight moves at once.
			if (poiAdapter != null) {
				notifyDataSetChanged();
			}
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}

		@Override
		public int getCount() {
			return poiList.size();
		}

		@Override
		public Object getItem(int position) {
			return poiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			private RelativeLayout selectLayout;
			private TextView nameText;
			private TextView addressText;
			private View selectView;
		}
	}

	private class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mapView is set to null in onDestroy, so a fix delivered after destruction is dropped
			// here and never touches the released map.
			if (location != null && mapView != null && baiduMap != null
					&& geoCoder != null) {
				// Accuracy 0 draws the dot with no accuracy circle; the custom loc layout replaces
				// the default icon.
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(0f).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				baiduMap.setMyLocationData(locData);
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromView(View.inflate(PositionActivity.this,
								R.layout.loc, null));
				MyLocationConfiguration configuration = new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.NORMAL, false,
						bitmap);
				baiduMap.setMyLocationConfigeration(configuration);
				double latitude = location.getLatitude();
				double longtitude = location.getLongitude();
				currentLatLng = new LatLng(latitude, longtitude);
				// The flag is cleared before the work below, so a quick second fix cannot repeat
				// the recentre, geocode and pin.
				if (firstLocation) {
					firstLocation = false;
					pickedFromMap = false;
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
							.newLatLng(currentLatLng);
					baiduMap.animateMapStatus(mapStatusUpdate);
					ReverseGeoCodeOption reverseGeoOption = new ReverseGeoCodeOption();
					reverseGeoOption.location(currentLatLng);
					geoCoder.reverseGeoCode(reverseGeoOption);
					// Add marker
					BitmapDescriptor pinBitmap = BitmapDescriptorFactory
							.fromView(View.inflate(PositionActivity.this,
									R.layout.pin, null));
					// Clears older overlays so the pin is the only marker.
					baiduMap.clear();
					MarkerOptions markerOption = new MarkerOptions()
							.position(currentLatLng).icon(pinBitmap)
							.anchor(0.5f, 0.5f);
					baiduMap.addOverlay(markerOption);
				}
			}
		}

		@Override
		public void onConnectHotSpotMessage(String message, int state) {

		}

	}
}
