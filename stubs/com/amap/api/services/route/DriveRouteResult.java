package com.amap.api.services.route;

import java.util.List;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the map search SDK's driving route answer: the start, the target and the paths
 * the stand-in RouteSearch planned (one).
 */
public class DriveRouteResult {

	private final LatLonPoint startPos;
	private final LatLonPoint targetPos;
	private final List<DrivePath> paths;

	DriveRouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<DrivePath> paths) {
		this.startPos = startPos;
		this.targetPos = targetPos;
		this.paths = paths;
	}

	public List<DrivePath> getPaths() {
		return paths;
	}

	public LatLonPoint getStartPos() {
		return startPos;
	}

	public LatLonPoint getTargetPos() {
		return targetPos;
	}
}
