package com.baidu.mapapi.map;

/** Stand-in for the Baidu Map SDK's own-position display settings: the icon shown there. */
public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}

	final LocationMode mode;
	final boolean directionEnabled;
	final BitmapDescriptor icon;

	public MyLocationConfiguration(LocationMode mode, boolean directionEnabled, BitmapDescriptor icon) {
		this.mode = mode;
		this.directionEnabled = directionEnabled;
		this.icon = icon;
	}
}
