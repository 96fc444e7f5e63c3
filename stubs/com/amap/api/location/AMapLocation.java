package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the map SDK's location fix: a platform Location plus the error code/info and the
 * address fields. Made by the stand-in AMapLocationClient from the device's LocationManager
 * (address fields from android.location.Geocoder when it answers, else empty).
 */
public class AMapLocation extends Location {

	/** Error code of a usable fix. */
	public static final int LOCATION_SUCCESS = 0;
	/** The platform has no last known fix on any provider. */
	public static final int ERROR_NO_FIX = 6;
	/** The platform refused (no location permission). */
	public static final int ERROR_NO_PERMISSION = 12;

	private int errorCode = LOCATION_SUCCESS;
	private String errorInfo = "success";
	private String province = "";
	private String city = "";
	private String cityCode = "";
	private String district = "";
	private String address = "";
	private String poiName = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	/** 0 for a usable fix, otherwise one of the ERROR_ codes. */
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

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/** The platform gives no city code; "" unless set. */
	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/** Name of the place at the fix (the geocoder's feature name); "" if unknown. */
	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}
}
