package com.galsavia.betbuser.jobs;

import static com.galsavia.betbuser.jobs.OrderJobsTest.login;
import static com.galsavia.betbuser.jobs.OrderJobsTest.nextWhenStarted;
import static com.galsavia.betbuser.jobs.OrderJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galsavia.betbuser.AppTestCase;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.view.activity.OrderCheckActivity;
import com.galsavia.betbuser.view.activity.OrdersActivity;
import com.galsavia.betbuser.view.activity.ShopActivity;
import com.galsavia.betbuser.view.activity.WashActivity;
import com.galsavia.betbuser.view.activity.WashOrderCheckActivity;
import com.galsavia.betbuser.view.fragement.MenuFragment;
import com.galsavia.betbuser.view.fragement.WashMenuFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import backend.Orders;

/** Ordering from the shop screens: a restaurant order with its held number, car-wash booking and buying. */
public class ShopOrderJobsTest extends AppTestCase {

	@Before
	public void freshTaps() throws Exception {
		OrderJobsTest.freshClicks();
	}

	/** The shop screen (ShopActivity or WashActivity) of shopId as the lists open it, once its menu is up. */
	private static <T extends FragmentActivity> T open(Class<T> screen, int shopId, Class<? extends Fragment> menu, String dish)
			throws Exception {
		login(1);
		T shop = launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("shopId", shopId));
		until("the menu", () -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
				if (menu.isInstance(f) && f.getView() != null && find(f.getView(), dish) != null) {
					return true;
				}
			}
			return false;
		});
		return shop;
	}

	/** The list row showing the text. */
	private static View row(Activity shop, String text) {
		View v = find(shop.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof android.widget.AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static void check(Activity wash, String service, int box, boolean checked) {
		((CheckBox) row(wash, service).findViewById(box)).setChecked(checked);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** J18: place a restaurant order with a held queue number and the dishes; the order check opens. */
	@Test
	public void placeARestaurantOrder() throws Exception {
		ShopActivity shop = open(ShopActivity.class, 1, MenuFragment.class, "水煮鱼");
		tap(row(shop, "水煮鱼").findViewById(R.id.plusIv));
		((TabLayout) shop.findViewById(R.id.mTabLayout)).getTabAt(1).select();
		type(shop, R.id.numEdit, "2");
		click(shop, R.id.takenumberBtn);
		until("the number", () -> text(shop, R.id.takenumberBtn).equals("取消"));
		type(shop, R.id.nameEdit, "王先生");
		type(shop, R.id.phoneEdit, "13800000001");
		click(shop, R.id.buyTv);
		OrderCheckActivity check = nextWhenStarted(shop, OrderCheckActivity.class);
		assertEquals("¥58", text(check, R.id.realPriceTv));
		String seat = text(check, R.id.seatTv);
		Orders.Order order = backend.orders.ordersOf(1).get(0);
		assertEquals(Orders.QUEUE, order.bussType);
		assertEquals(seat, order.seatTypeName + order.queueNo);
		assertEquals(backend.bookings.queueOf(1, 1).queuNo, order.queueNo);
		assertEquals("水煮鱼", order.goods.get(0).getString("goodsName"));
	}

	/** J22: choose wash services to book or to pay now; the two modes exclude each other. */
	@Test
	public void chooseWashServices() throws Exception {
		WashActivity wash = open(WashActivity.class, 101, WashMenuFragment.class, "标准洗车（轿车）");
		check(wash, "标准洗车（轿车）", R.id.orderChecBox, true);
		assertEquals("预约", text(wash, R.id.buyTv));
		assertEquals("标准洗车（轿车）", text(wash, R.id.statusTv));
		assertFalse(row(wash, "标准洗车（SUV）").findViewById(R.id.payChecBox).isEnabled());
		check(wash, "标准洗车（SUV）", R.id.orderChecBox, true);
		assertEquals("标准洗车（轿车）、标准洗车（SUV）", text(wash, R.id.statusTv));

		check(wash, "标准洗车（轿车）", R.id.orderChecBox, false);
		check(wash, "标准洗车（SUV）", R.id.orderChecBox, false);
		check(wash, "标准洗车（SUV）", R.id.payChecBox, true);
		assertEquals("买单", text(wash, R.id.buyTv));
		assertFalse(row(wash, "标准洗车（轿车）").findViewById(R.id.orderChecBox).isEnabled());
		assertEquals(1, WashActivity.checkList.size());
	}

	/** J23: book a car-wash appointment; my orders open. */
	@Test
	public void bookACarWash() throws Exception {
		WashActivity wash = open(WashActivity.class, 101, WashMenuFragment.class, "标准洗车（SUV）");
		check(wash, "标准洗车（SUV）", R.id.orderChecBox, true);
		click(wash, R.id.buyTv);
		Dialog form = ShadowDialog.getLatestDialog();
		String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86_400_000L)) + " 10:00";
		((TextView) form.findViewById(R.id.timeTv)).setText(time);
		((TextView) form.findViewById(R.id.nameEdit)).setText("王先生");
		((TextView) form.findViewById(R.id.phoneEdit)).setText("13800000001");
		((TextView) form.findViewById(R.id.remarkEdit)).setText("顺便吸尘");
		tap(form.findViewById(R.id.commitTv));
		OrdersActivity orders = nextWhenStarted(wash, OrdersActivity.class);
		assertFalse(form.isShowing());
		assertTrue(WashActivity.checkList.isEmpty());
		Orders.Order order = backend.orders.ordersOf(1).get(0);
		assertEquals(Orders.WASH_BOOK, order.bussType);
		assertEquals(Orders.WAIT_CONFIRM, order.status);
		assertEquals(time, order.bookTime);
		assertEquals(35, order.sumAmt, 0.001);
		assertTrue(orders != null);
	}

	/** J24: order a car wash now; the order check opens with its amount. */
	@Test
	public void orderACarWashNow() throws Exception {
		WashActivity wash = open(WashActivity.class, 101, WashMenuFragment.class, "标准洗车（轿车）");
		check(wash, "标准洗车（轿车）", R.id.payChecBox, true);
		click(wash, R.id.buyTv);
		WashOrderCheckActivity check = nextWhenStarted(wash, WashOrderCheckActivity.class);
		assertEquals("¥25", text(check, R.id.realPriceTv));
		Orders.Order order = backend.orders.ordersOf(1).get(0);
		assertEquals(Orders.WASH_NOW, order.bussType);
		assertEquals(Orders.WAIT_PAY, order.status);
		assertEquals(10101, order.goods.get(0).getIntValue("goodsId"));
	}
}
