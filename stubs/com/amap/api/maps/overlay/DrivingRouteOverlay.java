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
 * Stand-in for the map SDK's driving route overlay: puts a start marker, a target marker and the
 * path's line on the stand-in AMap (no waypoint markers: the app hides them), and sets its zoom
 * to show them all.
 */
public class DrivingRouteOverlay {

	private final AMap map;
	private final List<LatLng> points = new ArrayList<LatLng>();
	private final List<Marker> markers = new ArrayList<Marker>();
	private Polyline line;

	public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint target) {
		this.map = map;
		for (LatLonPoint p : path.getPolyline()) {
			points.add(new LatLng(p.getLatitude(), p.getLongitude()));
		}
	}

	/** Waypoint markers are never drawn (the app turns them off). */
	public void setNodeIconVisibility(boolean visible) {
	}

	public void addToMap() {
		// Both markers go at the path's ends, and the start and target passed to the constructor
		// are never read, while the real overlay places its markers at them.
		markers.add(map.addMarker(new MarkerOptions().position(points.get(0))));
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

	/** Sets a zoom level that shows the whole route. */
	public void zoomToSpan() {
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
}
