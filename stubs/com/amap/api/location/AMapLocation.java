package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the map SDK's location fix: a platform Location plus the error code/info and the
 * address fields the app reads. Made by the stand-in AMapLocationClient from the device's
 * LocationManager (city and place name from android.location.Geocoder when it answers, else empty).
 */
public class AMapLocation extends Location {

	private int errorCode;
	private String errorInfo = "success";
	private String city = "";
	private String poiName = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	/** 0 for a usable fix. */
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/** The platform gives no city code: always "". */
	public String getCityCode() {
		return "";
	}

	/** Name of the place at the fix (the geocoder's feature name); "" if unknown. */
	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}
}
