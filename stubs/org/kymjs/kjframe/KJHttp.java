// Stand-in replacement for the KJFrame library, written for this app (not the library's code).
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * JSON HTTP client. Requests run on worker threads through HttpURLConnection; the result is handed
 * to the HttpCallBack on the main thread. A 2xx status is a success carrying the response body
 * (read as UTF-8, as JSON is); any other status is a failure with that status; no response at all
 * is a failure with -1.
 */
public class KJHttp {
	private static final int TIMEOUT_MS = 15000;

	// Daemon threads, so that an idle pool does not keep the process alive.
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "KJHttp");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * POSTs the JSON text of params as the request body (Content-Type application/json).
	 */
	public void jsonPost(String url, HttpParams params, HttpCallBack callBack) {
		request("POST", url, params, callBack);
	}

	/**
	 * Sends a GET with the JSON content type. HttpURLConnection cannot carry a body on a GET, so
	 * the JSON text of params is not sent (the app only passes "{}" here).
	 */
	public void jsonGet(String url, HttpParams params, HttpCallBack callBack) {
		request("GET", url, params, callBack);
	}

	private void request(final String method, final String url, final HttpParams params,
			final HttpCallBack callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int status = -1;
				String text;
				boolean ok = false;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method);
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					if ("POST".equals(method)) {
						conn.setDoOutput(true);
						try (OutputStream out = conn.getOutputStream()) {
							out.write(params.getJsonParams().getBytes(StandardCharsets.UTF_8));
						}
					}
					status = conn.getResponseCode();
					if (status >= 200 && status < 300) {
						try (InputStream in = conn.getInputStream()) {
							text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
						}
						ok = true;
					} else {
						text = conn.getResponseMessage();
					}
				} catch (Exception e) {
					text = e.toString();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				deliver(callBack, ok, status, text);
			}
		});
	}

	private static void deliver(final HttpCallBack callBack, final boolean ok, final int status, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					callBack.onSuccess(text);
				} else {
					callBack.onFailure(status, text);
				}
			}
		});
	}
}
