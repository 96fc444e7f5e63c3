package com.galsavia.betbuser.jobs;

import static com.galsavia.betbuser.jobs.OrderJobsTest.login;
import static com.galsavia.betbuser.jobs.OrderJobsTest.nextWhenStarted;
import static com.galsavia.betbuser.jobs.OrderJobsTest.row;
import static com.galsavia.betbuser.jobs.OrderJobsTest.rows;
import static com.galsavia.betbuser.jobs.OrderJobsTest.tab;
import static com.galsavia.betbuser.jobs.OrderJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.galsavia.betbuser.AppTestCase;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.view.activity.CouponUseActivity;
import com.galsavia.betbuser.view.activity.OrderCheckActivity;
import com.galsavia.betbuser.view.activity.OrdersActivity;
import com.galsavia.betbuser.view.activity.QuickPayActivity;
import com.galsavia.betbuser.view.activity.WashOrderCheckActivity;
import com.galsavia.betbuser.view.activity.WashWebViewActivity;
import com.galsavia.betbuser.view.activity.WebViewActivity;
import com.galsavia.betbuser.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import backend.Orders;

/** Coupons, payments (WeChat, Alipay, 快钱 page, balance), quick pay and wash vouchers. */
public class PayJobsTest extends AppTestCase {

	@Before
	public void freshClicks() throws Exception {
		OrderJobsTest.freshClicks();
	}

	@After
	public void unpaidAgain() {
		WXAPIFactory.reset();
		PayTask.reset();
	}

	/** Opens the unpaid order of row i of "待支付" from my orders. */
	private <T extends Activity> T openUnpaid(int i, Class<T> screen) throws Exception {
		login(1);
		OrdersActivity orders = launch(OrdersActivity.class);
		until("unpaid orders", () -> rows(tab(orders, "01")).getCount() == 2);
		tap(row(tab(orders, "01"), i).findViewById(R.id.payBtn));
		return nextWhenStarted(orders, screen);
	}

	/** Picks coupon row i (or none when i < 0) in the coupon screen the caller opened, and returns there. */
	private CouponUseActivity pickCoupon(Activity caller, int count, int i) throws Exception {
		CouponUseActivity coupons = next(caller, CouponUseActivity.class);
		ListView list = coupons.findViewById(R.id.listView);
		until("usable coupons", () -> list.getAdapter() != null && list.getChildCount() == count);
		if (i >= 0) {
			((CheckBox) list.getChildAt(i).findViewById(R.id.mCheckBox)).setChecked(true);
			click(coupons, R.id.confirmTv);
			shadowOf(caller).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(),
					shadowOf(coupons).getResultIntent());
		}
		return coupons;
	}

	/** Pays in the payment dialog with the radio given (R.id.weixinRadio, zhifubaoRadio, kqRadio). */
	private static void payWith(int radio) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog.findViewById(radio == R.id.weixinRadio ? R.id.wxLayout : radio == R.id.zhifubaoRadio ? R.id.zfbLayout : R.id.kqLayout));
		tap(dialog.findViewById(R.id.payBtn));
	}

	/** J25: apply a coupon to an order: the wash voucher takes the whole wash, which is then paid from the account. */
	@Test
	public void applyACouponToAnOrder() throws Exception {
		WashOrderCheckActivity check = openUnpaid(1, WashOrderCheckActivity.class);
		assertEquals("¥25", text(check, R.id.realPriceTv));
		click(check, R.id.couponLayout);
		pickCoupon(check, 1, 0);
		until("discount", () -> text(check, R.id.realPriceTv).equals("¥0"));
		assertEquals("洗车券", text(check, R.id.couponNameTv));
		click(check, R.id.payTv);
		until("paid", check::isFinishing);
		assertEquals("支付成功", toast());
		Orders.Order order = backend.orders.ordersOf(1).stream().filter(o -> o.shopId == 101 && o.discountAmt == 25).findFirst().get();
		assertEquals(Orders.WAIT_CONFIRM, order.status);
		assertEquals(2, backend.orders.held(1, 3));
		assertEquals(88.5, backend.accounts.member(1).account, 0.001);
	}

	/** J26: pay an order: the 快钱 page, then WeChat answering paid (a test's own answer). */
	@Test
	public void payAnOrder() throws Exception {
		OrderCheckActivity check = openUnpaid(0, OrderCheckActivity.class);
		click(check, R.id.payTv);
		payWith(R.id.kqRadio);
		WebViewActivity page = nextWhenStarted(check, WebViewActivity.class);
		String url = page.getIntent().getStringExtra("url");
		assertTrue(url, url.startsWith("http://api.example/h5/quickpay.html?payNo="));
		try (InputStream in = new URL(url).openStream()) {
			String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
			assertTrue(html, html.contains("支付金额：¥32") && html.contains("待支付"));
		}

		WXAPIFactory.setPayAnswer(0);
		click(check, R.id.payTv);
		payWith(R.id.weixinRadio);
		WXPayEntryActivity wx = nextWhenStarted(check, WXPayEntryActivity.class);
		assertTrue(check.isFinishing() && wx.isFinishing());
		assertEquals(OrdersActivity.class.getName(), shadowOf(wx).getNextStartedActivity().getComponent().getClassName());
		int orderId = backend.orders.ordersOf(1).stream().filter(o -> o.sumAmt == 32).findFirst().get().orderId;
		assertTrue(backend.orders.paidByService(orderId));
		assertEquals(Orders.WAIT_CONFIRM, backend.orders.order(orderId).status);
	}

	/** WeChat Pay and Alipay answer unpaid: the app says so and the order stays unpaid. */
	@Test
	public void unpaidAnswersLeaveTheOrderUnpaid() throws Exception {
		OrderCheckActivity check = openUnpaid(0, OrderCheckActivity.class);
		click(check, R.id.payTv);
		payWith(R.id.weixinRadio);
		WXPayEntryActivity wx = nextWhenStarted(check, WXPayEntryActivity.class);
		assertEquals("支付出错，请稍后重试", toast());
		assertTrue(wx.isFinishing());

		click(check, R.id.payTv);
		payWith(R.id.zhifubaoRadio);
		until("Alipay answer", () -> "支付已取消".equals(toast()));
		assertTrue(!check.isFinishing());
		assertTrue(backend.orders.ordersOf(1).stream().anyMatch(o -> o.sumAmt == 32 && o.status.equals(Orders.WAIT_PAY)));
	}

	/** J28: quick pay a shop an amount with a coupon, by Alipay answering paid (a test's own answer). */
	@Test
	public void quickPayAShop() throws Exception {
		login(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickPayActivity.class);
		intent.putExtra("shopName", "蜀香园川菜馆");
		intent.putExtra("shopId", 1);
		QuickPayActivity pay = launch(QuickPayActivity.class, intent);
		type(pay, R.id.amountEdit, "120");
		click(pay, R.id.couponLayout);
		pickCoupon(pay, 2, 1);
		until("discount", () -> text(pay, R.id.amountTv).equals("¥110"));
		PayTask.setAnswer("9000", "", "");
		click(pay, R.id.payTv);
		payWith(R.id.zhifubaoRadio);
		until("paid", pay::isFinishing);
		assertEquals(OrdersActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		Orders.Order order = backend.orders.ordersOf(1).get(0);
		assertEquals(120, order.sumAmt, 0.001);
		assertTrue(backend.orders.paidByService(order.orderId));
		assertEquals(110, order.payAmout, 0.001);
		assertEquals(1, backend.orders.held(1, 2));
	}

	/** Quick pay takes two decimals at most and no zero; the wash voucher (kind "0") is not offered without wash goods. */
	@Test
	public void quickPayRules() throws Exception {
		login(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickPayActivity.class);
		intent.putExtra("shopName", "净车坊洗车");
		intent.putExtra("shopId", 101);
		QuickPayActivity pay = launch(QuickPayActivity.class, intent);
		type(pay, R.id.amountEdit, "12.345");
		assertEquals("12.34", text(pay, R.id.amountEdit));
		type(pay, R.id.amountEdit, "0");
		click(pay, R.id.payTv);
		assertNull(ShadowDialog.getLatestDialog());
		type(pay, R.id.amountEdit, "40");
		click(pay, R.id.couponLayout);
		CouponUseActivity coupons = pickCoupon(pay, 1, -1);
		ListView list = coupons.findViewById(R.id.listView);
		assertEquals("新人5元券", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.descTv)).getText().toString());
	}

	/** J29: see how many wash vouchers remain and buy a card of them (Alipay answering paid, a test's own answer). */
	@Test
	public void buyWashVouchers() throws Exception {
		login(2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WashWebViewActivity.class);
		intent.putExtra("url", "http://api.example/h5/ad/1.html?memberId=2");
		WashWebViewActivity wash = launch(WashWebViewActivity.class, intent);
		until("vouchers", () -> text(wash, R.id.washTv).equals("购买洗车券"));
		assertEquals("剩余0张", text(wash, R.id.washInfoTv));
		PayTask.setAnswer("9000", "", "");
		click(wash, R.id.washTv);
		until("pay dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.payBtn) != null);
		payWith(R.id.zhifubaoRadio);
		until("paid", wash::isFinishing);
		assertTrue(backend.orders.paidByService(backend.orders.ordersOf(2).get(0).orderId));

		WashWebViewActivity again = launch(WashWebViewActivity.class, intent);
		until("vouchers", () -> text(again, R.id.washInfoTv).equals("剩余10张"));
		assertEquals("去洗车", text(again, R.id.washTv));
	}
}
