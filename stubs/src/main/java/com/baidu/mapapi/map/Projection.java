package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK's projection: a flat one around the map centre, 256 px for 360
 * degrees at zoom 0, doubling with each zoom level.
 */
public class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	private double degreesPerPixel() {
		return 360.0 / (256 * Math.pow(2, map.zoom));
	}

	public LatLng fromScreenLocation(Point point) {
		double d = degreesPerPixel();
		return new LatLng(map.target.latitude - (point.y - map.height() / 2) * d,
				map.target.longitude + (point.x - map.width() / 2) * d);
	}

	public Point toScreenLocation(LatLng latLng) {
		double d = degreesPerPixel();
		return new Point((int) Math.round(map.width() / 2 + (latLng.longitude - map.target.longitude) / d),
				(int) Math.round(map.height() / 2 - (latLng.latitude - map.target.latitude) / d));
	}
}
