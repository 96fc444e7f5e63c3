package com.amap.api.maps.model;

import java.util.List;

/**
 * Stand-in for the map SDK's marker: one entry in the stand-in AMap's marker list (nothing is
 * drawn).
 */
public class Marker {

	private final List<Marker> map;

	/** map: the AMap's marker list it is added to. */
	public Marker(List<Marker> map) {
		this.map = map;
	}

	/** Takes it off the map. */
	public void remove() {
		map.remove(this);
	}
}
