package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK's marker: a plain record of a marker on the stand-in AMap.
 */
public class Marker {

	private final LatLng position;
	private final BitmapDescriptor icon;
	private boolean visible = true;
	private boolean removed;

	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
		this.icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Marks it removed; the map it is on drops it. */
	public void remove() {
		removed = true;
	}

	public boolean isRemoved() {
		return removed;
	}
}
