package com.amap.api.maps.model;

import java.util.List;

/**
 * Stand-in for the map SDK's line overlay: the points of a drawn route (nothing is rendered).
 */
public class Polyline {

	private final List<LatLng> points;
	private final List<Polyline> map;

	/** map: the AMap's line list it is added to. */
	public Polyline(List<LatLng> points, List<Polyline> map) {
		this.points = points;
		this.map = map;
	}

	/** For tests: the points, in order. */
	public List<LatLng> getPoints() {
		return points;
	}

	/** Takes it off the map. */
	public void remove() {
		map.remove(this);
	}
}
