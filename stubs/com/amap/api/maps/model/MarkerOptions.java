package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK's marker builder: the stand-in map draws no markers, so it keeps
 * nothing.
 */
public class MarkerOptions {

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
