package com.amap.api.location;

/**
 * Stand-in for the map SDK's location options: the stand-in client reads the platform's last
 * known fix whatever the mode, so nothing is kept.
 */
public class AMapLocationClientOption {

	/**
	 * Only Hight_Accuracy here; the real enum also has Battery_Saving and Device_Sensors.
	 */
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}
}
