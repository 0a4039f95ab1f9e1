/*
 * Once the position service is bound, it collects the latest location and address, saves them to
 * preferences, and queues a LoginThread that carries them. The values already in preferences act
 * as defaults, so anything the service cannot supply is sent as its last stored value.
 */
package com.obvetro.socialgram.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obvetro.socialgram.service.PositionService;
import com.obvetro.socialgram.utils.PrefManager;

class NeonLocationConnection implements ServiceConnection{
	final NeonActivity activity;
	
	NeonLocationConnection(NeonActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// 定位服务连接成功后的回调
		activity.locationBinder = (PositionService.LocationBinder) service;
		activity.locationBinder.getLocation();
		// Preferences hold the coordinates as floats, so stored values have only float precision
		// even though doubles are used here.
		double longitude = PrefManager.getInstance().getFloat(
				"lon");
		double latitude = PrefManager.getInstance().getFloat("lat");
		String country = PrefManager.getInstance().getString(
				"country");
		String province = PrefManager.getInstance().getString(
				"province");
		String city = PrefManager.getInstance().getString("city");
		String district = PrefManager.getInstance().getString(
				"district");
		if (activity.locationBinder != null) {
			// 从服务中获取
			BDLocation myLoc = activity.locationBinder.getLocation();
			// A null location keeps the stored coordinates; only a real fix replaces both the
			// local values and the preferences.
			if (myLoc != null) {
				latitude = myLoc.getLatitude();
				longitude = myLoc.getLongitude();
				// 获取完位置后存储到配置中
				PrefManager.getInstance().setFloat("lat",
						Float.valueOf((float) latitude));
				PrefManager.getInstance()
						.setFloat("lon", Float.valueOf((float) longitude));
			}
			ReverseGeoCodeResult result = activity.locationBinder
					.getGeoResult();
			// The address parts come from reverse geocoding; when there is no result, the stored
			// country, province, city and district are sent instead.
			if (result != null) {
				ReverseGeoCodeResult.AddressComponent addrDetail = result.getAddressDetail();
				country = addrDetail.countryName;
				province = addrDetail.province;
				city = addrDetail.city;
				district = addrDetail.district;
				PrefManager.getInstance()
						.setString("country", country);
				PrefManager.getInstance().setString("province",
						province);
				PrefManager.getInstance().setString("city", city);
				PrefManager.getInstance().setString("district",
						district);
			}

		}
		// 上传位置信息
		activity.executor.execute(activity.new LoginThread(latitude,
				longitude, country, province, city, district));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}
	
}
