package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the map search SDK's route planner: no route service here. A driving query is
 * answered with one path in straight lines from the start through the waypoints to the target,
 * its length the real great-circle distance; the listener is called back on the main thread with
 * code 1000 (success), or with a null result and another code when the query lacks its points.
 */
public class RouteSearch {

	/** Code of a planned route. */
	public static final int CODE_SUCCESS = 1000;
	/** Code of a query without a start or target point. */
	public static final int CODE_INVALID_QUERY = 1801;

	private static final double EARTH_RADIUS = 6371008.8;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	/** Plans the route now (points as they are at this call) and reports it on the main thread. */
	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		final DriveRouteResult result = plan(query);
		final int code = result == null ? CODE_INVALID_QUERY : CODE_SUCCESS;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				OnRouteSearchListener l = listener;
				if (l != null) {
					l.onDriveRouteSearched(result, code);
				}
			}
		});
	}

	private static DriveRouteResult plan(DriveRouteQuery query) {
		if (query == null || query.getFromAndTo() == null || query.getFromAndTo().getFrom() == null
				|| query.getFromAndTo().getTo() == null) {
			return null;
		}
		LatLonPoint from = query.getFromAndTo().getFrom().copy();
		LatLonPoint to = query.getFromAndTo().getTo().copy();
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		points.add(from);
		if (query.getPassedByPoints() != null) {
			for (LatLonPoint p : query.getPassedByPoints()) {
				if (p != null) {
					points.add(p.copy());
				}
			}
		}
		points.add(to);
		double length = 0;
		for (int i = 1; i < points.size(); i++) {
			length += distance(points.get(i - 1), points.get(i));
		}
		List<DrivePath> paths = new ArrayList<DrivePath>();
		paths.add(new DrivePath(points, (float) length));
		return new DriveRouteResult(from, to, paths);
	}

	// Haversine distance in metres.
	private static double distance(LatLonPoint a, LatLonPoint b) {
		double phi1 = Math.toRadians(a.getLatitude());
		double phi2 = Math.toRadians(b.getLatitude());
		double dPhi = Math.toRadians(b.getLatitude() - a.getLatitude());
		double dLambda = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
				+ Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}

	/** Start and target of a query. */
	public static class FromAndTo {

		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}

		public LatLonPoint getFrom() {
			return from;
		}

		public LatLonPoint getTo() {
			return to;
		}
	}

	/** A driving query: start/target, strategy (kept, not used), waypoints, areas and road to avoid (kept). */
	public static class DriveRouteQuery {

		private final FromAndTo fromAndTo;
		private final int mode;
		private final List<LatLonPoint> passedByPoints;
		private final List<List<LatLonPoint>> avoidPolygons;
		private final String avoidRoad;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
			this.passedByPoints = passedByPoints;
			this.avoidPolygons = avoidPolygons;
			this.avoidRoad = avoidRoad;
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}

		public int getMode() {
			return mode;
		}

		public List<LatLonPoint> getPassedByPoints() {
			return passedByPoints;
		}

		public List<List<LatLonPoint>> getAvoidPolygons() {
			return avoidPolygons;
		}

		public String getAvoidRoad() {
			return avoidRoad;
		}
	}

	/** Answers of the planner; only onDriveRouteSearched is ever called by this stand-in. */
	public interface OnRouteSearchListener {

		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);

		void onRideRouteSearched(RideRouteResult result, int rCode);
	}
}
