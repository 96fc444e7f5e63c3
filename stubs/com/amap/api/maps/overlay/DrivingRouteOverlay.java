package com.amap.api.maps.overlay;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

/**
 * Stand-in for the map SDK's driving route overlay: puts a start marker, a target marker, the
 * path's line and (when node icons are visible) a marker per waypoint on the stand-in AMap, and
 * moves its camera to show them all.
 */
public class DrivingRouteOverlay {

	private final AMap map;
	private final DrivePath path;
	private final LatLonPoint start;
	private final LatLonPoint target;
	private boolean nodeIconVisible = true;
	private final List<Marker> markers = new ArrayList<Marker>();
	private Polyline line;

	public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint target) {
		this.map = map;
		this.path = path;
		this.start = start;
		this.target = target;
	}

	/** Whether the waypoints get markers (start and target always do). */
	public void setNodeIconVisibility(boolean visible) {
		nodeIconVisible = visible;
	}

	public void addToMap() {
		List<LatLng> points = points();
		if (points.isEmpty()) {
			return;
		}
		markers.add(map.addMarker(new MarkerOptions().position(points.get(0))));
		if (nodeIconVisible) {
			for (int i = 1; i < points.size() - 1; i++) {
				markers.add(map.addMarker(new MarkerOptions().position(points.get(i))));
			}
		}
		markers.add(map.addMarker(new MarkerOptions().position(points.get(points.size() - 1))));
		line = map.addPolyline(points);
	}

	public void removeFromMap() {
		for (Marker m : markers) {
			m.remove();
		}
		markers.clear();
		if (line != null) {
			line.remove();
			line = null;
		}
	}

	/** Centres the camera on the route with a zoom level that shows all of it. */
	public void zoomToSpan() {
		List<LatLng> points = points();
		if (points.isEmpty()) {
			return;
		}
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (LatLng p : points) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLon = Math.min(minLon, p.longitude);
			maxLon = Math.max(maxLon, p.longitude);
		}
		double span = Math.max(maxLat - minLat, maxLon - minLon);
		// Each zoom level halves the degrees shown; level 1 shows about 360 degrees.
		float zoom = span <= 0 ? 20f : (float) Math.floor(Math.log(360.0 / span) / Math.log(2));
		zoom = Math.max(3f, Math.min(20f, zoom));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((minLat + maxLat) / 2, (minLon + maxLon) / 2), zoom));
	}

	private List<LatLng> points() {
		List<LatLng> points = new ArrayList<LatLng>();
		List<LatLonPoint> polyline = path != null ? path.getPolyline() : null;
		if (polyline != null && !polyline.isEmpty()) {
			for (LatLonPoint p : polyline) {
				points.add(new LatLng(p.getLatitude(), p.getLongitude()));
			}
		} else if (start != null && target != null) {
			points.add(new LatLng(start.getLatitude(), start.getLongitude()));
			points.add(new LatLng(target.getLatitude(), target.getLongitude()));
		}
		return points;
	}
}
