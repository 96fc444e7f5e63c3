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
import android.support.v4.content.FileProvider;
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

	public static final String EXTRA_URL = "url";
	public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
	// must match the <provider> authority in the manifest (see res/xml/update_service_paths.xml)
	public static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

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
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager != null) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					getString(R.string.update_service_channel), NotificationManager.IMPORTANCE_LOW);
			mNotificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
		if (TextUtils.isEmpty(url)) {
			Log.w(TAG, "no url to download");
			stopSelfIfIdle(startId);
			return START_NOT_STICKY;
		}
		if (mDownloading) {
			// the running download finishes first; this request is dropped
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

	private void stopSelfIfIdle(int startId) {
		if (!mDownloading) {
			stopSelf(startId);
		}
	}

	private File download(String url) throws IOException {
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = new File(getCacheDir(), "apk");
		}
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File tmp = new File(dir, APK_NAME + ".tmp");
		File apk = new File(dir, APK_NAME);

		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			long total = connection.getContentLength();
			in = connection.getInputStream();
			out = new FileOutputStream(tmp);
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
			out.flush();
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (apk.exists() && !apk.delete()) {
			throw new IOException("cannot replace " + apk);
		}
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
	 * ACTION_VIEW of the APK for the package installer. The file goes through the app's
	 * FileProvider when the manifest declares one, else as a file:// uri (only accepted before
	 * Android 7).
	 */
	private Intent getInstallIntent(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		try {
			uri = FileProvider.getUriForFile(this, getPackageName() + FILE_PROVIDER_SUFFIX, apk);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} catch (RuntimeException e) {
			uri = Uri.fromFile(apk);
		}
		intent.setDataAndType(uri, APK_MIME_TYPE);
		return intent;
	}

	private NotificationCompat.Builder newBuilder() {
		return new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(getString(R.string.app_name))
				.setOnlyAlertOnce(true);
	}

	private void notifyProgress(int percent) {
		if (mNotificationManager == null) {
			return;
		}
		NotificationCompat.Builder builder = newBuilder()
				.setContentText(getString(R.string.update_service_downloading, percent))
				.setProgress(100, percent, false)
				.setOngoing(true);
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	private void notifyDone(Intent install) {
		if (mNotificationManager == null) {
			return;
		}
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, install, flags);
		NotificationCompat.Builder builder = newBuilder()
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentText(getString(R.string.update_service_done))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	private void notifyFailed() {
		if (mNotificationManager == null) {
			return;
		}
		NotificationCompat.Builder builder = newBuilder()
				.setSmallIcon(android.R.drawable.stat_notify_error)
				.setContentText(getString(R.string.update_service_failed))
				.setAutoCancel(true);
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}
}
