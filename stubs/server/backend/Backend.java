// Stand-in for the app's own backend server (api.example and its image hosts), written for this
// project: a small in-memory server on the JDK's com.sun.net.httpserver, not the real service.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The server core. It listens on a free loopback port and becomes the JVM's HTTP proxy
 * (http.proxyHost/http.proxyPort), so every HttpURLConnection/OkHttp request of the app reaches it
 * with an absolute request URI; requests are routed by host and path. It is also the JVM's HTTPS
 * proxy (https.proxyHost/https.proxyPort): a CONNECT tunnel pipes each https:// connection to an
 * HttpsServer with the same handlers, whose self-signed certificate for api.example (made once per
 * JVM by the JDK's keytool under target/) this JVM trusts by default.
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

	private static final char[] STORE_PASS = "backend".toCharArray();
	private static SSLContext tls;

	private final HttpServer server;
	private final HttpsServer https;
	private final ServerSocket tunnel;
	private final ExecutorService executor;
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, Raw> raws = new LinkedHashMap<>();
	private volatile long clockOffset;
	/** Each address requested, scheme, host and path (no query), e.g. "https://api.example/api/v1/login/login". */
	public final List<String> requested = Collections.synchronizedList(new ArrayList<>());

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
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.setExecutor(executor);
		https.createContext("/", this::exchange);
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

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
			if (tls == null) {
				tls = tls();
				SSLContext.setDefault(tls);
				HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
			}
			Backend backend = new Backend();
			backend.server.start();
			backend.https.start();
			backend.executor.execute(backend::tunnel);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(backend.port()));
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(backend.tunnelPort()));
			current = backend;
			return backend;
		} catch (IOException | GeneralSecurityException | InterruptedException e) {
			throw new IllegalStateException("backend: cannot start", e);
		}
	}

	public void stop() {
		synchronized (Backend.class) {
			if (current == this) {
				current = null;
				System.clearProperty("http.proxyHost");
				System.clearProperty("http.proxyPort");
				System.clearProperty("https.proxyHost");
				System.clearProperty("https.proxyPort");
			}
		}
		server.stop(0);
		https.stop(0);
		close(tunnel);
		executor.shutdownNow();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The port of the CONNECT tunnel that https.proxyPort names. */
	public int tunnelPort() {
		return tunnel.getLocalPort();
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

	// ---- HTTPS: the certificate and the CONNECT tunnel ----

	/** A TLS context holding a self-signed certificate for api.example, which it also trusts. */
	private static SSLContext tls() throws IOException, GeneralSecurityException, InterruptedException {
		String store = System.getProperty("backend.keystore");
		if (store == null) {
			Path file = Files.createTempFile(Paths.get("target"), "backend-", ".p12");
			Files.delete(file);
			file.toFile().deleteOnExit();
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-keystore", file.toString(), "-storetype", "PKCS12", "-storepass", new String(STORE_PASS),
					"-alias", API_HOST, "-keyalg", "RSA", "-dname", "CN=" + API_HOST, "-ext", "SAN=dns:" + API_HOST, "-validity", "365")
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (keytool.waitFor() != 0) {
				throw new IOException("backend: keytool failed with exit code " + keytool.exitValue());
			}
			store = file.toString();
			System.setProperty("backend.keystore", store);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(store))) {
			keys.load(in, STORE_PASS);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, STORE_PASS);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return context;
	}

	/** Accepts CONNECT requests; each is answered 200 and then piped both ways to the HTTPS server. */
	private void tunnel() {
		while (true) {
			Socket client, target;
			try {
				client = tunnel.accept();
			} catch (IOException e) {
				return; // stopped
			}
			try {
				InputStream in = client.getInputStream();
				int tail = 0;
				for (int b; tail != 0x0d0a0d0a && (b = in.read()) != -1; ) { // the request's head, up to its blank line
					tail = tail << 8 | b;
				}
				target = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				executor.execute(() -> pipe(client, target));
				executor.execute(() -> pipe(target, client));
			} catch (IOException | RuntimeException e) {
				close(client);
			}
		}
	}

	/** Copies bytes from one socket to the other until either side ends, then closes both. */
	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// the other side ended
		} finally {
			close(from);
			close(to);
		}
	}

	private static void close(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			// already closed
		}
	}

	// ---- the exchange ----

	private void exchange(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			// a proxied http:// request names its host in the URI, a tunnelled https:// one in its Host header
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			String path = uri.getPath().isEmpty() ? "/" : uri.getPath();
			requested.add((ex instanceof HttpsExchange ? "https://" : "http://") + host + path);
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
