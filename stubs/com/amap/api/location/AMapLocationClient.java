package com.amap.api.location;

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
 * no fix (or no permission) it reports an AMapLocation with error code 12. City and place name
 * come from android.location.Geocoder when it answers, else stay empty.
 */
public class AMapLocationClient {

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private boolean started;

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/** Options are not kept: the platform's last known fix is read whatever the mode. */
	public void setLocationOption(AMapLocationClientOption option) {
	}

	/** Reads the platform's fix and reports it to the listener on the main thread. */
	public void startLocation() {
		// One report per call; the real client, unless its option asks for a single fix, keeps
		// reporting at the option's interval until stopLocation.
		started = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A stop or destroy before this ran drops the report.
				if (started) {
					listener.onLocationChanged(readLocation());
				}
			}
		});
	}

	public void stopLocation() {
		started = false;
	}

	public void onDestroy() {
		started = false;
	}

	private AMapLocation readLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getAllProviders()) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			}
		} catch (SecurityException e) {
			best = null; // no location permission: no fix
		}
		if (best == null) {
			AMapLocation failed = new AMapLocation(LocationManager.GPS_PROVIDER);
			failed.setErrorCode(12);
			failed.setErrorInfo("no location fix");
			return failed;
		}
		AMapLocation location = new AMapLocation(best);
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address a = addresses.get(0);
				location.setCity(a.getLocality() == null ? "" : a.getLocality());
				location.setPoiName(a.getFeatureName() == null ? "" : a.getFeatureName());
			}
		} catch (Exception e) {
			// The geocoder did not answer; the address fields stay empty.
		}
		return location;
	}
}
