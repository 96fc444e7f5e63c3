package com.amap.api.maps;

/**
 * Stand-in for the map SDK's camera move: a new zoom level for the stand-in AMap (which keeps no
 * centre).
 */
public class CameraUpdate {

	private final float zoom;

	CameraUpdate(float zoom) {
		this.zoom = zoom;
	}

	float getZoom() {
		return zoom;
	}
}
