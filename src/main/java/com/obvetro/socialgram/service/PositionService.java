/*
 * Keeps the latest device location and its reverse-geocoded address available to bound clients.
 * onCreate starts a Baidu LocationClient that reports a GPS-enabled fix in bd09ll coordinates.
 * Each fix is stored and sent to a GeoCoder whose results go to geoResultListener. LocationBinder
 * returns whatever was last stored, so either value can be null before a first fix or result
 * arrives.
 */
package com.obvetro.socialgram.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class PositionService extends Service {
	private LocationClient locationClient = null;
	private LocationReceiver locationListener = null;
	private LocationBinder binder = new LocationBinder();
	private GeoCoder geoCoder = null;
	private BDLocation lastLocation;
	/**
	 * Not assigned anywhere in this class itself; LocationBinder returns whatever is stored here.
	 */
	ReverseGeoCodeResult lastGeoResult;
	OnGetGeoCoderResultListener geoResultListener = new GeoCodeResultListener(
			this);

	/**
	 * 地址位置改变
	 */
	private class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			lastLocation = location;
			if (geoCoder != null) {
				double mylat = location.getLatitude();
				double mylog = location.getLongitude();
				LatLng point = new LatLng(mylat, mylog);
				ReverseGeoCodeOption geoReq = new ReverseGeoCodeOption();
				geoReq.location(point);
				geoCoder.reverseGeoCode(geoReq);
			}
		}

		@Override
		public void onConnectHotSpotMessage(String hotSpot, int state) {

		}
	}

	public class LocationBinder extends Binder {
		/**
		 * Gives bound clients the last fix, which stays null until the first location callback.
		 */
		public BDLocation getLocation() {
			return lastLocation;
		}
		public ReverseGeoCodeResult getGeoResult() {
			return lastGeoResult;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		geoCoder = GeoCoder.newInstance();
		geoCoder
				.setOnGetGeoCodeResultListener(geoResultListener);
		locationClient = new LocationClient(this);
		locationListener = new LocationReceiver();
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// The scan span is in milliseconds, so a fix is requested about once per second while the
		// client runs.
		option.setScanSpan(1000);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locationClient.stop();
		geoCoder.destroy();
	}

}
