package com.amap.api.maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;

/**
 * Stand-in for the map SDK's map object: renders nothing; keeps what is put on it (markers,
 * route lines, camera zoom/centre, location layer style). Enabling the location layer activates
 * the LocationSource set on it, whose fixes it keeps as the my-location point.
 */
public class AMap {

	/** Zoom level before any camera move. */
	public static final float DEFAULT_ZOOM = 10f;

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private float zoom = DEFAULT_ZOOM;
	private LatLng cameraTarget;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private MyLocationStyle myLocationStyle;
	private Location myLocation;

	private final LocationSource.OnLocationChangedListener layerListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (myLocationEnabled && location != null) {
				myLocation = location;
			}
		}
	};

	AMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		if (myLocationEnabled && locationSource != null && locationSource != source) {
			locationSource.deactivate();
		}
		locationSource = source;
		if (myLocationEnabled && source != null) {
			source.activate(layerListener);
		}
	}

	/** true activates the LocationSource (if set); false deactivates it. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (locationSource == null) {
			return;
		}
		if (enabled) {
			locationSource.activate(layerListener);
		} else {
			locationSource.deactivate();
			myLocation = null;
		}
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** The last fix the location layer got; null if none. */
	public Location getMyLocation() {
		return myLocation;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public MyLocationStyle getMyLocationStyle() {
		return myLocationStyle;
	}

	/** Removes every marker and line. */
	public void clear() {
		for (Marker m : markers) {
			m.remove();
		}
		for (Polyline p : polylines) {
			p.remove();
		}
		markers.clear();
		polylines.clear();
	}

	public void moveCamera(CameraUpdate update) {
		if (update == null) {
			return;
		}
		if (update.getZoom() != null) {
			zoom = update.getZoom();
		}
		if (update.getTarget() != null) {
			cameraTarget = update.getTarget();
		}
	}

	/** Zoom level after the last camera move. */
	public float getZoomLevel() {
		return zoom;
	}

	/** Centre after the last camera move; null if never set. */
	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/** Adds a line through the points (the route overlay draws with it). */
	public Polyline addPolyline(List<LatLng> points) {
		Polyline line = new Polyline(points);
		polylines.add(line);
		return line;
	}

	/** Markers on the map now, oldest first (removed ones left out). */
	public List<Marker> getMarkers() {
		prune();
		return new ArrayList<Marker>(markers);
	}

	/** Lines on the map now, oldest first (removed ones left out). */
	public List<Polyline> getPolylines() {
		prune();
		return new ArrayList<Polyline>(polylines);
	}

	// Called by MapView.onDestroy: the location layer lets go of its source.
	void destroy() {
		setMyLocationEnabled(false);
		clear();
	}

	private void prune() {
		for (Iterator<Marker> it = markers.iterator(); it.hasNext();) {
			if (it.next().isRemoved()) {
				it.remove();
			}
		}
		for (Iterator<Polyline> it = polylines.iterator(); it.hasNext();) {
			if (it.next().isRemoved()) {
				it.remove();
			}
		}
	}
}
