package com.amap.api.maps;

/**
 * Stand-in for the map SDK's map controls settings: the stand-in map shows no controls, so the
 * switches are not kept.
 */
public class UiSettings {

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
