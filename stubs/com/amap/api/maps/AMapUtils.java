package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the map SDK's geometry helpers: the real great-circle distance.
 */
public final class AMapUtils {

	/** Mean earth radius in metres. */
	private static final double EARTH_RADIUS = 6371008.8;

	private AMapUtils() {
	}

	/** Great-circle (haversine) distance in metres between two points. */
	public static float calculateLineDistance(LatLng from, LatLng to) {
		double phi1 = Math.toRadians(from.latitude);
		double phi2 = Math.toRadians(to.latitude);
		double dPhi = Math.toRadians(to.latitude - from.latitude);
		double dLambda = Math.toRadians(to.longitude - from.longitude);
		double h = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
				+ Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
		return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h))));
	}
}
