package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the map SDK's map view: a plain FrameLayout that draws no map. It owns one AMap
 * (getMap); the activity forwards its lifecycle to it, and onDestroy releases the map's location
 * layer.
 */
public class MapView extends FrameLayout {

	private static final String STATE_ZOOM = "com.amap.api.maps.MapView.zoom";

	private AMap map;
	private boolean resumed;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap();
		}
		return map;
	}

	/** Restores the zoom kept by onSaveInstanceState, if any. */
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
			getMap().moveCamera(CameraUpdateFactory.zoomTo(savedInstanceState.getFloat(STATE_ZOOM)));
		}
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	public void onSaveInstanceState(Bundle outState) {
		if (outState != null && map != null) {
			outState.putFloat(STATE_ZOOM, map.getZoomLevel());
		}
	}

	public void onDestroy() {
		resumed = false;
		if (map != null) {
			map.destroy();
		}
	}

	/** Between onResume and onPause. */
	public boolean isResumed() {
		return resumed;
	}
}
