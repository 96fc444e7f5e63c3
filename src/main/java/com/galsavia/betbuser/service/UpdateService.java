package com.galsavia.betbuser.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.galsavia.betbuser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK named by the start intent's "url" extra, showing the progress in a
 * notification, then hands the file to the package installer (ACTION_VIEW, type
 * application/vnd.android.package-archive). Tapping the finished notification opens the installer
 * again. One download at a time; the service stops itself when it is done.
 */
public class UpdateService extends Service {

	private static final String TAG = "UpdateService";

	private static final String CHANNEL_ID = "update";
	private static final int NOTIFICATION_ID = 0x5570;
	private static final String APK_NAME = "update.apk";

	private NotificationManager mNotificationManager;
	private volatile boolean mDownloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					getString(R.string.update_service_channel), NotificationManager.IMPORTANCE_LOW);
			mNotificationManager.createNotificationChannel(channel);
		}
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
		mDownloading = true;
		notifyProgress(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = null;
				try {
					apk = download(url);
				} catch (Exception e) {
					Log.w(TAG, "download failed: " + url, e);
				}
				mDownloading = false;
				if (apk != null) {
					onDownloaded(apk);
				} else {
					notifyFailed();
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
		// written aside and renamed when complete, so update.apk is never a partial file
		File tmp = new File(dir, APK_NAME + ".tmp");
		File apk = new File(dir, APK_NAME);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			long total = connection.getContentLength();
			try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(tmp)) {
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastPercent = 0;
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					if (total > 0) {
						int percent = (int) (done * 100 / total);
						// update the notification every 5% only
						if (percent >= lastPercent + 5) {
							lastPercent = percent;
							notifyProgress(percent);
						}
					}
				}
			}
		} finally {
			connection.disconnect();
		}
		// rename replaces an older update.apk
		if (!tmp.renameTo(apk)) {
			throw new IOException("cannot rename " + tmp);
		}
		return apk;
	}

	private void onDownloaded(File apk) {
		Intent install = getInstallIntent(apk);
		notifyDone(install);
		try {
			startActivity(install);
		} catch (Exception e) {
			// no installer, or the system blocks starting it from the background: the
			// notification still opens it
			Log.w(TAG, "start installer", e);
		}
	}

	/**
	 * ACTION_VIEW of the APK for the package installer, as a file:// uri (the app targets
	 * Android 5.1).
	 */
	private Intent getInstallIntent(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		return intent;
	}

	private NotificationCompat.Builder newBuilder() {
		return new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(getString(R.string.app_name))
				.setOnlyAlertOnce(true);
	}

	private void notifyProgress(int percent) {
		NotificationCompat.Builder builder = newBuilder()
				.setContentText(getString(R.string.update_service_downloading, percent))
				.setProgress(100, percent, false)
				.setOngoing(true);
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	private void notifyDone(Intent install) {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, install,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = newBuilder()
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentText(getString(R.string.update_service_done))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	private void notifyFailed() {
		NotificationCompat.Builder builder = newBuilder()
				.setSmallIcon(android.R.drawable.stat_notify_error)
				.setContentText(getString(R.string.update_service_failed))
				.setAutoCancel(true);
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}
}
