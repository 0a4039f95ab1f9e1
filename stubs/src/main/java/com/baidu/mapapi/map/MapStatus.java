package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu Map SDK's map status: the centre, its point on screen and the zoom. */
public class MapStatus {
	public final LatLng target;
	/** The centre's point in the view; null while the view has no size. */
	public final Point targetScreen;
	public final float zoom;

	MapStatus(LatLng target, Point targetScreen, float zoom) {
		this.target = target;
		this.targetScreen = targetScreen;
		this.zoom = zoom;
	}
}
