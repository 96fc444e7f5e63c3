package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK's my-location marker style: the stand-in map draws no location layer,
 * so it keeps nothing.
 */
public class MyLocationStyle {

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		return this;
	}

	public MyLocationStyle anchor(float u, float v) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}
}
