/*
 * Keeps one delayed Runnable on the main looper. Each onActivity removes it and posts it again, so
 * only the latest countdown can fire; shutdown removes it without reposting.
 */
package com.galsavia.betbuser.codescan.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen after five minutes without a scan, so the camera is not left running.
 * The countdown starts when the timer is made and restarts on every onActivity.
 */
public final class InactivityTimer {

	/**
	 * 5 * 60 * 1000 = 300000 ms.
	 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	public InactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		// Starts the first countdown.
		onActivity();
	}

	/**
	 * Restarts the countdown.
	 */
	public void onActivity() {
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	/**
	 * Stops the countdown for good; call from onDestroy.
	 */
	public void shutdown() {
		handler.removeCallbacks(finisher);
	}
}
