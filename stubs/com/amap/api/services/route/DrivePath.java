package com.amap.api.services.route;

import java.util.List;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the map search SDK's driving path: the stand-in RouteSearch's route, straight
 * lines from the start through the waypoints to the target.
 */
public class DrivePath {

	private final List<LatLonPoint> polyline;

	DrivePath(List<LatLonPoint> polyline) {
		this.polyline = polyline;
	}

	/** Points of the path in order, start to target. */
	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
