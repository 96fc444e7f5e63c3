/*
 * Keeps one location listener per process. initManager builds the client lazily and starts it; the
 * client then calls onLocationChanged, which replaces two volatile fields that the getters return.
 * startLocation only forwards to initManager, and destroyLocation drops the client so the next
 * start builds a new one. mCityUpdated lives on the singleton, so it can be set at most once per
 * process.
 */
package com.galsavia.betbuser.amap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaLocation;
import com.galsavia.betbuser.util.ConfigPreferences;

/**
 * App-wide location, kept by one AMapLocationClient. getCurrentLocation and getLocationInfo never
 * return null: before the first good fix they give the default city's centre and an empty place.
 * Every good fix is uploaded for a logged-in member (DaLocation.sendLocation). The first good fix
 * of a process that names both a city and a city code also becomes the app's city
 * (ConfigPreferences.setLocationCity / setCityCode); later fixes leave a city the user picked.
 */
public class Location implements AMapLocationListener {

	private static final String TAG = "Location";

	// centre of the default city (ConfigPreferences' defaults "徐州" / "0516")
	private static final double DEFAULT_LATITUDE = 34.2610;
	private static final double DEFAULT_LONGITUDE = 117.1859;

	/**
	 * Created lazily under the class lock in getInstance; only the application context of the
	 * first caller is kept.
	 */
	private static Location mInstance = null;

	private final Context mContext;
	private AMapLocationClient mLocationClient = null;

	/**
	 * Written by onLocationChanged and read by the getters, possibly from other threads. Each fix
	 * replaces the reference rather than changing the object.
	 */
	private volatile LatLng mCurrentLocation = new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);
	private volatile AMapLocation mLocationInfo = new AMapLocation("");
	/**
	 * Stays false until a fix carries both a city and a city code.
	 */
	private boolean mCityUpdated = false;

	private Location(Context context) {
		// Keeping the application context means the singleton holds no Activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized Location getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new Location(context);
		}
		return mInstance;
	}

	/**
	 * Creates the location client (once) and asks for a first fix.
	 */
	public synchronized void initManager() {
		if (mLocationClient == null) {
			mLocationClient = new AMapLocationClient(mContext);
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mLocationClient.setLocationOption(option);
			mLocationClient.setLocationListener(this);
		}
		// Called even when the client already exists, so calling again after stopLocation restarts
		// updates on the same client.
		mLocationClient.startLocation();
	}

	public synchronized void startLocation() {
		initManager();
	}

	public synchronized void stopLocation() {
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
		}
	}

	/**
	 * Releases the client; a later startLocation makes a new one.
	 */
	public synchronized void destroyLocation() {
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
	}

	/**
	 * Latitude/longitude of the last good fix, or of the default city before one.
	 */
	public LatLng getCurrentLocation() {
		return mCurrentLocation;
	}

	/**
	 * The last good fix with its address fields, or an empty place (poi name "") before one.
	 */
	public AMapLocation getLocationInfo() {
		return mLocationInfo;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation == null) {
			return;
		}
		// A non-zero error code marks a failed fix. Both cached fields keep their last good
		// values.
		if (aMapLocation.getErrorCode() != 0) {
			// keep the previous position
			Log.w(TAG, "location error " + aMapLocation.getErrorCode() + ": "
					+ aMapLocation.getErrorInfo());
			return;
		}
		mCurrentLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
		mLocationInfo = aMapLocation;

		ConfigPreferences preferences = ConfigPreferences.getInstance(mContext);
		String city = aMapLocation.getCity();
		String cityCode = aMapLocation.getCityCode();
		// A fix that has a city but an empty city code leaves the flag false, so a later fix that
		// has both can still set the city.
		if (!mCityUpdated && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(cityCode)) {
			mCityUpdated = true;
			preferences.setLocationCity(city);
			preferences.setCityCode(cityCode);
		}

		// An empty user id means nobody is logged in. Otherwise every good fix sends one request,
		// with no throttling.
		if (!TextUtils.isEmpty(preferences.getUserId())) {
			DaLocation.sendLocation(mContext, sendLocationCallBack);
		}
	}

	/**
	 * The upload result is only logged. A failed send is not retried, and the next fix simply
	 * sends again.
	 */
	private final MyHttpCallBack sendLocationCallBack = new MyHttpCallBack() {
		@Override
		public void success(HttpEntity httpEntity) {
			if (!httpEntity.isSuccess()) {
				Log.w(TAG, "send location: " + httpEntity.getMessage());
			}
		}

		@Override
		public void fail() {
			Log.w(TAG, "send location failed");
		}
	};
}
