package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Search SDK's reverse geocode result. The stand-in geocoder knows no
 * places: the address is the position written out, the address parts are empty and there are no
 * nearby places.
 */
public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String countryName = "";
		public String province = "";
		public String city = "";
		public String district = "";
	}

	private final LatLng location;
	private final AddressComponent addressDetail = new AddressComponent();

	ReverseGeoCodeResult(LatLng location) {
		this.location = location;
	}

	public String getAddress() {
		return String.format(java.util.Locale.US, "%.6f, %.6f", location.latitude, location.longitude);
	}

	public LatLng getLocation() {
		return location;
	}

	public List<PoiInfo> getPoiList() {
		return new ArrayList<PoiInfo>();
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
