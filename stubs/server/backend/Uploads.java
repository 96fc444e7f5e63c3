// Stand-in for the app's own backend server: the Qiniu upload side (upload tokens, the Qiniu form
// upload host, and the public image hosts that serve the stored files). Written for this project.
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import javax.imageio.ImageIO;

/**
 * QNTOKEN hands out Qiniu-style upload tokens ("accessKey:sign:policy", the policy carrying scope
 * and deadline, as the Qiniu SDK parses them). The Qiniu SDK's form upload (multipart POST of
 * token, key, file and crc32 to an upload host of Qiniu's zone 0, e.g. http://upload.qiniup.com/)
 * is accepted only with a token issued here and not expired; the bytes are stored under the key
 * and served at http://images.example/&lt;key&gt; and http://bucket.example/&lt;key&gt;. Keys under
 * "seed/" (the seed data's pictures) are served as generated placeholder images.
 */
public class Uploads {
	static final String BUCKET = "betbuser";
	static final String ACCESS_KEY = "local-access-key";
	static final long TOKEN_LIFE_S = 3600;
	static final String[] FILE_HOSTS = {"images.example", "bucket.example"};
	/** Qiniu's zone 0 upload hosts (com.qiniu.android.common.FixedZone.zone0). */
	static final String[] UPLOAD_HOSTS = {"upload.qiniup.com", "upload-jjh.qiniup.com", "upload-xs.qiniup.com",
			"up.qiniup.com", "up-jjh.qiniup.com", "up-xs.qiniup.com", "upload.qbox.me", "up.qbox.me"};

	private final Backend backend;
	private final byte[] secret = new byte[20];
	private final Map<String, Long> tokens = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private int requests;

	Uploads(Backend backend) {
		this.backend = backend;
		new SecureRandom().nextBytes(secret);
	}

	void register() {
		backend.route("/api/v1/userManager/qiniu/getUpToken", this::token);
		for (String host : UPLOAD_HOSTS) {
			backend.raw(host, "/", this::upload);
		}
		for (String host : FILE_HOSTS) {
			backend.raw(host, "/", this::serve);
		}
	}

	// ---- for the other areas and for tests ----

	/** The stored bytes under key, or null. */
	public byte[] file(String key) {
		synchronized (backend) {
			return files.get(key);
		}
	}

	/** Whether url is an http(s) address of a file this server serves (always true for other hosts, which it cannot check). */
	public boolean exists(String url) {
		URI uri;
		try {
			uri = URI.create(url);
		} catch (IllegalArgumentException e) {
			return false;
		}
		if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()) || uri.getHost() == null) {
			return false;
		}
		if (!Arrays.asList(FILE_HOSTS).contains(uri.getHost())) {
			return true;
		}
		String key = uri.getPath() == null || uri.getPath().length() < 2 ? "" : uri.getPath().substring(1);
		return files.containsKey(key) || key.startsWith("seed/");
	}

	// ---- QNTOKEN ----

	private Object token(JSONObject body) {
		JSONObject policy = new JSONObject(true);
		policy.put("scope", BUCKET);
		long deadline = backend.now() / 1000 + TOKEN_LIFE_S;
		policy.put("deadline", deadline);
		String encoded = Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
		String token = ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
		tokens.put(token, deadline);
		JSONObject data = new JSONObject(true);
		data.put("token", token);
		return data;
	}

	private String sign(String encodedPolicy) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret, "HmacSHA1"));
			return Base64.getUrlEncoder().encodeToString(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- the Qiniu form upload ----

	private void upload(HttpExchange ex, String path) throws IOException {
		byte[] body = Backend.read(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!"POST".equals(ex.getRequestMethod()) || !"/".equals(path) || !type.startsWith("multipart/form-data") || !b.find()) {
			qiniu(ex, 400, error("only multipart form upload is supported here"));
			return;
		}
		Map<String, byte[]> form = multipart(body, b.group(1));
		String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : null;
		// Tokens are accepted only if this server issued them, checked by lookup in its own map;
		// the signature is never checked, and neither is the scope. The Qiniu service instead
		// keeps no list of tokens and verifies each one's signature with the secret key of its
		// access key, so there any correctly signed token that has not expired passes.
		Long deadline = token == null ? null : tokens.get(token);
		if (deadline == null) {
			qiniu(ex, 401, error("bad token"));
			return;
		}
		if (deadline < backend.now() / 1000) {
			qiniu(ex, 401, error("expired token"));
			return;
		}
		byte[] data = form.get("file");
		if (data == null) {
			qiniu(ex, 400, error("file is not specified in multipart"));
			return;
		}
		if (form.containsKey("crc32")) {
			CRC32 crc = new CRC32();
			crc.update(data);
			if (!String.valueOf(crc.getValue()).equals(new String(form.get("crc32"), StandardCharsets.UTF_8).trim())) {
				qiniu(ex, 406, error("crc32 not match"));
				return;
			}
		}
		String hash = etag(data);
		String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash;
		byte[] old = files.get(key);
		if (old != null && !Arrays.equals(old, data)) {
			qiniu(ex, 614, error("file exists"));
			return;
		}
		files.put(key, data);
		JSONObject reply = new JSONObject(true);
		reply.put("hash", hash);
		reply.put("key", key);
		qiniu(ex, 200, reply);
	}

	private static JSONObject error(String message) {
		JSONObject e = new JSONObject();
		e.put("error", message);
		return e;
	}

	private void qiniu(HttpExchange ex, int status, JSONObject reply) throws IOException {
		ex.getResponseHeaders().set("X-Reqid", "local" + (++requests));
		Backend.send(ex, status, "application/json", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/** The parts of a multipart/form-data body by field name. */
	static Map<String, byte[]> multipart(byte[] body, String boundary) {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		Pattern name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
		Map<String, byte[]> parts = new HashMap<>();
		int at = indexOf(data, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
				break;
			}
			int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headersEnd < 0 ? -1 : indexOf(data, delimiter, headersEnd + 4);
			if (next < 0) {
				break;
			}
			Matcher n = name.matcher(new String(data, start, headersEnd - start, StandardCharsets.UTF_8));
			if (n.find()) {
				parts.put(n.group(1), Arrays.copyOfRange(data, headersEnd + 4, next));
			}
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Qiniu's etag: url-safe base64 of 0x16 + sha1(data), or 0x96 + sha1(sha1 of each 4 MB block). */
	static String etag(byte[] data) {
		try {
			int block = 4 << 20;
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] digest;
			byte prefix;
			if (data.length <= block) {
				digest = sha1.digest(data);
				prefix = 0x16;
			} else {
				ByteArrayOutputStream blocks = new ByteArrayOutputStream();
				for (int i = 0; i < data.length; i += block) {
					blocks.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
				}
				digest = sha1.digest(blocks.toByteArray());
				prefix = (byte) 0x96;
			}
			byte[] out = new byte[digest.length + 1];
			out[0] = prefix;
			System.arraycopy(digest, 0, out, 1, digest.length);
			return Base64.getUrlEncoder().encodeToString(out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- the image hosts ----

	private void serve(HttpExchange ex, String path) throws IOException {
		String key = URLDecoder.decode(path.substring(1), "UTF-8");
		byte[] data = files.get(key);
		if (data != null) {
			String lower = key.toLowerCase();
			Backend.send(ex, 200, lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg")
					? "image/jpeg" : "application/octet-stream", data);
		} else if (key.startsWith("seed/")) {
			Backend.send(ex, 200, "image/png", placeholder(key));
		} else {
			Backend.send(ex, 404, "text/plain; charset=utf-8", ("no such file: " + key).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A small one-colour PNG whose colour follows from the key. */
	private static byte[] placeholder(String key) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (key.hashCode() & 0xbfbfbf);
		for (int y = 0; y < 96; y++) {
			for (int x = 0; x < 96; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
