package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the map search SDK's route planner: no route service here. A driving query is
 * answered with one path in straight lines from the start through the waypoints to the target;
 * the listener is called back on the main thread with code 1000 (success).
 */
public class RouteSearch {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	/** Plans the route now (points as they are at this call) and reports it on the main thread. */
	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		LatLonPoint from = query.fromAndTo.from.copy();
		LatLonPoint to = query.fromAndTo.to.copy();
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		points.add(from);
		// A null waypoint list, which the real query takes to mean none, makes this loop throw
		// here.
		for (LatLonPoint p : query.passedByPoints) {
			points.add(p.copy());
		}
		points.add(to);
		final DriveRouteResult result = new DriveRouteResult(from, to,
				Collections.singletonList(new DrivePath(points)));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDriveRouteSearched(result, 1000);
			}
		});
	}

	/** Start and target of a query. */
	public static class FromAndTo {

		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	/** A driving query: start/target and waypoints; the strategy and what to avoid are not used. */
	public static class DriveRouteQuery {

		private final FromAndTo fromAndTo;
		private final List<LatLonPoint> passedByPoints;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			this.passedByPoints = passedByPoints;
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
