package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu Search SDK's place search. It knows no places: a nearby search answers, on
 * the main thread, with one entry named by the keyword at the search centre; an empty keyword or
 * no centre finds nothing.
 */
public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** After this, no result reaches the listener any more. */
	public void destroy() {
		listener = null;
	}

	public void searchNearby(PoiNearbySearchOption option) {
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		final PoiResult result = new PoiResult(pois);
		if (option.keyword == null || option.keyword.trim().isEmpty() || option.location == null) {
			result.error = PoiResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			PoiInfo info = new PoiInfo();
			info.name = option.keyword.trim();
			info.location = option.location;
			info.address = String.format(Locale.US, "%.6f, %.6f", option.location.latitude, option.location.longitude);
			pois.add(info);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
	}
}
