// Stand-in for the app's own backend server: orders (restaurant and car wash) with their goods, status
// and amounts, coupons and their discounts, payments (WeChat/Alipay order data, the 快钱 page, the
// account balance), quick pay, wash vouchers, order comments and recommended dishes. Written for this
// project; it reaches no real payment service.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Orders are kept per member, newest first in the lists. Status: "01" 待支付, "02" 待确认 (paid or
 * booked, the shop confirms), "03" 待评价, "04" 完成. bussType: "00" wash now, "01" wash booking,
 * "02" restaurant with a queue number, "03" restaurant with a booked table, "04" quick pay at a
 * restaurant, "05" wash-voucher purchase.
 * <p>
 * Coupons come from the seed ("coupons"; "memberCoupons" gives members theirs, coupons with
 * giftOnRegister go to every new member). A coupon applies at a shop when its dates, weekday rule,
 * business type ("00" any, "01" wash, "02" restaurant), shop and minimum amount allow; kind "0"
 * coupons apply to wash goods (isUseVouter 1) only and take off at most one such item's price.
 * <p>
 * Paying: "accountPay" takes the amount from the member's balance at once ({@link Accounts#addTrade}).
 * "weixin" and "alipay" answer the data the billing apps take; the order stays unpaid until the
 * billing service reports the payment ({@link #paidByService}, which a test calls in its place).
 * "quickpay" answers the path of this server's 快钱 page for the payment.
 */
public class Orders {
	public static final String WAIT_PAY = "01", WAIT_CONFIRM = "02", WAIT_COMMENT = "03", DONE = "04";
	public static final String WASH_NOW = "00", WASH_BOOK = "01", QUEUE = "02", TABLE = "03", QUICK_PAY = "04",
			VOUCHER = "05";
	static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	static final String WX_PARTNER = "local-partner";
	static final String ALIPAY_APP_ID = "local-alipay-app";
	static final String QUICKPAY_PAGE = "/h5/quickpay.html";

	/** One order. Fields are what GET_ORDER reports (MemberOrderModel). */
	public static class Order {
		public final int orderId;
		public final String orderNo;
		public final int memberId;
		public final int shopId;
		public final String bussType;
		public final String createTime;
		/** Lines: goodsId, goodsName, goodsPic, goodsNum, prices, isUseVouter. */
		public final List<JSONObject> goods = new ArrayList<>();
		public String status = WAIT_PAY;
		public double sumAmt, payAmout, discountAmt;
		public String payType = "";
		public String bookTime = "", bookName = "", orderPhone = "", sex = "", serverRemark = "";
		public String queueNo = "", seatNo = "", seatName = "", seatTypeName = "";
		public int bookPersonNum;
		boolean deleted;

		Order(int orderId, String orderNo, int memberId, int shopId, String bussType, String createTime) {
			this.orderId = orderId;
			this.orderNo = orderNo;
			this.memberId = memberId;
			this.shopId = shopId;
			this.bussType = bussType;
			this.createTime = createTime;
		}
	}

	/** A payment handed to a billing app or the 快钱 page, waiting for the payment service. */
	static final class Payment {
		final int orderId;
		final String payType;
		final double amount, discount;
		final int voucherId;
		boolean paid;

		Payment(int orderId, String payType, double amount, double discount, int voucherId) {
			this.orderId = orderId;
			this.payType = payType;
			this.amount = amount;
			this.discount = discount;
			this.voucherId = voucherId;
		}
	}

	private final Backend backend;
	private final SecureRandom random = new SecureRandom();
	private final byte[] signKey = new byte[16];
	private final Map<Integer, Order> orders = new LinkedHashMap<>();
	private final Map<String, Payment> payments = new LinkedHashMap<>();
	private final Map<Integer, JSONObject> coupons = new LinkedHashMap<>();
	/** memberId -> voucherId -> how many the member holds. */
	private final Map<Integer, Map<Integer, Integer>> held = new HashMap<>();
	/** The comments members wrote on their orders, oldest first (seed comment form plus shopId, orderNo). */
	private final List<JSONObject> comments = new ArrayList<>();
	/** goodsId -> how often members recommended it with a comment. */
	private final Map<Integer, Integer> recommends = new HashMap<>();
	private int nextOrderId = 1;
	private int orderSeq;

	Orders(Backend backend) {
		this.backend = backend;
		random.nextBytes(signKey);
		JSONArray seeded = backend.seed.getJSONArray("coupons");
		for (int i = 0; i < seeded.size(); i++) {
			coupons.put(seeded.getJSONObject(i).getInteger("voucherId"), seeded.getJSONObject(i));
		}
		JSONArray given = backend.seed.getJSONArray("memberCoupons");
		for (int i = 0; i < given.size(); i++) {
			JSONObject g = given.getJSONObject(i);
			give(g.getIntValue("memberId"), g.getIntValue("voucherId"), g.getIntValue("voucherNum"));
		}
		JSONArray seededOrders = backend.seed.getJSONArray("orders");
		for (int i = 0; i < seededOrders.size(); i++) {
			seedOrder(seededOrders.getJSONObject(i));
		}
	}

	void register() {
		backend.route("/api/v1/eatService/order/addOrder", this::addShopOrder);
		backend.route("/api/v1/washServce/server/addServer", this::addWashServer);
		backend.route("/api/v1/washServce/order/addWashOrder", this::addWashOrder);
		backend.route("/api/v1/washServce/voucher/getCurrentVoucher", this::washTicket);
		backend.route("/api/v1/washServce/order/addVoucherOrder", this::addVoucherOrder);
		backend.route("/api/v1/orderServce/order/getUserVoucher", this::myCoupons);
		backend.route("/api/v1/orderServce/order/getCurrentUseVoucher", this::usableCoupons);
		backend.route("/api/v1/orderServce/order/computeVouter", this::computeCoupon);
		backend.route("/api/v1/orderServce/pay/addPay", this::pay);
		backend.route("/api/v1/orderServce/pay/quickPay", this::quickPay);
		backend.route("/api/v1/orderServce/order/getMemberOrderList", this::list);
		backend.route("/api/v1/orderServce/order/getOrderInfo", this::getOrder);
		backend.route("/api/v1/orderServce/order/cancelOrderInfo", this::cancel);
		backend.route("/api/v1/orderServce/order/getGoodsListByOrderId", this::orderGoods);
		backend.route("/api/v1/orderServce/evaluate/addEvaluate", this::comment);
		backend.route("/api/v1/shopcenter/recommendGoods/addRecommendGoods", this::recommend);
		backend.raw(Backend.API_HOST, QUICKPAY_PAGE, this::quickPayPage);
	}

	// ---- for the other areas and for tests ----

	/** Hands a newly registered member the coupons given on registering. */
	void welcome(Accounts.Member m) {
		for (JSONObject c : coupons.values()) {
			if (c.getIntValue("giftOnRegister") > 0) {
				give(m.memberId, c.getIntValue("voucherId"), c.getIntValue("giftOnRegister"));
			}
		}
	}

	public Order order(int orderId) {
		synchronized (backend) {
			return orders.get(orderId);
		}
	}

	/** The member's orders (deleted ones left out), newest first. */
	public List<Order> ordersOf(int memberId) {
		synchronized (backend) {
			List<Order> list = new ArrayList<>();
			for (Order o : orders.values()) {
				if (o.memberId == memberId && !o.deleted) {
					list.add(0, o);
				}
			}
			return list;
		}
	}

	/** How many of a coupon the member holds. */
	public int held(int memberId, int voucherId) {
		synchronized (backend) {
			Integer n = held.getOrDefault(memberId, new HashMap<>()).get(voucherId);
			return n == null ? 0 : n;
		}
	}

	/** The comments written on orders at a shop, oldest first, in the seed's comment form. */
	public List<JSONObject> commentsOf(int shopId) {
		synchronized (backend) {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject c : comments) {
				if (c.getIntValue("shopId") == shopId) {
					list.add(c);
				}
			}
			return list;
		}
	}

	/** How often members recommended a dish with their comments. */
	public int recommends(int goodsId) {
		synchronized (backend) {
			return recommends.getOrDefault(goodsId, 0);
		}
	}

	/**
	 * The billing service's notice that the open WeChat/Alipay/快钱 payment of an order was paid (a
	 * test calls it where the real service would); false when the order has none.
	 */
	public boolean paidByService(int orderId) {
		synchronized (backend) {
			Payment last = null;
			for (Payment p : payments.values()) {
				if (p.orderId == orderId && !p.paid) {
					last = p;
				}
			}
			Order o = orders.get(orderId);
			if (last == null || o == null || !WAIT_PAY.equals(o.status)) {
				return false;
			}
			if (last.voucherId > 0 && held(o.memberId, last.voucherId) <= 0) {
				return false;
			}
			last.paid = true;
			paid(o, last.payType, last.amount, last.discount, last.voucherId);
			return true;
		}
	}

	// ---- placing orders ----

	/**
	 * ADD_SHOPORDER: dishes (maybe none) with the table ("bookseats") or queue number ("queues") the
	 * member holds in the bookings area.
	 */
	private Object addShopOrder(JSONObject body) throws Refused {
		Accounts.Member m = backend.accounts.require(body, "memberId");
		JSONObject shop = shop(body, Shops.KIND_DINNER);
		JSONArray tables = body.getJSONArray("bookseats");
		JSONArray queues = body.getJSONArray("queues");
		boolean table = tables != null && !tables.isEmpty();
		JSONArray seats = table ? tables : queues;
		if (seats == null || seats.isEmpty()) {
			throw new Refused("请先订座或取号");
		}
		JSONObject seat = seats.getJSONObject(0);
		String name = Backend.text(seat, "name", "请填写完整的预订信息");
		String mobile = Backend.text(seat, "mobile", "请填写完整的预订信息");
		if (!Accounts.PHONE.matcher(mobile).matches()) {
			throw new Refused("手机号格式不正确");
		}
		String seatTypeName = null, seatName = null;
		if (table) {
			for (Bookings.Booking b : backend.bookings.bookingsOf(m.memberId, shop.getIntValue("shopId"))) {
				if (b.seatId.equals(seat.getString("seatId"))) {
					seatTypeName = b.seatTypeName;
					seatName = b.seatName;
				}
			}
			if (seatName == null) {
				throw new Refused("座位未预订或已取消");
			}
		} else {
			Bookings.Queue q = backend.bookings.queueOf(m.memberId, shop.getIntValue("shopId"));
			if (q == null || !q.queuNo.equals(seat.getString("queueNo")) || !q.seatType.equals(seat.getString("seatType"))) {
				throw new Refused("排队号不存在或已取消");
			}
			seatTypeName = q.seatTypeName;
			seatName = q.queuNo;
		}
		List<JSONObject> lines = lines(shop, body.getJSONArray("goods"), true);
		double sum = sum(lines);
		checkAmount(body, "amout", sum);
		Order o = newOrder(m.memberId, shop, table ? TABLE : QUEUE);
		o.goods.addAll(lines);
		o.sumAmt = sum;
		o.bookName = name;
		o.orderPhone = mobile;
		o.sex = "1".equals(seat.getString("sex")) ? "1" : "0";
		o.serverRemark = seat.getString("remark") == null ? "" : seat.getString("remark");
		o.bookTime = table ? minutes(seat.getString("bookDate")) : "";
		o.bookPersonNum = Backend.id(seat, "personNum", "请输入就餐人数");
		o.seatTypeName = seatTypeName;
		o.seatName = seatName;
		if (table) {
			o.seatNo = seatName;
		} else {
			o.queueNo = seatName;
		}
		return info(o);
	}

	/** ADD_WASHSERVER: a car-wash appointment; it waits for the shop (status 02) and is paid there. */
	private Object addWashServer(JSONObject body) throws Refused {
		Accounts.Member m = backend.accounts.require(body, "memberId");
		JSONObject shop = shop(body, Shops.KIND_WASH);
		String name = Backend.text(body, "bookName", "请填写完整的预订信息");
		String mobile = Backend.text(body, "bookMobile", "请填写完整的预订信息");
		if (!Accounts.PHONE.matcher(mobile).matches()) {
			throw new Refused("手机号格式不正确");
		}
		String time = minutes(body.getString("bookDate"));
		if (time.isEmpty()) {
			throw new Refused("请选择预约时间");
		}
		try {
			if (new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() < backend.now() - 60_000L) {
				throw new Refused("预约时间已过，请重新选择");
			}
		} catch (ParseException e) {
			throw new Refused("预约时间有误");
		}
		List<JSONObject> lines = lines(shop, body.getJSONArray("goods"), false);
		if (lines.isEmpty()) {
			throw new Refused("请选择服务项目");
		}
		Order o = newOrder(m.memberId, shop, WASH_BOOK);
		o.goods.addAll(lines);
		o.sumAmt = sum(lines);
		o.status = WAIT_CONFIRM;
		o.bookName = name;
		o.orderPhone = mobile;
		o.sex = "1".equals(body.getString("sex")) ? "1" : "0";
		o.serverRemark = body.getString("serverRemark") == null ? "" : body.getString("serverRemark");
		o.bookTime = time;
		return Backend.ok("预约成功", info(o));
	}

	/** ADD_WASHORDER: wash services bought now, one of each, paid next. */
	private Object addWashOrder(JSONObject body) throws Refused {
		Accounts.Member m = backend.accounts.require(body, "memberId");
		JSONObject shop = shop(body, Shops.KIND_WASH);
		List<JSONObject> lines = lines(shop, body.getJSONArray("goods"), true);
		if (lines.isEmpty()) {
			throw new Refused("请选择服务项目");
		}
		double sum = sum(lines);
		checkAmount(body, "sumAmout", sum);
		Order o = newOrder(m.memberId, shop, WASH_NOW);
		o.goods.addAll(lines);
		o.sumAmt = sum;
		return info(o);
	}

	// ---- wash vouchers ----

	/** WASH_TICKET: the member's wash vouchers left and the voucher card on sale. */
	private Object washTicket(JSONObject body) throws Refused {
		Accounts.Member m = backend.accounts.require(body, "memberId");
		JSONObject v = backend.seed.getJSONObject("washVoucher");
		JSONObject goods = goods(backend.shops.shop(v.getIntValue("shopId")), v.getIntValue("goodsId"));
		int left = held(m.memberId, v.getIntValue("voucherId"));
		JSONObject data = new JSONObject(true);
		data.put("leftVouterNum", left);
		// A card is sold only to members with no voucher left.
		data.put("isBuy", left == 0 ? 1 : 0);
		data.put("goodsId", v.getIntValue("goodsId"));
		data.put("goodsName", goods.getString("goodsName"));
		data.put("currentprice", goods.getDoubleValue("currentPrice"));
		data.put("vouterNum", goods.getIntValue("vouterNum"));
		data.put("shopId", v.getIntValue("shopId"));
		return data;
	}

	/** WASHCOUPON_ORDER: an order for the voucher card; code 1 while the member still has vouchers. */
	private Object addVoucherOrder(JSONObject body) throws Refused {
		Accounts.Member m = backend.accounts.require(body, "memberId");
		JSONObject v = backend.seed.getJSONObject("washVoucher");
		if (body.getIntValue("goodId") != v.getIntValue("goodsId") || body.getIntValue("shopId") != v.getIntValue("shopId")) {
			throw new Refused("该商品不是洗车券");
		}
		JSONObject shop = shop(body, Shops.KIND_WASH);
		JSONObject data = new JSONObject(true);
		if (held(m.memberId, v.getIntValue("voucherId")) > 0) {
			data.put("orderId", 0);
			data.put("orderNo", "");
			data.put("code", 1);
			return data;
		}
		JSONArray goods = new JSONArray();
		goods.add(new JSONObject().fluentPut("goodsId", v.getIntValue("goodsId")).fluentPut("goodsNum", 1));
		List<JSONObject> lines = lines(shop, goods, false);
		Order o = newOrder(m.memberId, shop, VOUCHER);
		o.goods.addAll(lines);
		o.sumAmt = sum(lines);
		data = info(o);
		data.put("code", 0);
		return data;
	}

	// ---- coupons ----

	/** COUPON: every coupon the member holds (kept to the dates it is valid). */
	private Object myCoupons(JSONObject body) throws Refused {
		Accounts.Member m = backend.accounts.require(body, "memberId");
		JSONArray list = new JSONArray();
		for (Map.Entry<Integer, Integer> e : held.getOrDefault(m.memberId, new HashMap<>()).entrySet()) {
			JSONObject c = coupons.get(e.getKey());
			if (c != null && e.getValue() > 0 && !expired(c)) {
				list.add(couponModel(c, e.getValue()));
			}
		}
		return list;
	}

	/** COUPON_USE: the member's coupons that apply at the shop for the amount. */
	private Object usableCoupons(JSONObject body) throws Refused {
		Accounts.Member m = backend.accounts.require(body, "memberId");
		JSONObject shop = shop(body, null);
		double sum = Backend.amount(body, "sumAmount");
		JSONArray list = new JSONArray();
		for (Map.Entry<Integer, Integer> e : held.getOrDefault(m.memberId, new HashMap<>()).entrySet()) {
			JSONObject c = coupons.get(e.getKey());
			if (c != null && e.getValue() > 0 && refusal(c, shop, sum) == null) {
				list.add(couponModel(c, e.getValue()));
			}
		}
		return list;
	}

	/** COUPON_COL: the discount of one coupon on an amount; kind "0" needs the wash item's price ("prices"). */
	private Object computeCoupon(JSONObject body) throws Refused {
		Accounts.Member m = backend.accounts.require(body, "memberId");
		JSONObject shop = shop(body, null);
		double sum = Backend.amount(body, "sumAmount");
		JSONArray vouters = body.getJSONArray("vouters");
		if (vouters == null || vouters.size() != 1) {
			throw new Refused("每单限用一张优惠券");
		}
		JSONObject v = vouters.getJSONObject(0);
		JSONObject c = heldCoupon(m.memberId, v.getIntValue("vouterId"));
		List<Double> washPrices = new ArrayList<>();
		if (v.get("prices") != null) {
			washPrices.add(Backend.amount(v, "prices"));
		}
		double discount = discount(c, shop, sum, washPrices);
		JSONObject data = new JSONObject(true);
		data.put("distcountAmout", discount);
		data.put("sumAmout", round(sum - discount));
		return data;
	}

	// ---- payment ----

	/** PAY: pays an order (the amount after its coupon) by payType. */
	private Object pay(JSONObject body) throws Refused {
		Accounts.Member m = backend.accounts.require(body, "memberId");
		Order o = existing(body);
		if (o.memberId != m.memberId) {
			throw new Refused("订单不存在");
		}
		if (!WAIT_PAY.equals(o.status)) {
			throw new Refused("该订单已支付");
		}
		double discount = 0;
		int voucherId = 0;
		JSONArray vouchers = body.getJSONArray("vouchers");
		if (vouchers != null && !vouchers.isEmpty()) {
			if (vouchers.size() != 1) {
				throw new Refused("每单限用一张优惠券");
			}
			voucherId = Backend.id(vouchers.getJSONObject(0), "vouterId", "优惠券不存在");
			JSONObject c = heldCoupon(m.memberId, voucherId);
			List<Double> washPrices = new ArrayList<>();
			for (JSONObject g : o.goods) {
				if (g.getIntValue("isUseVouter") == 1) {
					washPrices.add(g.getDoubleValue("prices"));
				}
			}
			discount = discount(c, backend.shops.shop(o.shopId), o.sumAmt, washPrices);
			if (Math.abs(discount - Backend.amount(body, "discountAmt")) > 0.005) {
				// a kind "0" coupon may be computed on another wash item of the order
				boolean matches = false;
				double asked = Backend.amount(body, "discountAmt");
				for (Double p : washPrices) {
					double d = Math.min(Math.min(p, c.getDoubleValue("amount")), o.sumAmt);
					if (Math.abs(d - asked) <= 0.005) {
						matches = true;
						discount = d;
					}
				}
				if (!matches) {
					throw new Refused("优惠金额有误");
				}
			}
		}
		double payable = round(o.sumAmt - discount);
		checkAmount(body, "sumAmout", payable);
		return charge(m, o, body.getString("payType"), payable, discount, voucherId);
	}

	/** QPAY: pays a shop an amount (at most two decimals), with one coupon ("vouterIds") or none. */
	private Object quickPay(JSONObject body) throws Refused {
		Accounts.Member m = backend.accounts.require(body, "memberId");
		JSONObject shop = shop(body, null);
		double sum = Backend.amount(body, "sumAmout");
		if (new BigDecimal(String.valueOf(body.get("sumAmout")).replace(",", "").trim()).stripTrailingZeros().scale() > 2) {
			throw new Refused("金额最多两位小数");
		}
		if (sum <= 0) {
			throw new Refused("请输入支付金额");
		}
		double discount = 0;
		int voucherId = 0;
		if (body.get("vouterIds") != null && !"".equals(body.getString("vouterIds"))) {
			voucherId = Backend.id(body, "vouterIds", "优惠券不存在");
			discount = discount(heldCoupon(m.memberId, voucherId), shop, sum, new ArrayList<>());
		}
		double payable = round(sum - discount);
		checkAmount(body, "payAmout", payable);
		Order o = newOrder(m.memberId, shop, Shops.KIND_WASH.equals(shop.getString("shopKinds")) ? WASH_NOW : QUICK_PAY);
		JSONObject line = new JSONObject(true);
		line.put("goodsId", 0);
		line.put("goodsName", "买单");
		line.put("goodsPic", shop.getString("shopPic"));
		line.put("goodsNum", 1);
		line.put("prices", sum);
		line.put("isUseVouter", 0);
		o.goods.add(line);
		o.sumAmt = sum;
		try {
			return charge(m, o, body.getString("payType"), payable, discount, voucherId);
		} catch (Refused r) {
			o.deleted = true;
			throw r;
		}
	}

	/** Pays from the balance at once, or hands the payment to the billing app / the 快钱 page. */
	private Object charge(Accounts.Member m, Order o, String payType, double amount, double discount, int voucherId)
			throws Refused {
		if ("accountPay".equals(payType)) {
			backend.accounts.addTrade(m, "订单支付 " + o.orderNo, -amount);
			paid(o, payType, amount, discount, voucherId);
			return Backend.ok("支付成功", null);
		}
		if (!"weixin".equals(payType) && !"alipay".equals(payType) && !"quickpay".equals(payType)) {
			throw new Refused("不支持的支付方式");
		}
		String payNo = o.orderNo + String.format("%02d", payments.size() % 100);
		payments.put(payNo, new Payment(o.orderId, payType, amount, discount, voucherId));
		if ("weixin".equals(payType)) {
			TreeMap<String, String> p = new TreeMap<>();
			p.put("appid", WX_APP_ID);
			p.put("partnerid", WX_PARTNER);
			// The prepay id is built here from the local pay number. With WeChat Pay, the prepay
			// id comes back from WeChat's own order call, so this data opens no real WeChat
			// payment.
			p.put("prepayid", "wx" + payNo);
			p.put("noncestr", Long.toHexString(random.nextLong()));
			p.put("timestamp", String.valueOf(backend.now() / 1000));
			p.put("package", "Sign=WXPay");
			StringBuilder s = new StringBuilder();
			for (Map.Entry<String, String> e : p.entrySet()) {
				s.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
			// The sign is the upper-case MD5 of the sorted pairs followed by key=, which is how
			// WeChat app payment signs. Here, though, the key is the random signKey drawn when
			// this object is built, so it changes on every start and no WeChat service can check
			// it.
			p.put("sign", md5(s.append("key=").append(Backend.hex(signKey)).toString()).toUpperCase());
			JSONObject data = new JSONObject(true);
			data.putAll(p);
			return data;
		}
		if ("alipay".equals(payType)) {
			JSONObject biz = new JSONObject(true);
			biz.put("out_trade_no", payNo);
			biz.put("total_amount", String.format("%.2f", amount));
			biz.put("subject", backend.shops.shop(o.shopId).getString("name"));
			biz.put("product_code", "QUICK_MSECURITY_PAY");
			String unsigned = "app_id=" + ALIPAY_APP_ID + "&biz_content=" + enc(biz.toJSONString())
					+ "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
					+ enc(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(backend.now()))) + "&version=1.0";
			// sign_type says RSA2, which for Alipay means an SHA256-with-RSA signature made with
			// the app's private key. This stub instead appends an MD5 hex of the string joined to
			// the random signKey, so Alipay would not accept this order string.
			return unsigned + "&sign=" + enc(md5(unsigned + Backend.hex(signKey)));
		}
		return QUICKPAY_PAGE + "?payNo=" + payNo;
	}

	private void paid(Order o, String payType, double amount, double discount, int voucherId) {
		if (voucherId > 0) {
			give(o.memberId, voucherId, -1);
		}
		o.payType = payType;
		o.payAmout = amount;
		o.discountAmt = discount;
		if (VOUCHER.equals(o.bussType)) {
			JSONObject v = backend.seed.getJSONObject("washVoucher");
			give(o.memberId, v.getIntValue("voucherId"), goods(backend.shops.shop(o.shopId), v.getIntValue("goodsId")).getIntValue("vouterNum"));
			o.status = DONE;
		} else if (o.goods.size() == 1 && o.goods.get(0).getIntValue("goodsId") == 0) {
			o.status = WAIT_COMMENT;
		} else {
			o.status = WAIT_CONFIRM;
		}
	}

	/** GET /h5/quickpay.html?payNo=..: the 快钱 page of a payment (shop, order, amount and whether it is paid). */
	private void quickPayPage(HttpExchange ex, String path) throws IOException {
		Payment p = payments.get(Backend.query(ex).get("payNo"));
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>快钱支付</title></head><body>");
		if (p == null || !"quickpay".equals(p.payType)) {
			html.append("<p>支付单不存在</p>");
		} else {
			Order o = orders.get(p.orderId);
			html.append("<h3>").append(Backend.escape(backend.shops.shop(o.shopId).getString("name"))).append("</h3>");
			html.append("<p>订单号：").append(o.orderNo).append("</p><p>支付金额：¥").append(fmt(p.amount)).append("</p>");
			html.append(p.paid ? "<p>已支付</p>" : "<p>待支付</p>");
		}
		Backend.send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- my orders ----

	/** ORDERS_LIST: the member's orders, newest first, of one status ("status" absent: all), by page. */
	private Object list(JSONObject body) throws Refused {
		Accounts.Member m = backend.accounts.require(body, "memberId");
		String status = body.getString("status");
		List<JSONObject> all = new ArrayList<>();
		for (Order o : ordersOf(m.memberId)) {
			if (status == null || status.isEmpty() || status.equals(o.status)) {
				all.add(model(o));
			}
		}
		return Backend.page(all, body);
	}

	/** GET_ORDER: one order with its goods. */
	private Object getOrder(JSONObject body) throws Refused {
		return model(existing(body));
	}

	/** CANCEL_ORDER: an unpaid order is cancelled, a finished one taken off the list. */
	private Object cancel(JSONObject body) throws Refused {
		Order o = existing(body);
		if (!WAIT_PAY.equals(o.status) && !DONE.equals(o.status)) {
			throw new Refused("该订单当前不能删除");
		}
		o.deleted = true;
		return Backend.ok(WAIT_PAY.equals(o.status) ? "订单已取消" : "订单已删除", null);
	}

	/** GET_GOODS: the goods of an order, to recommend from. */
	private Object orderGoods(JSONObject body) throws Refused {
		Order o = existing(body);
		JSONArray list = new JSONArray();
		for (JSONObject g : o.goods) {
			if (g.getIntValue("goodsId") > 0) {
				JSONObject r = new JSONObject(true);
				r.put("goodsId", g.getIntValue("goodsId"));
				r.put("goodsName", g.getString("goodsName"));
				r.put("goodsPic", g.getString("goodsPic"));
				list.add(r);
			}
		}
		return list;
	}

	// ---- comments and recommended dishes ----

	/** SHOP_EVALUATE: the member's comment on an order waiting for one, with three stars and photos. */
	private Object comment(JSONObject body) throws Refused {
		Accounts.Member m = backend.accounts.require(body, "memberId");
		String orderNo = Backend.text(body, "orderNo", "订单不存在");
		Order o = null;
		for (Order each : orders.values()) {
			if (each.orderNo.equals(orderNo) && !each.deleted) {
				o = each;
			}
		}
		if (o == null || o.memberId != m.memberId || !String.valueOf(o.shopId).equals(body.getString("shopId"))) {
			throw new Refused("订单不存在");
		}
		if (!WAIT_COMMENT.equals(o.status)) {
			throw new Refused("该订单不能评价");
		}
		String text = Backend.text(body, "commnet", "请输入评论内容");
		if (text.length() > 500) {
			throw new Refused("评论内容太长");
		}
		double taste = star(body, "taskStar"), service = star(body, "serviceStar"), environment = star(body, "enviromentStar");
		List<String> pics = new ArrayList<>();
		JSONArray images = body.getJSONArray("images");
		for (int i = 0; images != null && i < images.size(); i++) {
			String url = images.getJSONObject(i).getString("evalutimages");
			if (url == null || !backend.uploads.exists(url)) {
				throw new Refused("图片不存在，请重新上传");
			}
			pics.add(url);
		}
		JSONObject c = new JSONObject(true);
		c.put("memberId", m.memberId);
		c.put("shopId", o.shopId);
		c.put("orderNo", o.orderNo);
		c.put("comment", text);
		c.put("tasteStar", fmt(taste));
		c.put("serviceStar", fmt(service));
		c.put("environmentStar", fmt(environment));
		c.put("sumStar", fmt(Math.round((taste + service + environment) / 3 * 2) / 2.0));
		c.put("createDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(backend.now())));
		c.put("pics", pics);
		comments.add(c);
		o.status = DONE;
		return Backend.ok("评论成功", null);
	}

	/** ADD_RECMD: the dishes a member recommends with a comment ("goodIds" "5,8,13"; "" none). */
	private Object recommend(JSONObject body) throws Refused {
		JSONObject shop = shop(body, null);
		String ids = body.getString("goodIds");
		List<Integer> goodsIds = new ArrayList<>();
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			int goodsId;
			try {
				goodsId = Integer.parseInt(id.trim());
			} catch (NumberFormatException e) {
				throw new Refused("菜品不存在");
			}
			if (goods(shop, goodsId) == null) {
				throw new Refused("菜品不存在");
			}
			goodsIds.add(goodsId);
		}
		for (int goodsId : goodsIds) {
			recommends.merge(goodsId, 1, Integer::sum);
		}
		return Backend.ok("推荐成功", null);
	}

	// ---- helpers ----

	private void seedOrder(JSONObject s) {
		JSONObject shop = backend.shops.shop(s.getIntValue("shopId"));
		Order o = newOrder(s.getIntValue("memberId"), shop, s.getString("bussType"));
		JSONArray goods = s.getJSONArray("goods");
		for (int i = 0; i < goods.size(); i++) {
			JSONArray g = goods.getJSONArray(i);
			o.goods.add(line(goods(shop, g.getIntValue(0)), g.getIntValue(1)));
		}
		o.sumAmt = sum(o.goods);
		o.status = s.getString("status");
		o.bookName = s.getString("bookName") == null ? "" : s.getString("bookName");
		o.orderPhone = s.getString("mobile") == null ? "" : s.getString("mobile");
		o.sex = s.getString("sex") == null ? "0" : s.getString("sex");
		o.bookTime = s.getString("bookTime") == null ? "" : s.getString("bookTime");
		o.bookPersonNum = s.getIntValue("personNum");
		o.seatTypeName = s.getString("seatTypeName") == null ? "" : s.getString("seatTypeName");
		o.seatName = s.getString("seatName") == null ? "" : s.getString("seatName");
		o.seatNo = TABLE.equals(o.bussType) ? o.seatName : "";
		o.queueNo = QUEUE.equals(o.bussType) ? o.seatName : "";
		if (!WAIT_PAY.equals(o.status)) {
			o.payType = s.getString("payType") == null ? "accountPay" : s.getString("payType");
			o.payAmout = o.sumAmt;
		}
	}

	private Order newOrder(int memberId, JSONObject shop, String bussType) {
		Date now = new Date(backend.now());
		String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", ++orderSeq % 10000);
		Order o = new Order(nextOrderId++, orderNo, memberId, shop.getIntValue("shopId"), bussType,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		orders.put(o.orderId, o);
		return o;
	}

	private static JSONObject info(Order o) {
		JSONObject data = new JSONObject(true);
		data.put("orderId", o.orderId);
		data.put("orderNo", o.orderNo);
		return data;
	}

	/** The order as MemberOrderModel reads it; shopId as a string. */
	private JSONObject model(Order o) {
		JSONObject shop = backend.shops.shop(o.shopId);
		JSONObject d = new JSONObject(true);
		d.put("orderId", o.orderId);
		d.put("orderNo", o.orderNo);
		d.put("shopId", String.valueOf(o.shopId));
		d.put("shopName", shop.getString("name"));
		d.put("shopPic", shop.getString("shopPic"));
		d.put("orderStatus", o.status);
		d.put("bussType", o.bussType);
		d.put("bookTime", o.bookTime);
		d.put("createTime", o.createTime);
		d.put("sumAmt", fmt(o.sumAmt));
		d.put("payAmout", o.payAmout);
		d.put("discountAmt", o.discountAmt);
		d.put("queueNo", o.queueNo);
		d.put("seatNo", o.seatNo);
		d.put("seatName", o.seatName);
		d.put("seatTypeName", o.seatTypeName);
		d.put("orderPhone", o.orderPhone);
		d.put("bookName", o.bookName);
		d.put("serverRemark", o.serverRemark);
		d.put("sex", o.sex);
		d.put("bookPersonNum", o.bookPersonNum);
		JSONArray details = new JSONArray();
		for (JSONObject g : o.goods) {
			JSONObject line = new JSONObject(true);
			line.put("goodsId", g.getIntValue("goodsId"));
			line.put("goodsName", g.getString("goodsName"));
			line.put("goodsNum", g.getIntValue("goodsNum"));
			line.put("prices", g.getDoubleValue("prices"));
			line.put("isUseVouter", g.getIntValue("isUseVouter"));
			details.add(line);
		}
		d.put("orderDetails", details);
		return d;
	}

	private Order existing(JSONObject body) throws Refused {
		Order o = orders.get(Backend.id(body, "orderId", "订单不存在"));
		if (o == null || o.deleted) {
			throw new Refused("订单不存在");
		}
		return o;
	}

	/** The order lines of a request's goods, at the shop's prices; the sent prices must be current. */
	private List<JSONObject> lines(JSONObject shop, JSONArray goods, boolean pricesSent) throws Refused {
		List<JSONObject> lines = new ArrayList<>();
		for (int i = 0; goods != null && i < goods.size(); i++) {
			JSONObject g = goods.getJSONObject(i);
			JSONObject menu = goods(shop, g.getIntValue("goodsId"));
			if (menu == null) {
				throw new Refused("商品不存在或已下架");
			}
			int num = g.get("goodsNum") == null ? 1 : g.getIntValue("goodsNum");
			if (num <= 0) {
				throw new Refused("商品数量有误");
			}
			if (pricesSent && Math.abs(Backend.amount(g, "prices") - menu.getDoubleValue("currentPrice")) > 0.005) {
				throw new Refused("商品价格已变动，请重新下单");
			}
			for (JSONObject l : lines) {
				if (l.getIntValue("goodsId") == menu.getIntValue("goodsId")) {
					throw new Refused("商品重复");
				}
			}
			lines.add(line(menu, num));
		}
		return lines;
	}

	private static JSONObject line(JSONObject menu, int num) {
		JSONObject l = new JSONObject(true);
		l.put("goodsId", menu.getIntValue("goodsId"));
		l.put("goodsName", menu.getString("goodsName"));
		l.put("goodsPic", menu.getString("goodsPic"));
		l.put("goodsNum", num);
		l.put("prices", menu.getDoubleValue("currentPrice"));
		l.put("isUseVouter", menu.getIntValue("isUseVouter"));
		return l;
	}

	private static double sum(List<JSONObject> lines) {
		double sum = 0;
		for (JSONObject l : lines) {
			sum += l.getIntValue("goodsNum") * l.getDoubleValue("prices");
		}
		return round(sum);
	}

	private static void checkAmount(JSONObject body, String key, double expected) throws Refused {
		if (Math.abs(Backend.amount(body, key) - expected) > 0.005) {
			throw new Refused("订单金额有误，请刷新后重试");
		}
	}

	/** The shop of body.shopId; kind "01"/"02" when it must be a wash shop or a restaurant. */
	private JSONObject shop(JSONObject body, String kind) throws Refused {
		JSONObject shop = backend.shops.require(body);
		if (kind != null && !kind.equals(shop.getString("shopKinds"))) {
			throw new Refused(Shops.KIND_WASH.equals(kind) ? "该店铺不提供洗车服务" : "该店铺不提供点餐服务");
		}
		return shop;
	}

	private static JSONObject goods(JSONObject shop, int goodsId) {
		JSONArray categories = shop.getJSONArray("categories");
		for (int i = 0; i < categories.size(); i++) {
			JSONArray menus = categories.getJSONObject(i).getJSONArray("menus");
			for (int j = 0; j < menus.size(); j++) {
				if (menus.getJSONObject(j).getIntValue("goodsId") == goodsId) {
					return menus.getJSONObject(j);
				}
			}
		}
		return null;
	}

	/** "yyyy-MM-dd HH:mm:00" -> "yyyy-MM-dd HH:mm"; "" for no time (a queue sends "null:00"). */
	private static String minutes(String bookDate) {
		if (bookDate == null || bookDate.startsWith("null")) {
			return "";
		}
		return bookDate.length() > 16 ? bookDate.substring(0, 16) : bookDate;
	}

	private static double star(JSONObject body, String key) throws Refused {
		double v;
		try {
			v = Double.parseDouble(String.valueOf(body.get(key)));
		} catch (RuntimeException e) {
			v = 0;
		}
		if (!(v > 0 && v <= 5)) {
			throw new Refused("请为口味、服务和环境打分");
		}
		return v;
	}

	// ---- coupon rules ----

	private void give(int memberId, int voucherId, int count) {
		held.computeIfAbsent(memberId, k -> new LinkedHashMap<>()).merge(voucherId, count, Integer::sum);
	}

	private JSONObject heldCoupon(int memberId, int voucherId) throws Refused {
		JSONObject c = coupons.get(voucherId);
		if (c == null || held(memberId, voucherId) <= 0) {
			throw new Refused("您没有这张优惠券");
		}
		return c;
	}

	/** The discount of coupon c on sum at shop; washPrices are the prices of the order's wash goods. */
	private double discount(JSONObject c, JSONObject shop, double sum, List<Double> washPrices) throws Refused {
		String why = refusal(c, shop, sum);
		if (why != null) {
			throw new Refused(why);
		}
		double d = Math.min(c.getDoubleValue("amount"), sum);
		if ("0".equals(c.getString("vouterKinds"))) {
			if (washPrices.isEmpty()) {
				throw new Refused("该优惠券仅限洗车项目使用");
			}
			d = Math.min(d, washPrices.get(washPrices.size() - 1));
		}
		return round(d);
	}

	/** Why coupon c does not apply at shop for sum, or null when it does. */
	private String refusal(JSONObject c, JSONObject shop, double sum) {
		if (expired(c)) {
			return "优惠券不在有效期内";
		}
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(backend.now());
		int day = today.get(Calendar.DAY_OF_WEEK);
		if (!c.getBooleanValue("weekUser") && (day == Calendar.SATURDAY || day == Calendar.SUNDAY)) {
			return "该优惠券周末不可用";
		}
		String busstype = c.getString("useBusstype");
		String kinds = c.getString("openshopKinds");
		String shopKinds = shop.getString("shopKinds");
		if (busstype != null && !"00".equals(busstype) && !busstype.equals(shopKinds)
				|| kinds != null && !kinds.isEmpty() && !kinds.equals(shopKinds)) {
			return "该优惠券不适用于本店";
		}
		if (c.getIntValue("openShopId") > 0 && c.getIntValue("openShopId") != shop.getIntValue("shopId")) {
			return "该优惠券不适用于本店";
		}
		if (sum + 0.005 < c.getDoubleValue("useConfitionValue")) {
			return "未满足优惠券使用条件：" + c.getString("useContidion");
		}
		return null;
	}

	private boolean expired(JSONObject c) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(backend.now()));
		return today.compareTo(c.getString("startUseDate")) < 0 || today.compareTo(c.getString("deadlineDate")) > 0;
	}

	private static JSONObject couponModel(JSONObject c, int count) {
		JSONObject d = new JSONObject(true);
		for (String key : new String[] { "voucherId", "vouterName", "vouterPic", "voucherDesc", "amount",
				"denominationType", "useBusstype", "vouterKinds", "openshopKinds", "openShopId", "useConfitionValue",
				"useContidion", "startUseDate", "deadlineDate", "weekUser" }) {
			d.put(key, c.get(key));
		}
		d.put("shopId", c.getIntValue("openShopId"));
		d.put("voucherNo", String.format("V%06d", c.getIntValue("voucherId")));
		d.put("voucherNum", count);
		return d;
	}

	// ---- formatting and signing ----

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** 12.0 -> "12", 12.50 -> "12.5". */
	static String fmt(double v) {
		return BigDecimal.valueOf(round(v)).stripTrailingZeros().toPlainString();
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String s) {
		try {
			return Backend.hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
