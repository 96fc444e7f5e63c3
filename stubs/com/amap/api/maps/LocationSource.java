package com.amap.api.maps;

import android.location.Location;

/**
 * Stand-in for the map SDK's location source: what the map's location layer gets fixes from.
 * AMap.setMyLocationEnabled(true) calls activate with the layer's listener; disabling the layer
 * or destroying the map calls deactivate.
 */
public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	/** The map's location layer; an AMapLocation is a Location. */
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
