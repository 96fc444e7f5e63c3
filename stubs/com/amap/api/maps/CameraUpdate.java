package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the map SDK's camera move: a new zoom and/or centre for the stand-in AMap
 * (null leaves that part as it is).
 */
public class CameraUpdate {

	private final Float zoom;
	private final LatLng target;

	CameraUpdate(Float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}

	/** The new zoom level; null to keep the current one. */
	public Float getZoom() {
		return zoom;
	}

	/** The new centre; null to keep the current one. */
	public LatLng getTarget() {
		return target;
	}
}
