/*
 * Receives geocoder callbacks for PositionService and stores each successful reverse-geocode
 * result in its lastGeoResult field, replacing the previous one. A null or failed reverse result
 * leaves the stored value unchanged.
 */
package com.obvetro.socialgram.service;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

class GeoCodeResultListener implements OnGetGeoCoderResultListener {

	/**
	 * The owning service; only its lastGeoResult field is written here.
	 */
	final PositionService service;
	
	GeoCodeResultListener(PositionService service) {
		this.service = service;
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			this.service.lastGeoResult = result;
		}
	}

}
