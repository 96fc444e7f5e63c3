package com.amap.api.location;

import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the map SDK's location client: a device stand-in with no location service of its
 * own. Each startLocation reports once, on the main thread, the newest last known fix the
 * platform LocationManager has over all its providers, as an AMapLocation with error code 0; with
 * no fix (or no permission) it reports an AMapLocation with a non-zero error code. City and
 * address come from android.location.Geocoder when it answers, else stay empty.
 */
public class AMapLocationClient {

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private volatile boolean started;
	private volatile boolean destroyed;
	private AMapLocation lastLocation;

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	/** Reads the platform's fix and reports it to the listener on the main thread. */
	public void startLocation() {
		if (destroyed) {
			return;
		}
		started = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A stop or destroy before this ran drops the report.
				if (!started || destroyed) {
					return;
				}
				AMapLocation location = readLocation();
				lastLocation = location;
				AMapLocationListener l = listener;
				if (l != null) {
					l.onLocationChanged(location);
				}
			}
		});
	}

	public void stopLocation() {
		started = false;
	}

	public void onDestroy() {
		started = false;
		destroyed = true;
		listener = null;
	}

	/** The last fix (or failure) reported; null before the first. */
	public AMapLocation getLastKnownLocation() {
		return lastLocation;
	}

	private AMapLocation readLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			if (manager != null) {
				for (String provider : manager.getAllProviders()) {
					Location fix = manager.getLastKnownLocation(provider);
					if (fix != null && (best == null || fix.getTime() > best.getTime())) {
						best = fix;
					}
				}
			}
		} catch (SecurityException e) {
			AMapLocation failed = new AMapLocation(LocationManager.GPS_PROVIDER);
			failed.setErrorCode(AMapLocation.ERROR_NO_PERMISSION);
			failed.setErrorInfo("no location permission");
			return failed;
		}
		if (best == null) {
			AMapLocation failed = new AMapLocation(LocationManager.GPS_PROVIDER);
			failed.setErrorCode(AMapLocation.ERROR_NO_FIX);
			failed.setErrorInfo("no location fix");
			return failed;
		}
		AMapLocation location = new AMapLocation(best);
		fillAddress(location);
		return location;
	}

	private void fillAddress(AMapLocation location) {
		if (!Geocoder.isPresent()) {
			return;
		}
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty()) {
				return;
			}
			Address a = addresses.get(0);
			location.setProvince(orEmpty(a.getAdminArea()));
			location.setCity(orEmpty(a.getLocality()));
			location.setDistrict(orEmpty(a.getSubLocality()));
			location.setAddress(a.getMaxAddressLineIndex() >= 0 ? orEmpty(a.getAddressLine(0)) : "");
			location.setPoiName(orEmpty(a.getFeatureName()));
		} catch (IOException e) {
			// The geocoder did not answer; the address fields stay empty.
		} catch (RuntimeException e) {
			// Same: no address.
		}
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
