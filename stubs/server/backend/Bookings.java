// Stand-in for the app's own backend server: a restaurant's menu by category, its queue numbers
// and its table bookings (and the cancelling of both). Written for this project.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Menus, queue numbers and table bookings of the shops in the seed (data.json "shops": their
 * "categories" with "menus", and their "seats": seat types with a party size range, the minutes a
 * table takes per party and the tables of the type). A dish's "recomandNum" is its seed count plus
 * the members' recommendations ({@link Orders#recommends}).
 * <ul>
 * <li>A queue number is taken per shop and seat type, the type being the one whose party size range
 * holds the party; numbers count up per shop and type from 1. A member holds one number per shop:
 * asking again answers the held number. The seed's "queues" are numbers other members already
 * hold. A seat type's wait is the numbers held in it times its minutes per table.</li>
 * <li>A table is booked for a time of the shop's booking shops (isQueue 0): a free table of the
 * fitting type, free meaning no other booking of it within {@link #TABLE_HOURS} hours; not for a
 * time already past.</li>
 * </ul>
 * Other areas read the held numbers and bookings through {@link #queueOf} and {@link #bookingsOf}.
 */
public class Bookings {
	/** How long a booked table is kept for its party. */
	static final int TABLE_HOURS = 2;
	/** A booking may be made for a time this many minutes past (the picker offers the current minute). */
	static final int LATE_MINUTES = 10;
	static final String DATE = "yyyy-MM-dd HH:mm:ss";

	/** A queue number someone holds. */
	public static final class Queue {
		public final int memberId, shopId, personNum;
		public final String seatType, seatTypeName, queuNo;

		Queue(int memberId, int shopId, int personNum, String seatType, String seatTypeName, String queuNo) {
			this.memberId = memberId;
			this.shopId = shopId;
			this.personNum = personNum;
			this.seatType = seatType;
			this.seatTypeName = seatTypeName;
			this.queuNo = queuNo;
		}
	}

	/** A table booked for a time. */
	public static final class Booking {
		public final int memberId, shopId, personNum;
		public final String seatType, seatTypeName, seatId, seatName, bookDate;
		public final long time;

		Booking(int memberId, int shopId, int personNum, JSONObject type, JSONObject table, String bookDate, long time) {
			this.memberId = memberId;
			this.shopId = shopId;
			this.personNum = personNum;
			this.seatType = type.getString("seatType");
			this.seatTypeName = type.getString("seatTypeName");
			this.seatId = table.getString("seatId");
			this.seatName = table.getString("seatName");
			this.bookDate = bookDate;
			this.time = time;
		}
	}

	private final Backend backend;
	private final List<Queue> queues = new ArrayList<>();
	private final List<Booking> bookings = new ArrayList<>();
	/** The last number given per "shopId|seatType". */
	private final Map<String, Integer> lastNumbers = new HashMap<>();

	Bookings(Backend backend) {
		this.backend = backend;
		JSONArray held = backend.seed.getJSONArray("queues");
		for (int i = 0; i < held.size(); i++) {
			JSONObject q = held.getJSONObject(i);
			JSONObject type = seatType(backend.shops.shop(q.getIntValue("shopId")), q.getString("seatType"));
			queues.add(new Queue(q.getIntValue("memberId"), q.getIntValue("shopId"), q.getIntValue("personNum"),
					type.getString("seatType"), type.getString("seatTypeName"), nextNumber(q.getIntValue("shopId"), type)));
		}
	}

	void register() {
		backend.route("/api/v1/shopcenter/goodsCategory/getCategoryList", this::categories);
		backend.route("/api/v1/shopcenter/goods/getMenusList", this::menus);
		backend.route("/api/v1/eatService/seat/getSeatQueueList", this::waits);
		backend.route("/api/v1/eatService/seat/getQueueNo", this::takeNumber);
		backend.route("/api/v1/eatService/seat/cancelQueueNo", this::cancelNumber);
		backend.route("/api/v1/eatService/seat/getBookSeatNo", this::bookTable);
		backend.route("/api/v1/eatService/seat/cancelBookSeatNo", this::cancelTable);
	}

	// ---- for the orders area and for tests ----

	/** The number the member holds at the shop, or null. */
	public Queue queueOf(int memberId, int shopId) {
		synchronized (backend) {
			for (Queue q : queues) {
				if (q.memberId == memberId && q.shopId == shopId) {
					return q;
				}
			}
			return null;
		}
	}

	/** The tables the member holds at the shop, earliest first. */
	public List<Booking> bookingsOf(int memberId, int shopId) {
		synchronized (backend) {
			List<Booking> held = new ArrayList<>();
			for (Booking b : bookings) {
				if (b.memberId == memberId && b.shopId == shopId) {
					held.add(b);
				}
			}
			held.sort((a, b) -> Long.compare(a.time, b.time));
			return held;
		}
	}

	// ---- menus ----

	private Object categories(JSONObject body) throws Refused {
		JSONArray list = new JSONArray();
		JSONArray categories = backend.shops.require(body).getJSONArray("categories");
		for (int i = 0; i < categories.size(); i++) {
			JSONObject c = new JSONObject(true);
			c.put("categoryId", categories.getJSONObject(i).getIntValue("categoryId"));
			c.put("categoryName", categories.getJSONObject(i).getString("categoryName"));
			list.add(c);
		}
		return list;
	}

	private Object menus(JSONObject body) throws Refused {
		JSONObject shop = backend.shops.require(body);
		int categoryId = Backend.id(body, "categoryId", "请选择菜品分类");
		JSONArray categories = shop.getJSONArray("categories");
		for (int i = 0; i < categories.size(); i++) {
			if (categories.getJSONObject(i).getIntValue("categoryId") == categoryId) {
				JSONArray list = new JSONArray();
				JSONArray menus = categories.getJSONObject(i).getJSONArray("menus");
				for (int j = 0; j < menus.size(); j++) {
					JSONObject m = (JSONObject) menus.getJSONObject(j).clone();
					m.put("point", 0);
					m.put("recomandNum", m.getIntValue("recomandNum") + backend.orders.recommends(m.getIntValue("goodsId")));
					list.add(m);
				}
				return list;
			}
		}
		throw new Refused("菜品分类不存在");
	}

	// ---- queue numbers ----

	private Object waits(JSONObject body) throws Refused {
		JSONObject shop = backend.shops.require(body);
		JSONArray list = new JSONArray();
		JSONArray types = shop.getJSONArray("seats");
		for (int i = 0; i < types.size(); i++) {
			JSONObject type = types.getJSONObject(i);
			int waiting = 0;
			for (Queue q : queues) {
				if (q.shopId == shop.getIntValue("shopId") && q.seatType.equals(type.getString("seatType"))) {
					waiting++;
				}
			}
			JSONObject w = new JSONObject(true);
			w.put("seatName", type.getString("seatTypeName") + "(" + type.getIntValue("minPerson") + "-" + type.getIntValue("maxPerson") + "人)");
			w.put("waitForNum", waiting);
			w.put("waitMinus", waiting * type.getIntValue("minutesPerTable"));
			list.add(w);
		}
		return list;
	}

	private Object takeNumber(JSONObject body) throws Refused {
		int memberId = backend.accounts.require(body, "memberId").memberId;
		JSONObject shop = backend.shops.require(body);
		if (shop.getIntValue("isQueue") == 0) {
			throw new Refused("该店不支持排号，请预订座位");
		}
		Queue held = queueOf(memberId, shop.getIntValue("shopId"));
		if (held != null) {
			return Backend.ok("您已取号", number(held));
		}
		int personNum = Backend.id(body, "personNum", "请输入用餐人数");
		JSONObject type = fitting(shop, personNum);
		Queue q = new Queue(memberId, shop.getIntValue("shopId"), personNum, type.getString("seatType"),
				type.getString("seatTypeName"), nextNumber(shop.getIntValue("shopId"), type));
		queues.add(q);
		return Backend.ok("取号成功", number(q));
	}

	private Object cancelNumber(JSONObject body) throws Refused {
		int shopId = backend.shops.require(body).getIntValue("shopId");
		String queuNo = Backend.text(body, "queuNo", "排号不存在");
		String seatType = Backend.text(body, "seatType", "排号不存在");
		for (Queue q : queues) {
			if (q.shopId == shopId && q.queuNo.equals(queuNo) && q.seatType.equals(seatType)) {
				queues.remove(q);
				return Backend.ok("已取消排号", null);
			}
		}
		throw new Refused("排号不存在或已取消");
	}

	private String nextNumber(int shopId, JSONObject type) {
		String key = shopId + "|" + type.getString("seatType");
		int n = lastNumbers.getOrDefault(key, 0) + 1;
		lastNumbers.put(key, n);
		return String.valueOf(n);
	}

	private static JSONObject number(Queue q) {
		JSONObject data = new JSONObject(true);
		data.put("queuNo", q.queuNo);
		data.put("seatType", q.seatType);
		data.put("seatTypeName", q.seatTypeName);
		return data;
	}

	// ---- table bookings ----

	private Object bookTable(JSONObject body) throws Refused {
		int memberId = backend.accounts.require(body, "memberId").memberId;
		JSONObject shop = backend.shops.require(body);
		if (shop.getIntValue("isQueue") != 0) {
			throw new Refused("该店不接受订座，请取号排队");
		}
		int personNum = Backend.id(body, "personNum", "请输入用餐人数");
		String bookDate = Backend.text(body, "bookDate", "请选择预订时间");
		long time = time(bookDate);
		if (time < backend.now() - LATE_MINUTES * 60_000L) {
			throw new Refused("预订时间已过，请重新选择");
		}
		JSONObject type = fitting(shop, personNum);
		JSONArray tables = type.getJSONArray("tables");
		for (int i = 0; i < tables.size(); i++) {
			JSONObject table = tables.getJSONObject(i);
			if (booking(shop.getIntValue("shopId"), table.getString("seatId"), time) == null) {
				Booking b = new Booking(memberId, shop.getIntValue("shopId"), personNum, type, table, bookDate, time);
				bookings.add(b);
				JSONObject data = new JSONObject(true);
				data.put("seatId", b.seatId);
				data.put("seatName", b.seatName);
				data.put("seatTypeName", b.seatTypeName);
				data.put("seatType", b.seatType);
				return Backend.ok("订座成功", data);
			}
		}
		throw new Refused("该时段" + type.getString("seatTypeName") + "已订满，请换个时间");
	}

	private Object cancelTable(JSONObject body) throws Refused {
		int memberId = backend.accounts.require(body, "memberId").memberId;
		int shopId = backend.shops.require(body).getIntValue("shopId");
		String seatId = Backend.text(body, "seatId", "订座不存在");
		long time = time(Backend.text(body, "bookDate", "订座不存在"));
		for (Booking b : bookings) {
			if (b.memberId == memberId && b.shopId == shopId && b.seatId.equals(seatId) && b.time == time) {
				bookings.remove(b);
				return Backend.ok("已取消订座", null);
			}
		}
		throw new Refused("订座不存在或已取消");
	}

	/** The held booking of the table within TABLE_HOURS of time, or null. */
	private Booking booking(int shopId, String seatId, long time) {
		for (Booking b : bookings) {
			if (b.shopId == shopId && b.seatId.equals(seatId)
					&& Math.abs(b.time - time) < TABLE_HOURS * 3_600_000L) {
				return b;
			}
		}
		return null;
	}

	/** "yyyy-MM-dd HH:mm:ss" (the app sends "null:00" when no time was picked). */
	private static long time(String bookDate) throws Refused {
		try {
			SimpleDateFormat format = new SimpleDateFormat(DATE);
			format.setLenient(false);
			return format.parse(bookDate).getTime();
		} catch (ParseException e) {
			throw new Refused("请选择预订时间");
		}
	}

	// ---- seat types ----

	/** The seat type whose party size range holds personNum. */
	private static JSONObject fitting(JSONObject shop, int personNum) throws Refused {
		JSONArray types = shop.getJSONArray("seats");
		for (int i = 0; i < types.size(); i++) {
			JSONObject type = types.getJSONObject(i);
			if (type.getIntValue("minPerson") <= personNum && personNum <= type.getIntValue("maxPerson")) {
				return type;
			}
		}
		throw new Refused("没有适合" + personNum + "人的座位");
	}

	private static JSONObject seatType(JSONObject shop, String seatType) {
		JSONArray types = shop.getJSONArray("seats");
		for (int i = 0; i < types.size(); i++) {
			if (types.getJSONObject(i).getString("seatType").equals(seatType)) {
				return types.getJSONObject(i);
			}
		}
		throw new IllegalStateException("backend: no seat type " + seatType + " in shop " + shop.getIntValue("shopId"));
	}
}
