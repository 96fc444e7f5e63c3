// Stand-in for the app's own backend server: the shops area (open cities, home banners and their
// pages, function buttons, recommendations, shop lists near a position with filters, sort, keyword
// and paging, shop types, business circles, shop detail, favourites, shop comments). Written for
// this project; part of the backend stand-in under stubs/server.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shops and everything shown about them. The shops, cities, circles, types, banners and buttons
 * come from the seed (data.json); other areas read a shop's seed record (its fields, "categories",
 * "seats" and "comments") through {@link #shop} and {@link #require}. Favourites are kept per member. A shop's follower count ("costNum", shown as
 * "N人关注") is its seed count plus the members who have it among their favourites.
 */
public class Shops {
	static final String KIND_WASH = "01";
	static final String KIND_DINNER = "02";
	private static final Pattern AD_PAGE = Pattern.compile("^/h5/ad/([0-9]+)\\.html$");

	private final Backend backend;
	private final Map<Integer, JSONObject> shops = new LinkedHashMap<>();
	/** cycleId -> business circle name. */
	private final Map<String, String> circleNames = new HashMap<>();
	/** memberId -> favourite shop ids, oldest first. */
	private final Map<Integer, Set<Integer>> favourites = new HashMap<>();
	/** The body of the last shop-list request. */
	private JSONObject lastListQuery;

	Shops(Backend backend) {
		this.backend = backend;
		for (JSONObject s : list("shops")) {
			shops.put(s.getInteger("shopId"), s);
		}
		for (JSONObject area : list("circles")) {
			JSONArray cycles = area.getJSONArray("cycles");
			for (int i = 0; i < cycles.size(); i++) {
				circleNames.put(cycles.getJSONObject(i).getString("cycleId"), cycles.getJSONObject(i).getString("bcName"));
			}
		}
	}

	void register() {
		backend.route("/api/v1/base/ad/getOpenCityList", this::cities);
		backend.route("/api/v1/base/ad/getBannerList", this::banners);
		backend.route("/api/v1/base/ad/getBidingList", this::recommendations);
		backend.route("/api/v1/base/ad/getFunctionList", this::functions);
		backend.route("/api/v1/shopcenter/shop/getShopList", this::shopList);
		backend.route("/api/v1/base/code/getCodeList", this::shopTypes);
		backend.route("/api/v1/shopcenter/shop/getBussCycleList", this::circles);
		backend.route("/api/v1/shopcenter/shop/getShopInfo", this::detail);
		backend.route("/api/v1/orderServce/evaluate/getEvaluateList", this::comments);
		backend.route("/api/v1/shopcenter/collect/addCollect", this::addFavourite);
		backend.route("/api/v1/shopcenter/collect/deleteCollect", this::deleteFavourite);
		backend.route("/api/v1/shopcenter/collect/getCollectList", this::favouriteList);
		backend.raw(Backend.API_HOST, "/h5/ad/", this::bannerPage);
	}

	// ---- for the other areas and for tests ----

	/** The record of a shop, or null. */
	public JSONObject shop(int shopId) {
		synchronized (backend) {
			return shops.get(shopId);
		}
	}

	/** The ids of a member's favourite shops, newest first. */
	public List<Integer> favourites(int memberId) {
		synchronized (backend) {
			List<Integer> ids = new ArrayList<>(favourites.getOrDefault(memberId, Collections.emptySet()));
			Collections.reverse(ids);
			return ids;
		}
	}

	/** The body of the last shop-list request (what the app asked for), or null. */
	public JSONObject lastListQuery() {
		synchronized (backend) {
			return lastListQuery;
		}
	}

	// ---- home: cities, banners, buttons, recommendations ----

	/** {} -> [{name, cityCode}] */
	private Object cities(JSONObject body) {
		JSONArray out = new JSONArray();
		for (JSONObject c : list("cities")) {
			JSONObject city = new JSONObject(true);
			city.put("name", c.getString("name"));
			city.put("cityCode", c.getString("cityCode"));
			out.add(city);
		}
		return out;
	}

	/** {cityCode} -> the city's banners by seq: [{id, adName, adLogo, seq, adType, htm5Url}], all strings. */
	private Object banners(JSONObject body) throws Refused {
		String cityCode = Backend.text(body, "cityCode", "请选择城市");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject b : list("banners")) {
			if (cityCode.equals(b.getString("cityCode"))) {
				found.add(b);
			}
		}
		found.sort(Comparator.comparingInt(b -> b.getIntValue("seq")));
		JSONArray out = new JSONArray();
		for (JSONObject b : found) {
			JSONObject banner = new JSONObject(true);
			for (String key : new String[] { "id", "adName", "adLogo", "seq", "adType", "htm5Url" }) {
				banner.put(key, b.getString(key));
			}
			out.add(banner);
		}
		return out;
	}

	/** {cityCode} -> {fetchDateTime, list:[{bussId, bussName, bussLogo, bussType, htm5Url, bussStatus, fetchDateTime}]} */
	private Object functions(JSONObject body) throws Refused {
		String cityCode = Backend.text(body, "cityCode", "请选择城市");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(backend.now()));
		JSONArray items = new JSONArray();
		for (JSONObject f : list("functions")) {
			if (cityCode.equals(f.getString("cityCode"))) {
				JSONObject item = new JSONObject(true);
				item.put("bussId", f.getIntValue("bussId"));
				for (String key : new String[] { "bussName", "bussLogo", "bussType", "htm5Url", "bussStatus" }) {
					item.put(key, f.getString(key));
				}
				item.put("fetchDateTime", now);
				items.add(item);
			}
		}
		JSONObject out = new JSONObject(true);
		out.put("fetchDateTime", now);
		out.put("list", items);
		return out;
	}

	/** {cityCode} -> the city's recommended shops (seed "recommend" &gt; 0, by that rank) as ShopModel rows. */
	private Object recommendations(JSONObject body) throws Refused {
		String cityCode = Backend.text(body, "cityCode", "请选择城市");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject s : shops.values()) {
			if (cityCode.equals(s.getString("cityCode")) && s.getIntValue("recommend") > 0) {
				found.add(s);
			}
		}
		found.sort(Comparator.comparingInt(s -> s.getIntValue("recommend")));
		JSONArray out = new JSONArray();
		for (JSONObject s : found) {
			out.add(row(s, null));
		}
		return out;
	}

	// ---- shop lists ----

	/**
	 * {cityCode, shopKind, curLat, curLon, nowPage, pageSize, [distance = cycleId, shopType = type
	 * value, smartOrder, searchCondition]} -> one page of ShopModel rows with the distance from the
	 * sent position. Empty filters (and "00") mean none. Sort: "02" nearest, "03" most followed,
	 * "04" best rated, otherwise recommended shops first (by rank), then nearest.
	 */
	private Object shopList(JSONObject body) throws Refused {
		lastListQuery = body;
		String cityCode = Backend.text(body, "cityCode", "请选择城市");
		String kind = Backend.text(body, "shopKind", "商家类别不能为空");
		double[] here = position(body);
		String cycleId = filter(body, "distance");
		String type = filter(body, "shopType");
		String order = filter(body, "smartOrder");
		String keyword = filter(body, "searchCondition").toLowerCase(Locale.ROOT);

		List<JSONObject> found = new ArrayList<>();
		for (JSONObject s : shops.values()) {
			if (!cityCode.equals(s.getString("cityCode")) || !kind.equals(s.getString("shopKinds"))) {
				continue;
			}
			if (!cycleId.isEmpty() && !cycleId.equals(s.getString("cycleId"))) {
				continue;
			}
			if (!type.isEmpty() && !type.equals(s.getString("typeValue"))) {
				continue;
			}
			if (!keyword.isEmpty() && !matches(s, keyword)) {
				continue;
			}
			found.add(s);
		}
		Comparator<JSONObject> nearest = Comparator.comparingDouble(s -> metres(here, s));
		Comparator<JSONObject> sort;
		switch (order) {
		case "02":
			sort = nearest;
			break;
		case "03":
			sort = Comparator.comparingInt((JSONObject s) -> followers(s)).reversed().thenComparing(nearest);
			break;
		case "04":
			sort = Comparator.comparingDouble((JSONObject s) -> s.getDoubleValue("starLevel")).reversed().thenComparing(nearest);
			break;
		default:
			sort = Comparator.comparingInt((JSONObject s) -> s.getIntValue("recommend") > 0 ? s.getIntValue("recommend") : Integer.MAX_VALUE)
					.thenComparing(nearest);
			break;
		}
		found.sort(sort);
		JSONArray out = new JSONArray();
		for (JSONObject s : Backend.page(found, body)) {
			out.add(row(s, here));
		}
		return out;
	}

	/** {codeType:"ShopType", filterKey: shop kind} -> [{name, value}] */
	private Object shopTypes(JSONObject body) throws Refused {
		String codeType = Backend.text(body, "codeType", "代码类型不能为空");
		if (!"ShopType".equals(codeType)) {
			throw new Refused("不支持的代码类型: " + codeType);
		}
		String kind = Backend.text(body, "filterKey", "商家类别不能为空");
		JSONArray out = new JSONArray();
		for (JSONObject t : list("shopTypes")) {
			if (kind.equals(t.getString("kind"))) {
				JSONObject type = new JSONObject(true);
				type.put("name", t.getString("name"));
				type.put("value", t.getString("value"));
				out.add(type);
			}
		}
		return out;
	}

	/** {cityCode} -> [{areaName, cycles:[{bcName, cycleId}]}] */
	private Object circles(JSONObject body) throws Refused {
		String cityCode = Backend.text(body, "cityCode", "请选择城市");
		JSONArray out = new JSONArray();
		for (JSONObject area : list("circles")) {
			if (cityCode.equals(area.getString("cityCode"))) {
				JSONObject a = new JSONObject(true);
				a.put("areaName", area.getString("areaName"));
				a.put("cycles", area.getJSONArray("cycles"));
				out.add(a);
			}
		}
		return out;
	}

	// ---- one shop ----

	/** {shopId, memberId (may be "")} -> ShopDetailModel with reqList (the services) and isCollected. */
	private Object detail(JSONObject body) throws Refused {
		JSONObject s = require(body);
		Accounts.Member member = backend.accounts.optional(body, "memberId");
		JSONObject d = new JSONObject(true);
		d.put("shopId", s.getIntValue("shopId"));
		d.put("name", s.getString("name"));
		d.put("remark", s.getString("remark"));
		d.put("avgCost", plain(s.getDoubleValue("avgCost")));
		d.put("starLevel", s.getDoubleValue("starLevel"));
		d.put("shopType", s.getString("shopType"));
		d.put("shopPhone", s.getString("shopPhone"));
		d.put("shopPic", s.getString("shopPic"));
		d.put("bussCycleName", circleName(s));
		d.put("address", s.getString("address"));
		d.put("isQueue", s.getIntValue("isQueue"));
		d.put("bussTime", s.getString("bussTime"));
		d.put("shopLat", s.getDoubleValue("shopLat"));
		d.put("shopLog", s.getDoubleValue("shopLog"));
		d.put("costNum", followers(s));
		d.put("shopKinds", s.getString("shopKinds"));
		d.put("isCollected", member != null && favourites(member.memberId).contains(s.getIntValue("shopId")) ? 1 : 0);
		d.put("reqList", s.getJSONArray("services"));
		return d;
	}

	/** {shopId, nowPage, pageSize} -> one page of the shop's comments (seed and members'), newest first. */
	private Object comments(JSONObject body) throws Refused {
		JSONObject s = require(body);
		List<JSONObject> all = s.getJSONArray("comments").toJavaList(JSONObject.class);
		all.addAll(backend.orders.commentsOf(s.getIntValue("shopId")));
		all.sort(Comparator.comparing((JSONObject c) -> c.getString("createDateTime")).reversed());
		JSONArray out = new JSONArray();
		for (JSONObject c : Backend.page(all, body)) {
			Accounts.Member author = backend.accounts.member(c.getIntValue("memberId"));
			JSONObject row = new JSONObject(true);
			row.put("nickName", author.nickname);
			row.put("memberPic", author.headurl);
			row.put("createDateTime", c.getString("createDateTime"));
			row.put("comment", c.getString("comment"));
			row.put("tasteStar", c.getString("tasteStar"));
			row.put("serviceStar", c.getString("serviceStar"));
			row.put("environmentStar", c.getString("environmentStar"));
			row.put("sumStar", c.getString("sumStar"));
			row.put("replys", new JSONArray());
			row.put("pics", c.getJSONArray("pics"));
			out.add(row);
		}
		return out;
	}

	// ---- favourites ----

	/** {shopId, memberId, collType} -> null; refused when logged out or already a favourite. */
	private Object addFavourite(JSONObject body) throws Refused {
		Accounts.Member m = backend.accounts.require(body, "memberId");
		JSONObject s = require(body);
		if (!favourites.computeIfAbsent(m.memberId, k -> new LinkedHashSet<>()).add(s.getIntValue("shopId"))) {
			throw new Refused("您已收藏过该商家");
		}
		return Backend.ok("收藏成功", null);
	}

	/** {shopId, memberId} -> null; refused when logged out or not a favourite. */
	private Object deleteFavourite(JSONObject body) throws Refused {
		Accounts.Member m = backend.accounts.require(body, "memberId");
		JSONObject s = require(body);
		Set<Integer> mine = favourites.get(m.memberId);
		if (mine == null || !mine.remove(s.getIntValue("shopId"))) {
			throw new Refused("您未收藏该商家");
		}
		return Backend.ok("取消收藏成功", null);
	}

	/** {memberId} -> the member's favourites, newest first, as CollectionModel rows. */
	private Object favouriteList(JSONObject body) throws Refused {
		Accounts.Member m = backend.accounts.require(body, "memberId");
		JSONArray out = new JSONArray();
		for (int shopId : favourites(m.memberId)) {
			out.add(row(shops.get(shopId), null));
		}
		return out;
	}

	// ---- banner pages ----

	/** GET /h5/ad/&lt;id&gt;.html?memberId=..: the page a home banner opens. */
	private void bannerPage(HttpExchange ex, String path) throws IOException {
		Matcher matcher = AD_PAGE.matcher(path);
		JSONObject banner = null;
		for (JSONObject b : list("banners")) {
			if (matcher.matches() && matcher.group(1).equals(b.getString("id"))) {
				banner = b;
			}
		}
		if (banner == null) {
			Backend.send(ex, 404, "text/plain; charset=utf-8", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Accounts.Member member = backend.accounts.optional(new JSONObject().fluentPut("memberId", Backend.query(ex).get("memberId")), "memberId");
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(Backend.escape(banner.getString("adName"))).append("</title></head><body>");
		html.append("<img src=\"").append(Backend.escape(banner.getString("adLogo"))).append("\" style=\"width:100%\">");
		html.append("<h2>").append(Backend.escape(banner.getString("adName"))).append("</h2>");
		JSONObject s = banner.getInteger("shopId") == null ? null : shops.get(banner.getInteger("shopId"));
		if (s != null) {
			html.append("<p>").append(Backend.escape(s.getString("name"))).append(" · ").append(Backend.escape(s.getString("address")))
					.append("</p><p>").append(Backend.escape(s.getString("remark"))).append("</p>");
		}
		html.append(member == null ? "<p>登录后参与活动</p>" : "<p>" + Backend.escape(member.nickname) + "，欢迎参与活动</p>");
		Backend.send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- helpers ----

	private List<JSONObject> list(String key) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray a = backend.seed.getJSONArray(key);
		for (int i = 0; i < a.size(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	/** A ShopModel row; the distance text is "" when no position is given. */
	private JSONObject row(JSONObject s, double[] here) {
		JSONObject r = new JSONObject(true);
		r.put("shopId", s.getIntValue("shopId"));
		r.put("name", s.getString("name"));
		r.put("starLevel", s.getDoubleValue("starLevel"));
		r.put("shopType", s.getString("shopType"));
		r.put("shopPhone", s.getString("shopPhone"));
		r.put("shopPic", s.getString("shopPic"));
		r.put("bussCycleName", circleName(s));
		r.put("distance", here == null ? "" : distanceText(metres(here, s)));
		r.put("avgCost", s.getDoubleValue("avgCost"));
		r.put("costNum", followers(s));
		r.put("shopKinds", s.getString("shopKinds"));
		r.put("address", s.getString("address"));
		return r;
	}

	/** The shop of body.shopId (a number or a string). */
	JSONObject require(JSONObject body) throws Refused {
		JSONObject s = shops.get(Backend.id(body, "shopId", "商家不存在"));
		if (s == null) {
			throw new Refused("商家不存在");
		}
		return s;
	}

	private int followers(JSONObject s) {
		int n = s.getIntValue("costNum");
		for (Set<Integer> mine : favourites.values()) {
			if (mine.contains(s.getIntValue("shopId"))) {
				n++;
			}
		}
		return n;
	}

	private String circleName(JSONObject s) {
		String name = circleNames.get(s.getString("cycleId"));
		return name == null ? "" : name;
	}

	private boolean matches(JSONObject s, String keyword) {
		for (String text : new String[] { s.getString("name"), s.getString("shopType"), s.getString("address"), circleName(s) }) {
			if (text != null && text.toLowerCase(Locale.ROOT).contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	/** The sent position {lat, lon}; refused when missing or not a number. */
	private static double[] position(JSONObject body) throws Refused {
		try {
			double lat = Double.parseDouble(Backend.text(body, "curLat", "无法获取您的位置"));
			double lon = Double.parseDouble(Backend.text(body, "curLon", "无法获取您的位置"));
			if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
				throw new Refused("无法获取您的位置");
			}
			return new double[] { lat, lon };
		} catch (NumberFormatException e) {
			throw new Refused("无法获取您的位置");
		}
	}

	/** A filter value; absent, "" and "00" (the app's "all") mean no filter. */
	private static String filter(JSONObject body, String key) {
		String v = body.getString(key);
		v = v == null ? "" : v.trim();
		return "00".equals(v) ? "" : v;
	}

	/** Distance in metres from here to the shop. */
	private static double metres(double[] here, JSONObject s) {
		return Backend.metres(here, new double[] { s.getDoubleValue("shopLat"), s.getDoubleValue("shopLog") });
	}

	/** "850m" under a kilometre, else "1.2km". */
	static String distanceText(double metres) {
		return metres < 1000 ? Math.round(metres) + "m" : String.format(Locale.ROOT, "%.1fkm", metres / 1000);
	}

	/** 65.0 -> "65", 65.5 -> "65.5". */
	private static String plain(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}
}
