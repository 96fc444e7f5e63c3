package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK's marker image: nothing is drawn, so it keeps nothing.
 */
public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
