package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the map search SDK's driving path: the stand-in RouteSearch's route, straight
 * lines from the start through the waypoints to the target, with its real length.
 */
public class DrivePath {

	private final List<LatLonPoint> polyline;
	private final float distance;

	DrivePath(List<LatLonPoint> polyline, float distance) {
		this.polyline = Collections.unmodifiableList(new ArrayList<LatLonPoint>(polyline));
		this.distance = distance;
	}

	/** Points of the path in order, start to target. */
	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	/** Length in metres (great-circle, along the points). */
	public float getDistance() {
		return distance;
	}
}
