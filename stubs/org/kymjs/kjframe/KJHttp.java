// Stand-in replacement for the KJFrame library, written for this app (not the library's code).
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * JSON HTTP client. Requests run on worker threads through HttpURLConnection; the result is handed
 * to the HttpCallBack on the main thread. A 2xx status is a success carrying the response body;
 * any other status is a failure with that status; no response at all is a failure with -1.
 */
public class KJHttp {
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 15000;
	private static final String CHARSET = "UTF-8";

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "KJHttp-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	private static Handler mainHandler;

	public KJHttp() {
	}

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

	private void request(final String method, final String url, HttpParams params, final HttpCallBack callBack) {
		final String body = params == null ? null : params.getJsonParams();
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
					conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
					conn.setReadTimeout(READ_TIMEOUT_MS);
					conn.setUseCaches(false);
					conn.setRequestProperty("Content-Type", "application/json; charset=" + CHARSET);
					conn.setRequestProperty("Accept-Charset", CHARSET);
					if ("POST".equals(method)) {
						byte[] bytes = (body == null ? "" : body).getBytes(CHARSET);
						conn.setDoOutput(true);
						conn.setFixedLengthStreamingMode(bytes.length);
						OutputStream out = conn.getOutputStream();
						try {
							out.write(bytes);
						} finally {
							out.close();
						}
					}
					status = conn.getResponseCode();
					ok = status >= 200 && status < 300;
					InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
					text = in == null ? null : read(in, charsetOf(conn.getContentType()));
					if (!ok && (text == null || text.length() == 0)) {
						text = conn.getResponseMessage();
					}
				} catch (Exception e) {
					ok = false;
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
		if (callBack == null) {
			return;
		}
		mainHandler().post(new Runnable() {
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

	private static synchronized Handler mainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.regionMatches(true, 0, "charset=", 0, 8)) {
					String name = part.substring(8).trim().replace("\"", "");
					try {
						if (Charset.isSupported(name)) {
							return name;
						}
					} catch (IllegalArgumentException ignored) {
						// illegal charset name: fall back to UTF-8
					}
				}
			}
		}
		return CHARSET;
	}

	private static String read(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), charset);
		} finally {
			in.close();
		}
	}
}
