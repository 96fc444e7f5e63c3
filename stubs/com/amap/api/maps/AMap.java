package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;

/**
 * Stand-in for the map SDK's map object: renders nothing; keeps the markers, route lines and zoom
 * put on it (tests read them). Enabling the location layer activates the LocationSource set on it;
 * the layer draws nothing, so the fixes it is given are dropped.
 */
public class AMap {

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private float zoom = 10f;
	private LocationSource locationSource;
	private boolean myLocationEnabled;

	private final LocationSource.OnLocationChangedListener layerListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
		}
	};

	AMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** true activates the LocationSource set before; false deactivates it. */
	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource != null && enabled != myLocationEnabled) {
			if (enabled) {
				locationSource.activate(layerListener);
			} else {
				locationSource.deactivate();
			}
		}
		myLocationEnabled = enabled;
	}

	/** The style is not kept (nothing is drawn). */
	public void setMyLocationStyle(MyLocationStyle style) {
	}

	/** Removes every marker and line. */
	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public void moveCamera(CameraUpdate update) {
		zoom = update.getZoom();
	}

	/** For tests: zoom level after the last camera move. */
	public float getZoomLevel() {
		return zoom;
	}

	public Marker addMarker(MarkerOptions options) {
		// The options are not read, so the marker has no position or icon, unlike the real AMap,
		// which builds the marker from them.
		Marker marker = new Marker(markers);
		markers.add(marker);
		return marker;
	}

	/** Adds a line through the points (the route overlay draws with it). */
	public Polyline addPolyline(List<LatLng> points) {
		// The real AMap takes PolylineOptions here, not a point list.
		Polyline line = new Polyline(points, polylines);
		polylines.add(line);
		return line;
	}

	/** For tests: the markers on the map now, oldest first. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** For tests: the lines on the map now, oldest first. */
	public List<Polyline> getPolylines() {
		return polylines;
	}
}
