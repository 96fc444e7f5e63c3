// Stand-in for the app's own backend server: the member accounts (SMS codes, register, login, logout,
// password reset, profile, app version check, the member's trade page). Written for this project.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Members and everything about their accounts. SMS codes are made per phone and type ("01" reset
 * password, "02" quick login, "03" register), "sent" by printing "SMS to &lt;phone&gt;: &lt;code&gt;" on
 * stdout, live 5 minutes and may be re-sent after 60 s. Login tokens are kept until logout.
 * Other areas find members here ({@link #require}, {@link #member}, {@link #optional}).
 */
public class Accounts {
	static final long CODE_LIFE_MS = 5 * 60_000L;
	static final long RESEND_GAP_MS = 60_000L;
	static final Pattern PHONE = Pattern.compile("^1[3-9][0-9]{9}$");
	static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{6,16}$");
	/** The text of a member's QR code ("my QR"): this prefix + the member id. */
	public static final String QR_MEMBER = Backend.API + "/qr/member/";
	static final String DEFAULT_CITY = "0516";

	/** One member. Fields are the profile as GET_USER reports it. */
	public static class Member {
		public final int memberId;
		public final String mobile;
		String salt;
		String passwordHash;
		public String nickname;
		public String headurl = "";
		public String sex = "0";
		public String signature = "";
		public String viplevel = "普通会员";
		public String province = "";
		public String city = "";
		public String cityCode = DEFAULT_CITY;
		public double account, commission, onelevelCm, twolevelCm, thridlevelCm;
		/** Account movements, newest last: {time, text, amount}. */
		public final List<JSONObject> trades = new ArrayList<>();

		Member(int memberId, String mobile) {
			this.memberId = memberId;
			this.mobile = mobile;
			this.nickname = "用户" + mobile.substring(mobile.length() - 4);
		}

		/** The profile as the app's UserModel reads it; userId is the member id as a string. */
		public JSONObject profile() {
			JSONObject p = new JSONObject(true);
			p.put("userId", String.valueOf(memberId));
			p.put("nickname", nickname);
			p.put("headurl", headurl);
			p.put("viplevel", viplevel);
			p.put("qrcode", QR_MEMBER + memberId);
			p.put("mobile", mobile);
			p.put("sex", sex);
			p.put("signature", signature);
			p.put("account", account);
			p.put("commission", commission);
			p.put("onelevelCm", onelevelCm);
			p.put("twolevelCm", twolevelCm);
			p.put("thridlevelCm", thridlevelCm);
			p.put("province", province);
			p.put("city", city);
			p.put("loginName", mobile);
			return p;
		}
	}

	private static final class Code {
		final String code;
		final long sentAt;
		boolean checked;

		Code(String code, long sentAt) {
			this.code = code;
			this.sentAt = sentAt;
		}
	}

	private final Backend backend;
	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, Member> members = new LinkedHashMap<>();
	private final Map<String, Member> byPhone = new HashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final Map<String, Code> codes = new HashMap<>();
	private final Map<String, String> lastCodes = new HashMap<>();
	private int nextId = 1;
	private byte[] apk;

	Accounts(Backend backend) {
		this.backend = backend;
		JSONArray seeded = backend.seed.getJSONArray("members");
		for (int i = 0; i < seeded.size(); i++) {
			JSONObject s = seeded.getJSONObject(i);
			Member m = new Member(s.getIntValue("memberId"), s.getString("mobile"));
			setPassword(m, s.getString("password"));
			m.nickname = s.getString("nickname");
			m.headurl = s.getString("headurl");
			m.sex = s.getString("sex");
			m.signature = s.getString("signature");
			m.viplevel = s.getString("viplevel");
			m.account = s.getDoubleValue("account");
			m.commission = s.getDoubleValue("commission");
			placeIn(m, s.getString("cityCode"));
			add(m);
		}
	}

	void register() {
		backend.route("/api/v1/sms/validCode", this::sendCode);
		backend.route("/api/v1/login/regist", this::registerMember);
		backend.route("/api/v1/login/login", this::login);
		backend.route("/api/v1/login/quickLogin", this::quickLogin);
		backend.route("/api/v1/login/logout", this::logout);
		backend.route("/api/v1/sms/checkValidCode", this::checkCode);
		backend.route("/api/v1/personalcenter/resetPassword", this::resetPassword);
		backend.route("/api/v1/personalcenter/getmemberInfo", this::getUser);
		backend.route("/api/v1/personalcenter/updateMemberInfo", this::updateUser);
		backend.route("/api/v1/base/version/getVersion", this::getVersion);
		backend.raw(Backend.API_HOST, "/download/", this::download);
		backend.raw(Backend.API_HOST, "/h5/trade.html", this::tradePage);
	}

	// ---- for the other areas and for tests ----

	/** The member whose id is body[key]; refused when it is empty (logged out) or unknown. */
	public Member require(JSONObject body, String key) throws Refused {
		Member m = members.get(Backend.id(body, key, "请先登录"));
		if (m == null) {
			throw new Refused("用户不存在");
		}
		return m;
	}

	public Member member(int memberId) {
		synchronized (backend) {
			return members.get(memberId);
		}
	}

	/** The member whose id is body[key], or null when it is empty (logged out) or no member's. */
	public Member optional(JSONObject body, String key) {
		try {
			return members.get(body.getInteger(key));
		} catch (RuntimeException e) {
			return null;
		}
	}

	public Member memberByPhone(String mobile) {
		synchronized (backend) {
			return byPhone.get(mobile);
		}
	}

	/** Books an account movement (amount &lt; 0 pays from the balance); refused if the balance is short. */
	public void addTrade(Member m, String text, double amount) throws Refused {
		if (m.account + amount < -0.001) {
			throw new Refused("账户余额不足");
		}
		m.account = Math.round((m.account + amount) * 100) / 100.0;
		JSONObject t = new JSONObject(true);
		t.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(backend.now())));
		t.put("text", text);
		t.put("amount", amount);
		m.trades.add(t);
	}

	/** Whether token is a login token not yet logged out. */
	public boolean loggedIn(String token) {
		synchronized (backend) {
			return tokens.containsKey(token);
		}
	}

	/** The last code sent to phone (any type), or null. */
	public String lastSmsCode(String phone) {
		synchronized (backend) {
			return lastCodes.get(phone);
		}
	}

	// ---- SMS codes ----

	private Object sendCode(JSONObject body) throws Refused {
		String phone = phone(body, "mobile");
		String type = body.getString("sms_type") != null ? body.getString("sms_type") : body.getString("smsType");
		boolean known = byPhone.containsKey(phone);
		if ("03".equals(type)) {
			if (known) {
				throw new Refused("该手机号已注册");
			}
		} else if ("01".equals(type) || "02".equals(type)) {
			if (!known) {
				throw new Refused("该手机号未注册");
			}
		} else {
			throw new Refused("验证码类型有误");
		}
		Code old = codes.get(phone + "|" + type);
		if (old != null && backend.now() - old.sentAt < RESEND_GAP_MS) {
			throw new Refused("验证码已发送，请稍后再试");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone + "|" + type, new Code(code, backend.now()));
		lastCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return Backend.ok("验证码已发送", null);
	}

	/** Checks code for phone and type; consume removes it after a match. */
	private Code useCode(String phone, String type, String code, boolean consume) throws Refused {
		String key = phone + "|" + type;
		Code c = codes.get(key);
		if (c == null) {
			throw new Refused("请先获取验证码");
		}
		if (backend.now() - c.sentAt > CODE_LIFE_MS) {
			codes.remove(key);
			throw new Refused("验证码已过期，请重新获取");
		}
		if (!c.code.equals(code == null ? "" : code.trim())) {
			throw new Refused("验证码错误");
		}
		if (consume) {
			codes.remove(key);
		}
		return c;
	}

	// ---- register, login, logout ----

	private Object registerMember(JSONObject body) throws Refused {
		String phone = phone(body, "mobile");
		String password = password(body);
		if (byPhone.containsKey(phone)) {
			throw new Refused("该手机号已注册");
		}
		useCode(phone, "03", body.getString("invitecode"), true);
		Member m = new Member(nextId, phone);
		setPassword(m, password);
		placeIn(m, DEFAULT_CITY);
		add(m);
		backend.orders.welcome(m);
		JSONObject data = new JSONObject(true);
		data.put("token", newToken(m));
		return Backend.ok("注册成功", data);
	}

	private Object login(JSONObject body) throws Refused {
		Member m = known(phone(body, "mobile"));
		String password = Backend.text(body, "password", "请输入密码");
		if (!hash(m.salt, password).equals(m.passwordHash)) {
			throw new Refused("密码错误");
		}
		return loggedIn(m);
	}

	private Object quickLogin(JSONObject body) throws Refused {
		Member m = known(phone(body, "mobile"));
		useCode(m.mobile, "02", Backend.text(body, "validCode", "请输入验证码"), true);
		return loggedIn(m);
	}

	private Object loggedIn(Member m) {
		JSONObject data = new JSONObject(true);
		data.put("token", newToken(m));
		data.put("userId", String.valueOf(m.memberId));
		return Backend.ok("登录成功", data);
	}

	private Object logout(JSONObject body) throws Refused {
		String token = Backend.text(body, "token", "未登录");
		if (tokens.remove(token) == null) {
			throw new Refused("登录已失效，请重新登录");
		}
		return Backend.ok("已退出登录", null);
	}

	// ---- password reset, in two steps ----

	private Object checkCode(JSONObject body) throws Refused {
		String phone = phone(body, "mobile");
		known(phone);
		useCode(phone, type(body), Backend.text(body, "validCode", "请输入验证码"), false).checked = true;
		return Backend.ok("验证成功", null);
	}

	private Object resetPassword(JSONObject body) throws Refused {
		Member m = known(phone(body, "loginName"));
		String password = password(body);
		String type = type(body);
		if (!useCode(m.mobile, type, Backend.text(body, "validCode", "请输入验证码"), false).checked) {
			throw new Refused("请先验证验证码");
		}
		codes.remove(m.mobile + "|" + type);
		setPassword(m, password);
		return Backend.ok("密码修改成功", null);
	}

	// ---- profile ----

	private Object getUser(JSONObject body) throws Refused {
		return require(body, "userId").profile();
	}

	private Object updateUser(JSONObject body) throws Refused {
		Member m = require(body, "memberId");
		String nickname = body.getString("nickName");
		if (nickname != null && !nickname.trim().isEmpty()) {
			if (nickname.trim().length() > 14) {
				throw new Refused("昵称太长");
			}
			nickname = nickname.trim();
		} else {
			nickname = m.nickname;
		}
		String sex = body.getString("sex");
		if (sex == null || sex.isEmpty()) {
			sex = m.sex;
		} else if (!"0".equals(sex) && !"1".equals(sex)) {
			throw new Refused("性别有误");
		}
		String head = body.getString("headPic");
		if (head == null || head.isEmpty()) {
			head = m.headurl;
		} else if (!backend.uploads.exists(head)) {
			throw new Refused("头像不存在，请重新上传");
		}
		String signature = body.getString("signature");
		if (signature != null && signature.length() > 100) {
			throw new Refused("签名太长");
		}
		m.nickname = nickname;
		m.sex = sex;
		m.headurl = head;
		if (signature != null) {
			m.signature = signature;
		}
		return Backend.ok("修改成功", m.profile());
	}

	// ---- app version, download ----

	private Object getVersion(JSONObject body) throws Refused {
		if (!"Android".equalsIgnoreCase(body.getString("type"))) {
			throw new Refused("不支持的平台");
		}
		int installed = body.getIntValue("versionNo");
		JSONObject v = backend.seed.getJSONObject("version");
		JSONObject data = new JSONObject(true);
		data.put("status", installed < v.getIntValue("versionCode") ? 1 : 0);
		data.put("appPath", Backend.API + "/download/" + v.getString("file"));
		data.put("versionNo", v.getIntValue("versionCode"));
		data.put("versionName", v.getString("versionName"));
		data.put("remark", v.getString("remark"));
		return data;
	}

	/** GET /download/&lt;file&gt;: the current APK, a small zip made in memory. */
	private void download(HttpExchange ex, String path) throws IOException {
		JSONObject v = backend.seed.getJSONObject("version");
		if (!path.equals("/download/" + v.getString("file"))) {
			Backend.send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (apk == null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry("assets/version.txt"));
				zip.write(("versionCode=" + v.getIntValue("versionCode") + "\nversionName=" + v.getString("versionName")
						+ "\n").getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			apk = bytes.toByteArray();
		}
		Backend.send(ex, 200, "application/vnd.android.package-archive", apk);
	}

	// ---- the member's trade page (Mine -> comments/trade) ----

	/** GET /h5/trade.html?memberId=..&amp;token=..: balance and account movements, for a logged-in member. */
	private void tradePage(HttpExchange ex, String path) throws IOException {
		Map<String, String> q = Backend.query(ex);
		Integer owner = tokens.get(q.get("token"));
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>我的交易</title></head><body>");
		if (owner == null || !String.valueOf(owner).equals(q.get("memberId"))) {
			html.append("<p>登录已失效，请重新登录</p>");
		} else {
			Member m = members.get(owner);
			html.append("<h3>").append(Backend.escape(m.nickname)).append("</h3><p>账户余额：").append(m.account).append("</p>");
			html.append(m.trades.isEmpty() ? "<p>暂无交易记录</p>" : "<table>");
			for (int i = m.trades.size() - 1; i >= 0; i--) {
				JSONObject t = m.trades.get(i);
				html.append("<tr><td>").append(t.getString("time")).append("</td><td>").append(Backend.escape(t.getString("text")))
						.append("</td><td>").append(t.getString("amount")).append("</td></tr>");
			}
			html.append(m.trades.isEmpty() ? "" : "</table>");
		}
		Backend.send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- helpers ----

	private void add(Member m) {
		members.put(m.memberId, m);
		byPhone.put(m.mobile, m);
		nextId = Math.max(nextId, m.memberId + 1);
	}

	private void placeIn(Member m, String cityCode) {
		JSONArray cities = backend.seed.getJSONArray("cities");
		for (int i = 0; i < cities.size(); i++) {
			JSONObject c = cities.getJSONObject(i);
			if (c.getString("cityCode").equals(cityCode)) {
				m.cityCode = c.getString("cityCode");
				m.province = c.getString("province");
				m.city = c.getString("city");
			}
		}
	}

	private Member known(String phone) throws Refused {
		Member m = byPhone.get(phone);
		if (m == null) {
			throw new Refused("该手机号未注册");
		}
		return m;
	}

	private static String phone(JSONObject body, String key) throws Refused {
		String phone = Backend.text(body, key, "请输入手机号");
		if (!PHONE.matcher(phone).matches()) {
			throw new Refused("手机号格式不正确");
		}
		return phone;
	}

	private static String type(JSONObject body) throws Refused {
		String type = body.getString("smsType");
		if (!"01".equals(type)) {
			throw new Refused("验证码类型有误");
		}
		return type;
	}

	private static String password(JSONObject body) throws Refused {
		String password = Backend.text(body, "password", "请输入密码");
		if (!PASSWORD.matcher(password).matches()) {
			throw new Refused("密码须为6-16位字母和数字的组合");
		}
		return password;
	}

	private void setPassword(Member m, String password) {
		m.salt = Long.toHexString(random.nextLong());
		m.passwordHash = hash(m.salt, password);
	}

	private String newToken(Member m) {
		String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
		tokens.put(token, m.memberId);
		return token;
	}

	private static String hash(String salt, String password) {
		try {
			return Backend.hex(MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

}
