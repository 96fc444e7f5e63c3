package com.amap.api.location;

/**
 * Stand-in for the map SDK's location callback: AMapLocationClient reports each fix (or failure)
 * here on the main thread.
 */
public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
