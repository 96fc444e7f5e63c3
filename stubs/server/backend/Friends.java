// Stand-in for the app's own backend server: friends and moments (members' positions, friendships
// and friend requests, moments with photos and comments, scanned QR codes, people nearby and the
// matching of phone contacts to members). Written for this project.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Friendships are mutual. A friend request goes from srcMemberId to descMemberId and stays in the
 * receiver's list, status "0" while pending and "1" once accepted; asking someone who has already
 * asked you accepts their request. A moment is seen by its publisher and the publisher's friends
 * (FRIEND_MSG) and on the publisher's own page (MY_MSG); only the publisher may delete it. Photos of
 * a new moment must be files the upload host holds. Member QR codes are {@link Accounts#QR_MEMBER}
 * + member id, shop QR codes {@link #QR_SHOP} + shop id. People nearby are members whose last
 * position lies within {@link #NEARBY_KM}, nearest first. Phone numbers match members with or
 * without the country code 86, spaces and hyphens.
 */
public class Friends {
	/** The text of a shop's QR code (scan to pay the shop): this prefix + the shop id. */
	public static final String QR_SHOP = Backend.API + "/qr/shop/";
	static final double NEARBY_KM = 50;
	static final int MAX_PHOTOS = 9;
	static final int MAX_TEXT = 500;

	/** One moment: text, photo URLs and comments ({memberId, content, time}), oldest comment first. */
	public static final class Moment {
		public final int id;
		public final int memberId;
		public final String content;
		public final long createTime;
		public final List<String> photos = new ArrayList<>();
		public final List<JSONObject> comments = new ArrayList<>();

		Moment(int id, int memberId, String content, long createTime) {
			this.id = id;
			this.memberId = memberId;
			this.content = content;
			this.createTime = createTime;
		}
	}

	/** A friend request from src to desc; status "0" pending, "1" accepted. */
	public static final class Request {
		public final int src;
		public final int desc;
		public final long time;
		public String status = "0";

		Request(int src, int desc, long time) {
			this.src = src;
			this.desc = desc;
			this.time = time;
		}
	}

	private final Backend backend;
	/** memberId -> {latitude, longitude} of the last position the member reported. */
	private final Map<Integer, double[]> positions = new LinkedHashMap<>();
	private final Map<Integer, Set<Integer>> friends = new LinkedHashMap<>();
	private final List<Request> requests = new ArrayList<>();
	private final Map<Integer, Moment> moments = new LinkedHashMap<>();
	private int nextMomentId = 1;

	Friends(Backend backend) {
		this.backend = backend;
		JSONObject seed = backend.seed;
		JSONArray seeded = seed.getJSONArray("positions");
		for (int i = 0; i < seeded.size(); i++) {
			JSONObject p = seeded.getJSONObject(i);
			positions.put(p.getIntValue("memberId"), new double[] {p.getDoubleValue("lat"), p.getDoubleValue("lon")});
		}
		seeded = seed.getJSONArray("friendships");
		for (int i = 0; i < seeded.size(); i++) {
			JSONArray pair = seeded.getJSONArray(i);
			befriend(pair.getIntValue(0), pair.getIntValue(1));
		}
		seeded = seed.getJSONArray("friendRequests");
		for (int i = 0; i < seeded.size(); i++) {
			JSONObject r = seeded.getJSONObject(i);
			Request request = new Request(r.getIntValue("srcMemberId"), r.getIntValue("descMemberId"), ago(r));
			request.status = r.getString("status");
			requests.add(request);
			if ("1".equals(request.status)) {
				befriend(request.src, request.desc);
			}
		}
		seeded = seed.getJSONArray("moments");
		for (int i = 0; i < seeded.size(); i++) {
			JSONObject s = seeded.getJSONObject(i);
			Moment m = new Moment(s.getIntValue("friendsMsgId"), s.getIntValue("memberId"), s.getString("content"), ago(s));
			JSONArray photos = s.getJSONArray("photos");
			for (int j = 0; j < photos.size(); j++) {
				m.photos.add(photos.getString(j));
			}
			JSONArray comments = s.getJSONArray("comments");
			for (int j = 0; j < comments.size(); j++) {
				JSONObject c = comments.getJSONObject(j);
				JSONObject comment = new JSONObject(true);
				comment.put("memberId", c.getIntValue("memberId"));
				comment.put("content", c.getString("content"));
				comment.put("time", ago(c));
				m.comments.add(comment);
			}
			moments.put(m.id, m);
			nextMomentId = Math.max(nextMomentId, m.id + 1);
		}
	}

	void register() {
		backend.route("/api/v1/maillist/submitMemeberPosition", this::submitPosition);
		backend.route("/api/v1/maillist/getFriendMsgList", this::feed);
		backend.route("/api/v1/maillist/getMemberMsgList", this::memberMoments);
		backend.route("/api/v1/maillist/deleteFriendMsg", this::deleteMoment);
		backend.route("/api/v1/maillist/publicFriendMsg", this::publishMoment);
		backend.route("/api/v1/maillist/getFriends", this::friendList);
		backend.route("/api/v1/maillist/getNewFriendList", this::requestList);
		backend.route("/api/v1/maillist/confirmAddFriends", this::confirm);
		backend.route("/api/v1/maillist/addFriend", this::addFriend);
		backend.route("/api/v1/maillist/findMember", this::findMember);
		backend.route("/api/v1/maillist/getMemberContactList", this::matchContacts);
		backend.route("/api/v1/maillist/lookPerson", this::nearby);
		backend.route("/api/v1/base/qrCode/scanQrCode", this::scan);
	}

	// ---- for tests ----

	public boolean areFriends(int a, int b) {
		synchronized (backend) {
			return friendsOf(a).contains(b);
		}
	}

	/** The request from src to desc, or null. */
	public Request request(int src, int desc) {
		synchronized (backend) {
			return findRequest(src, desc);
		}
	}

	public Moment moment(int id) {
		synchronized (backend) {
			return moments.get(id);
		}
	}

	/** The moments of a member, newest first. */
	public List<Moment> momentsOf(int memberId) {
		synchronized (backend) {
			List<Moment> list = new ArrayList<>();
			for (Moment m : newestFirst()) {
				if (m.memberId == memberId) {
					list.add(m);
				}
			}
			return list;
		}
	}

	/** Publishes a text moment for a member, as the publish path does (for tests that need many). */
	public Moment publish(int memberId, String content) {
		synchronized (backend) {
			Moment m = new Moment(nextMomentId++, memberId, content, backend.now());
			moments.put(m.id, m);
			return m;
		}
	}

	/** Makes two members friends (for tests that need more friends than the seed has). */
	public void makeFriends(int a, int b) {
		synchronized (backend) {
			befriend(a, b);
		}
	}

	/** The last position a member reported ({latitude, longitude}), or null. */
	public double[] position(int memberId) {
		synchronized (backend) {
			return positions.get(memberId);
		}
	}

	// ---- positions ----

	private Object submitPosition(JSONObject body) throws Refused {
		Accounts.Member me = backend.accounts.require(body, "memberId");
		positions.put(me.memberId, coordinates(body, "memberLat", "memberLon"));
		return null;
	}

	// ---- moments ----

	private Object feed(JSONObject body) throws Refused {
		Accounts.Member me = backend.accounts.require(body, "memberId");
		Set<Integer> mine = friendsOf(me.memberId);
		List<JSONObject> list = new ArrayList<>();
		for (Moment m : newestFirst()) {
			if (m.memberId == me.memberId || mine.contains(m.memberId)) {
				list.add(json(m));
			}
		}
		return Backend.page(list, body);
	}

	private Object memberMoments(JSONObject body) throws Refused {
		Accounts.Member member = backend.accounts.require(body, "memberId");
		List<JSONObject> list = new ArrayList<>();
		for (Moment m : newestFirst()) {
			if (m.memberId == member.memberId) {
				list.add(json(m));
			}
		}
		return Backend.page(list, body);
	}

	private Object deleteMoment(JSONObject body) throws Refused {
		Accounts.Member me = backend.accounts.require(body, "memberId");
		Moment m = moments.get(Backend.id(body, "stoageMsgId", "请选择要删除的动态"));
		if (m == null) {
			throw new Refused("动态不存在或已删除");
		}
		if (m.memberId != me.memberId) {
			throw new Refused("只能删除自己发布的动态");
		}
		moments.remove(m.id);
		return Backend.ok("删除成功", null);
	}

	private Object publishMoment(JSONObject body) throws Refused {
		Accounts.Member me = backend.accounts.require(body, "memberId");
		String content = Backend.text(body, "content", "请输入动态内容");
		if (content.length() > MAX_TEXT) {
			throw new Refused("动态内容不能超过" + MAX_TEXT + "字");
		}
		List<String> photos = new ArrayList<>();
		JSONArray attachs;
		try {
			attachs = body.getJSONArray("attachs");
		} catch (RuntimeException e) {
			throw new Refused("图片有误");
		}
		for (int i = 0; attachs != null && i < attachs.size(); i++) {
			JSONObject a = attachs.getJSONObject(i);
			if (a == null || !"01".equals(a.getString("attachType"))) {
				throw new Refused("图片有误");
			}
			String url = a.getString("attachId");
			if (url == null || !backend.uploads.exists(url)) {
				throw new Refused("图片不存在，请重新上传");
			}
			photos.add(url);
		}
		if (photos.size() > MAX_PHOTOS) {
			throw new Refused("最多上传" + MAX_PHOTOS + "张图片");
		}
		Moment m = new Moment(nextMomentId++, me.memberId, content, backend.now());
		m.photos.addAll(photos);
		moments.put(m.id, m);
		JSONObject data = new JSONObject(true);
		data.put("friendsMsgId", m.id);
		return Backend.ok("发布成功", data);
	}

	/** Newest first; moments made in the same millisecond by id, higher first. */
	private List<Moment> newestFirst() {
		List<Moment> list = new ArrayList<>(moments.values());
		list.sort(Comparator.comparingLong((Moment m) -> m.createTime).thenComparingInt(m -> m.id).reversed());
		return list;
	}

	/** A moment as the app's MsgCommentModel reads it. */
	private JSONObject json(Moment m) {
		Accounts.Member publisher = backend.accounts.member(m.memberId);
		JSONObject o = new JSONObject(true);
		o.put("friendsMsgId", m.id);
		o.put("memberId", m.memberId);
		o.put("publisherName", publisher.nickname);
		o.put("publishImg", publisher.headurl);
		o.put("storeTime", time(m.createTime));
		o.put("createTime", m.createTime);
		o.put("content", m.content);
		JSONArray attachIds = new JSONArray();
		for (String url : m.photos) {
			JSONObject a = new JSONObject(true);
			a.put("attachPath", url);
			attachIds.add(a);
		}
		o.put("attachIds", attachIds);
		JSONArray comments = new JSONArray();
		for (JSONObject c : m.comments) {
			Accounts.Member who = backend.accounts.member(c.getIntValue("memberId"));
			JSONObject item = new JSONObject(true);
			item.put("memberName", who.nickname);
			item.put("msgDate", time(c.getLongValue("time")));
			item.put("content", c.getString("content"));
			item.put("commentImg", who.headurl);
			comments.add(item);
		}
		o.put("comments", comments);
		return o;
	}

	// ---- friends and requests ----

	private Object friendList(JSONObject body) throws Refused {
		Accounts.Member me = backend.accounts.require(body, "memberId");
		List<Integer> ids = new ArrayList<>(friendsOf(me.memberId));
		Collections.sort(ids);
		List<JSONObject> list = new ArrayList<>();
		for (int id : ids) {
			Accounts.Member f = backend.accounts.member(id);
			JSONObject o = new JSONObject(true);
			o.put("memberId", me.memberId);
			o.put("fFirendid", f.memberId);
			o.put("fFriendgroupsid", 0);
			o.put("fName", f.nickname);
			o.put("nickName", f.nickname);
			o.put("mobile", f.mobile);
			o.put("headPic", f.headurl);
			list.add(o);
		}
		return list;
	}

	private Object requestList(JSONObject body) throws Refused {
		Accounts.Member me = backend.accounts.require(body, "srcMemberId");
		List<Request> mine = new ArrayList<>();
		for (Request r : requests) {
			if (r.desc == me.memberId) {
				mine.add(r);
			}
		}
		mine.sort(Comparator.comparingLong((Request r) -> r.time).reversed());
		List<JSONObject> list = new ArrayList<>();
		for (Request r : mine) {
			Accounts.Member src = backend.accounts.member(r.src);
			JSONObject o = new JSONObject(true);
			o.put("srcMemberId", src.memberId);
			o.put("loginName", src.mobile);
			o.put("nickName", src.nickname);
			o.put("headPic", src.headurl);
			o.put("status", r.status);
			list.add(o);
		}
		return list;
	}

	private Object confirm(JSONObject body) throws Refused {
		Accounts.Member me = backend.accounts.require(body, "memberId");
		int src = Backend.id(body, "descMemberId", "请选择好友申请");
		if (!"1".equals(body.getString("status"))) {
			throw new Refused("操作有误");
		}
		Request r = findRequest(src, me.memberId);
		if (r == null) {
			throw new Refused("没有该好友申请");
		}
		if ("1".equals(r.status)) {
			throw new Refused("你们已经是好友了");
		}
		r.status = "1";
		befriend(src, me.memberId);
		return Backend.ok("已添加为好友", null);
	}

	private Object addFriend(JSONObject body) throws Refused {
		Accounts.Member me = backend.accounts.require(body, "srcMemberId");
		Accounts.Member other = backend.accounts.require(body, "descMemberId");
		if (other.memberId == me.memberId) {
			throw new Refused("不能添加自己为好友");
		}
		if (friendsOf(me.memberId).contains(other.memberId)) {
			throw new Refused("你们已经是好友了");
		}
		Request theirs = findRequest(other.memberId, me.memberId);
		if (theirs != null) {
			// they asked first: asking back accepts their request
			theirs.status = "1";
			befriend(me.memberId, other.memberId);
			return Backend.ok("已添加为好友", null);
		}
		if (findRequest(me.memberId, other.memberId) != null) {
			throw new Refused("已发送过好友申请，请等待对方验证");
		}
		requests.add(new Request(me.memberId, other.memberId, backend.now()));
		return Backend.ok("好友申请已发送", null);
	}

	private Object findMember(JSONObject body) throws Refused {
		Accounts.Member me = backend.accounts.require(body, "memberId");
		String phone = Backend.text(body, "mobile", "请输入手机号");
		Accounts.Member found = backend.accounts.memberByPhone(normalize(phone));
		if (found == null) {
			// success without data: the app says nobody was found
			return Backend.ok("没有找到该用户", null);
		}
		if (found.memberId == me.memberId) {
			throw new Refused("不能添加自己为好友");
		}
		JSONObject o = new JSONObject(true);
		o.put("memberId", found.memberId);
		o.put("isFriend", friendsOf(me.memberId).contains(found.memberId) ? 1 : 0);
		return o;
	}

	// ---- phone contacts ----

	private Object matchContacts(JSONObject body) throws Refused {
		Accounts.Member me = backend.accounts.require(body, "memberId");
		if (!"01".equals(body.getString("exportType"))) {
			throw new Refused("不支持的导入方式");
		}
		JSONArray contacts;
		try {
			contacts = body.getJSONArray("contactInfs");
		} catch (RuntimeException e) {
			throw new Refused("通讯录格式有误");
		}
		Set<String> seen = new HashSet<>();
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; contacts != null && i < contacts.size(); i++) {
			JSONObject c = contacts.getJSONObject(i);
			String number = c == null ? null : c.getString("contactNo");
			if (number == null || !seen.add(number)) {
				continue;
			}
			Accounts.Member m = backend.accounts.memberByPhone(normalize(number));
			if (m == null || m.memberId == me.memberId) {
				continue;
			}
			JSONObject o = new JSONObject(true);
			o.put("contactNo", number);
			o.put("contactName", c.getString("contactName") == null ? m.nickname : c.getString("contactName"));
			o.put("isFriendFlg", friendsOf(me.memberId).contains(m.memberId) ? "1" : "0");
			o.put("contactMember", m.memberId);
			list.add(o);
		}
		return list;
	}

	/** A phone number as members are registered: digits only, without the country code 86. */
	static String normalize(String phone) {
		String digits = phone.replaceAll("[^0-9]", "");
		if (digits.length() == 15 && digits.startsWith("0086")) {
			digits = digits.substring(4);
		} else if (digits.length() == 13 && digits.startsWith("86")) {
			digits = digits.substring(2);
		}
		return digits;
	}

	// ---- people nearby ----

	private Object nearby(JSONObject body) throws Refused {
		Accounts.Member me = backend.accounts.require(body, "memberId");
		double[] here = coordinates(body, "latitude", "longitude");
		positions.put(me.memberId, here);
		Set<Integer> mine = friendsOf(me.memberId);
		List<Object[]> near = new ArrayList<>();
		for (Map.Entry<Integer, double[]> e : positions.entrySet()) {
			Accounts.Member m = backend.accounts.member(e.getKey());
			if (m.memberId == me.memberId) {
				continue;
			}
			double km = Backend.metres(here, e.getValue()) / 1000;
			if (km <= NEARBY_KM) {
				near.add(new Object[] {km, m});
			}
		}
		near.sort(Comparator.comparingDouble((Object[] o) -> (Double) o[0])
				.thenComparingInt(o -> ((Accounts.Member) o[1]).memberId));
		List<JSONObject> list = new ArrayList<>();
		for (Object[] n : near) {
			Accounts.Member m = (Accounts.Member) n[1];
			JSONObject o = new JSONObject(true);
			o.put("memberId", String.valueOf(m.memberId));
			o.put("nickName", m.nickname);
			o.put("distance", distanceText((Double) n[0]));
			o.put("headPic", m.headurl);
			// members keep "0" for male; this list says 1 for male
			o.put("sex", "0".equals(m.sex) ? 1 : 2);
			o.put("isFriendFlg", mine.contains(m.memberId) ? "1" : "0");
			list.add(o);
		}
		return Backend.page(list, body);
	}

	/** "850m" below a kilometre, else "1.2km". */
	static String distanceText(double km) {
		if (km < 1) {
			return Math.max(10, Math.round(km * 100) * 10) + "m";
		}
		return String.format("%.1fkm", km);
	}

	// ---- QR codes ----

	private Object scan(JSONObject body) throws Refused {
		String code = Backend.text(body, "qrCode", "二维码内容为空");
		Accounts.Member me = backend.accounts.optional(body, "memberId");
		JSONObject o = new JSONObject(true);
		if (code.startsWith(Accounts.QR_MEMBER)) {
			Accounts.Member m = backend.accounts.member(number(code.substring(Accounts.QR_MEMBER.length())));
			if (m == null) {
				throw new Refused("该用户不存在");
			}
			if (me != null && me.memberId == m.memberId) {
				throw new Refused("这是你自己的二维码");
			}
			o.put("bussType", "addFriends");
			o.put("mainKey", String.valueOf(m.memberId));
			o.put("friendsFlg", me != null && friendsOf(me.memberId).contains(m.memberId) ? "1" : "0");
			o.put("merchanName", "");
			return o;
		}
		if (code.startsWith(QR_SHOP)) {
			JSONObject shop = backend.shops.shop(number(code.substring(QR_SHOP.length())));
			if (shop == null) {
				throw new Refused("该商家不存在");
			}
			o.put("bussType", "scanPay");
			o.put("mainKey", String.valueOf(shop.getIntValue("shopId")));
			o.put("friendsFlg", "0");
			o.put("merchanName", shop.getString("name"));
			return o;
		}
		throw new Refused("无法识别的二维码");
	}

	private static int number(String s) {
		return s.matches("[0-9]{1,9}") ? Integer.parseInt(s) : -1;
	}

	// ---- helpers ----

	private Set<Integer> friendsOf(int memberId) {
		Set<Integer> set = friends.get(memberId);
		return set == null ? Collections.<Integer>emptySet() : set;
	}

	private void befriend(int a, int b) {
		friends.computeIfAbsent(a, k -> new HashSet<>()).add(b);
		friends.computeIfAbsent(b, k -> new HashSet<>()).add(a);
	}

	private Request findRequest(int src, int desc) {
		for (Request r : requests) {
			if (r.src == src && r.desc == desc) {
				return r;
			}
		}
		return null;
	}

	/** {latitude, longitude} from two number keys; refused when missing or out of range. */
	private static double[] coordinates(JSONObject body, String latKey, String lonKey) throws Refused {
		double lat, lon;
		try {
			lat = body.getDoubleValue(latKey);
			lon = body.getDoubleValue(lonKey);
		} catch (RuntimeException e) {
			throw new Refused("位置信息有误");
		}
		if (!body.containsKey(latKey) || !body.containsKey(lonKey) || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
			throw new Refused("位置信息有误");
		}
		return new double[] {lat, lon};
	}

	private long ago(JSONObject seeded) {
		return backend.now() - seeded.getLongValue("minutesAgo") * 60_000L;
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}
}
