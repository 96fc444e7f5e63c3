package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the map SDK's line overlay: the points of a drawn route (nothing is rendered).
 */
public class Polyline {

	private final List<LatLng> points;
	private boolean removed;

	public Polyline(List<LatLng> points) {
		this.points = Collections.unmodifiableList(new ArrayList<LatLng>(points));
	}

	public List<LatLng> getPoints() {
		return points;
	}

	/** Marks it removed; the map it is on drops it. */
	public void remove() {
		removed = true;
	}

	public boolean isRemoved() {
		return removed;
	}
}
