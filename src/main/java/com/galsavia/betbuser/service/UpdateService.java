/*
 * Runs one APK download per start request on a background thread and, once the file is complete,
 * starts the installer activity for it. onStartCommand checks a volatile flag, spawns the worker
 * and returns at once; the worker calls download, which streams the HTTP body into a fixed file
 * name, then onDownloaded, which builds the install intent. Each request ends with
 * stopSelf(startId) for its own id, so the service stops only after its most recent request has
 * been handled.
 */
package com.galsavia.betbuser.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK named by the start intent's "url" extra, then hands the file to the package
 * installer (ACTION_VIEW, type application/vnd.android.package-archive). One download at a time;
 * the service stops itself when it is done.
 */
public class UpdateService extends Service {

	private static final String TAG = "UpdateService";

	/**
	 * Fixed name, so each download overwrites the previous file.
	 */
	private static final String APK_NAME = "update.apk";

	/**
	 * Volatile so the worker thread's reset is seen by the main thread, where onStartCommand reads
	 * and sets it.
	 */
	private volatile boolean mDownloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Started service only; binding is not supported.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (mDownloading) {
			// the running download finishes first; this request is dropped
			return START_NOT_STICKY;
		}
		final String url = intent.getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			Log.w(TAG, "no url to download");
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// Set before the thread starts, so a second start command arriving meanwhile is dropped.
		mDownloading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = null;
				try {
					apk = download(url);
				} catch (Exception e) {
					Log.w(TAG, "download failed: " + url, e);
				}
				// Cleared before the installer is launched, so a new request may start while the
				// installer is open.
				mDownloading = false;
				if (apk != null) {
					onDownloaded(apk);
				}
				stopSelf(startId);
			}
		}, TAG).start();
		return START_NOT_STICKY;
	}

	private File download(String url) throws IOException {
		// the installer reads the file through a file:// uri, so it must be on external storage
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			throw new IOException("no external storage");
		}
		File apk = new File(dir, APK_NAME);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Any code but 200 throws before the output file is opened, so an earlier download is
			// left in place.
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			// try-with-resources closes both streams even when a read fails; a failed copy leaves
			// a partial file, but download then throws, so that file is never installed.
			try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(apk)) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			}
		} finally {
			connection.disconnect();
		}
		return apk;
	}

	private void onDownloaded(File apk) {
		try {
			startActivity(getInstallIntent(apk));
		} catch (Exception e) {
			// no installer, or the system blocks starting it from the background
			Log.w(TAG, "start installer", e);
		}
	}

	/**
	 * ACTION_VIEW of the APK for the package installer, as a file:// uri (the app targets
	 * Android 5.1).
	 */
	private Intent getInstallIntent(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because a Service has no activity task to start the installer into.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		return intent;
	}
}
