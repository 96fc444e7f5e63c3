// Stand-in for the app's own backend server (api.example and its image hosts), written for this
// project: a small in-memory server on the JDK's com.sun.net.httpserver, not the real service.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server core. It listens on a free loopback port and becomes the JVM's HTTP proxy
 * (http.proxyHost/http.proxyPort), so every HttpURLConnection/OkHttp request of the app reaches it
 * with an absolute request URI; requests are routed by host and path.
 * <ul>
 * <li>API calls (host api.example): a route table path -> {@link Handler}. The JSON body goes in,
 * the handler's result comes back as {"success":true,"message":..,"data":result}; a
 * {@link Refused} becomes {"success":false,"message":msg,"data":null}. Always HTTP 200.</li>
 * <li>Anything else (files, pages, uploads): {@link Raw} handlers by host and path prefix.</li>
 * </ul>
 * State is kept in memory by the area classes; the seed data comes from data.json beside this file.
 * Handlers run one at a time (synchronized on the Backend), so the areas need no locking.
 */
public final class Backend {

	/** A JSON API handler: the request body in, the reply's data out (JSONObject, List, String, null). */
	public interface Handler {
		Object handle(JSONObject body) throws Refused;
	}

	/** A handler for a non-JSON path: it writes the whole exchange itself (see {@link #send}). */
	public interface Raw {
		void serve(HttpExchange exchange, String path) throws IOException;
	}

	/** A successful reply with its own message (some screens toast the message on success). */
	public static final class Reply {
		final String message;
		final Object data;

		Reply(String message, Object data) {
			this.message = message;
			this.data = data;
		}
	}

	public static final String API_HOST = "api.example";
	public static final String API = "http://" + API_HOST;
	/** The seed file, relative to the project root (the working directory of tests and the app's start). */
	public static final String DATA_FILE = "stubs/server/backend/data.json";

	private static volatile Backend current;

	private final HttpServer server;
	private final ExecutorService executor;
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, Raw> raws = new LinkedHashMap<>();
	private volatile long clockOffset;

	/** The seed data (data.json), read once; areas copy what they change into their own state. */
	public final JSONObject seed;
	public final Accounts accounts;
	public final Uploads uploads;
	public final Shops shops;
	public final Orders orders;
	public final Friends friends;
	public final Bookings bookings;

	private Backend() throws IOException {
		seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::exchange);

		// ---- the areas register their routes here, one class each ----
		accounts = new Accounts(this);
		accounts.register();
		uploads = new Uploads(this);
		uploads.register();
		shops = new Shops(this);
		shops.register();
		orders = new Orders(this);
		orders.register();
		friends = new Friends(this);
		friends.register();
		bookings = new Bookings(this);
		bookings.register();
	}

	/** Starts a new server (stopping the previous one) and points the JVM's HTTP proxy at it. */
	public static synchronized Backend start() {
		if (current != null) {
			current.stop();
		}
		try {
			Backend backend = new Backend();
			backend.server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(backend.port()));
			current = backend;
			return backend;
		} catch (IOException e) {
			throw new IllegalStateException("backend: cannot start", e);
		}
	}

	public void stop() {
		synchronized (Backend.class) {
			if (current == this) {
				current = null;
				System.clearProperty("http.proxyHost");
				System.clearProperty("http.proxyPort");
			}
		}
		server.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Registers a JSON API path on api.example, e.g. "/api/v1/login/login". A path is owned once. */
	public void route(String path, Handler handler) {
		if (routes.put(path, handler) != null) {
			throw new IllegalStateException("backend: route registered twice: " + path);
		}
	}

	/** Registers a raw handler for every path under prefix on host (e.g. "images.example", "/"). */
	public void raw(String host, String prefix, Raw handler) {
		if (raws.put(host + prefix, handler) != null) {
			throw new IllegalStateException("backend: raw path registered twice: " + host + prefix);
		}
	}

	/** A successful reply whose message the app may show. */
	public static Reply ok(String message, Object data) {
		return new Reply(message, data);
	}

	// ---- clock (tests may move it on, e.g. to let SMS codes expire) ----

	public long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	public void advanceClock(long millis) {
		clockOffset += millis;
	}

	// ---- request values (the app sends ids both as numbers and as strings) ----

	/** A required positive id; "" or absent means not given (e.g. logged out). */
	public static int id(JSONObject body, String key, String missing) throws Refused {
		Integer v;
		try {
			v = body.getInteger(key);
		} catch (RuntimeException e) {
			throw new Refused(missing);
		}
		if (v == null || v <= 0) {
			throw new Refused(missing);
		}
		return v;
	}

	/** A required non-empty string. */
	public static String text(JSONObject body, String key, String missing) throws Refused {
		String v = body.getString(key);
		if (v == null || v.trim().isEmpty()) {
			throw new Refused(missing);
		}
		return v.trim();
	}

	/** An amount as the app formats it ("1,234.5", "12", 12.0); absent or unreadable is refused. */
	public static double amount(JSONObject body, String key) throws Refused {
		Object v = body.get(key);
		try {
			return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v).replace(",", "").trim());
		} catch (RuntimeException e) {
			throw new Refused("金额有误");
		}
	}

	/** Page nowPage (from 1) of pageSize rows (20 when not given); a page past the end is empty. */
	public static <T> List<T> page(List<T> rows, JSONObject body) throws Refused {
		int page, size;
		try {
			page = body.get("nowPage") == null ? 1 : body.getIntValue("nowPage");
			size = body.get("pageSize") == null ? 20 : body.getIntValue("pageSize");
		} catch (RuntimeException e) {
			throw new Refused("分页参数有误");
		}
		if (page < 1 || size < 1) {
			throw new Refused("分页参数有误");
		}
		long from = (long) (page - 1) * size;
		return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList((int) from, (int) Math.min(rows.size(), from + size)));
	}

	// ---- shared helpers of the areas ----

	/** Great-circle distance in metres between two {latitude, longitude}. */
	public static double metres(double[] a, double[] b) {
		double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]);
		double dLat = lat2 - lat1, dLon = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** The query parameters of a page request. */
	public static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	/** Text for an HTML page. */
	public static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}

	// ---- the exchange ----

	private void exchange(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			String path = uri.getPath().isEmpty() ? "/" : uri.getPath();
			Raw raw = rawFor(host + path);
			if (raw != null) {
				synchronized (this) {
					raw.serve(ex, path);
				}
			} else if (API_HOST.equals(host)) {
				byte[] in = read(ex.getRequestBody());
				send(ex, 200, "application/json; charset=utf-8", envelope(path, in).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", ("no such host: " + host).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The raw handler whose host and path prefix the address starts with (no two prefixes overlap), or null. */
	private Raw rawFor(String address) {
		for (Map.Entry<String, Raw> e : raws.entrySet()) {
			if (address.startsWith(e.getKey())) {
				return e.getValue();
			}
		}
		return null;
	}

	private String envelope(String path, byte[] in) {
		JSONObject reply = new JSONObject(true);
		try {
			Handler handler = routes.get(path);
			if (handler == null) {
				throw new Refused("接口不存在: " + path);
			}
			JSONObject body;
			try {
				body = in.length == 0 ? null : JSON.parseObject(new String(in, StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				throw new Refused("请求格式错误");
			}
			Object data;
			synchronized (this) {
				data = handler.handle(body == null ? new JSONObject() : body);
			}
			String message = "操作成功";
			if (data instanceof Reply) {
				message = ((Reply) data).message;
				data = ((Reply) data).data;
			}
			reply.put("success", true);
			reply.put("message", message);
			reply.put("data", data);
		} catch (Refused r) {
			reply.put("success", false);
			reply.put("message", r.getMessage());
			reply.put("data", null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply.put("success", false);
			reply.put("message", "服务器内部错误");
			reply.put("data", null);
		}
		return JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
	}

	/** Writes a whole reply (status, type, bytes); a HEAD request gets the headers only. */
	public static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
		if (!head && bytes.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
