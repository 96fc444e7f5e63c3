package com.galsavia.betbuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.AppTestCase;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.amap.Location;
import com.galsavia.betbuser.db.HistoryDBUtil;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.view.MainActivity;
import com.galsavia.betbuser.view.activity.ShopActivity;
import com.galsavia.betbuser.view.activity.ShopListActivity;
import com.galsavia.betbuser.view.activity.ShopWebViewActivity;
import com.galsavia.betbuser.view.activity.WashActivity;
import com.galsavia.betbuser.view.activity.WashListActivity;
import com.galsavia.betbuser.view.activity.WashWebViewActivity;
import com.galsavia.betbuser.view.activity.WebViewActivity;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Home tab (city, banners, recommendations, channels) and the restaurant and car-wash lists. */
public class ShopJobsTest extends AppTestCase {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the app's main screen and waits for the home tab's recommendations. */
	private static MainActivity home() throws Exception {
		MainActivity main = launch(MainActivity.class);
		until("recommendations", () -> count(main, R.id.listView) > 0);
		return main;
	}

	/** The number of rows in the list with the given id. */
	private static int count(Activity activity, int listId) {
		Adapter adapter = ((AdapterView<?>) activity.findViewById(listId)).getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	/** The texts of the rows' view id in the list with the given id. */
	private static List<String> list(Activity activity, int listId) {
		return rows((AdapterView<?>) activity.findViewById(listId), R.id.nameTv);
	}

	private static List<String> rows(AdapterView<?> list, int textId) {
		List<String> names = new ArrayList<>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView text = row.findViewById(textId) != null ? (TextView) row.findViewById(textId) : (TextView) row;
			names.add(text.getText().toString());
		}
		return names;
	}

	/** Taps row i of a list, a second after the last tap. */
	private static void tapRow(AdapterView<?> list, int i) {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		ShadowLooper.idleMainLooper();
	}

	/** The platform reports a location fix, as the device would; the app's location client reads it. */
	private static void fix(double lat, double lon) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Location.getInstance(app()).startLocation();
		ShadowLooper.idleMainLooper();
	}

	/** A finger swipe on the view: down at y0, moves to y1, up. */
	private static void swipe(View view, float y0, float y1) {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * step / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y1, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Pulls the list up at its end (load the next page). */
	private static void pullUp(PullToRefreshScrollView refresh) {
		refresh.getRefreshableView().fullScroll(View.FOCUS_DOWN);
		ShadowLooper.idleMainLooper();
		swipe(refresh, refresh.getHeight() * 0.8f, refresh.getHeight() * 0.1f);
	}

	/** Pulls the list down at its top (reload from page 1). */
	private static void pullDown(PullToRefreshScrollView refresh) {
		refresh.getRefreshableView().fullScroll(View.FOCUS_UP);
		ShadowLooper.idleMainLooper();
		swipe(refresh, refresh.getHeight() * 0.1f, refresh.getHeight() * 0.9f);
	}

	/** J05: choose the city; banners, recommendations and buttons follow it. */
	@Test
	public void chooseCity() throws Exception {
		MainActivity main = home();
		assertEquals("蜀香园川菜馆", list(main, R.id.listView).get(0));
		click(main, R.id.citySpinner);
		ListView cities = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(List.of("徐州", "南京", "厦门"), rows(cities, android.R.id.text1));
		tapRow(cities, 1);
		until("Nanjing shops", () -> list(main, R.id.listView).equals(List.of("金陵盐水鸭")));
		assertEquals("南京", text(main, R.id.citySpinner));
		assertEquals("025", ConfigPreferences.getInstance(app()).getCityCode());
		until("Nanjing banner", () -> ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager1)).getAdapter().getCount() == 1);
	}

	/** J06: view the home banners and open each kind of banner page. */
	@Test
	public void openHomeBanner() throws Exception {
		MainActivity main = home();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.pager1);
		until("banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
		Class<?>[] screens = { WashWebViewActivity.class, ShopWebViewActivity.class, WebViewActivity.class };
		for (int i = 0; i < 3; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			pager.setCurrentItem(i + 1, false);
			ShadowLooper.idleMainLooper();
			for (int c = 0; c < pager.getChildCount(); c++) {
				// pages lie side by side, a pager's width apart
				if (pager.getChildAt(c).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
					pager.getChildAt(c).performClick();
				}
			}
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			assertEquals("http://api.example/h5/ad/" + (i + 1) + ".html?memberId=", opened.getStringExtra("url"));
		}
		assertTrue(page("http://api.example/h5/ad/2.html?memberId=1").contains("蜀香园新店开业"));
	}

	/** GETs a page through the backend stand-in (the JVM's proxy), as the app's web view would. */
	private static String page(String address) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** J07: open a recommended shop from home; it goes into the browsing history. */
	@Test
	public void openRecommendedShop() throws Exception {
		MainActivity main = home();
		AdapterView<?> shops = (AdapterView<?>) main.findViewById(R.id.listView);
		assertEquals(List.of("蜀香园川菜馆", "净车坊洗车", "老徐州火锅", "车之美汽车美容", "彭城快餐"), list(main, R.id.listView));
		tapRow(shops, 0);
		assertEquals(1, next(main, ShopActivity.class).getIntent().getIntExtra("shopId", 0));
		tapRow(shops, 1);
		assertEquals(101, next(main, WashActivity.class).getIntent().getIntExtra("shopId", 0));
		assertEquals("净车坊洗车", HistoryDBUtil.getHistory(app()).get(0).getName());
		assertEquals(2, HistoryDBUtil.getHistory(app()).size());
	}

	/** J08: enter the restaurant channel once the buttons reply opens it. */
	@Test
	public void enterRestaurantChannel() throws Exception {
		MainActivity main = home();
		until("dinner channel open", () -> {
			click(main, R.id.dinnerLayout);
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		next(main, ShopListActivity.class);
	}

	/** J09: enter the car-wash channel. */
	@Test
	public void enterCarWashChannel() throws Exception {
		MainActivity main = home();
		click(main, R.id.washcarLayout);
		next(main, WashListActivity.class);
	}

	/** A city with no shops: empty home, the dinner channel closed by its buttons, empty lists. */
	@Test
	public void cityWithNoShops() throws Exception {
		MainActivity main = home();
		click(main, R.id.citySpinner);
		tapRow((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), 2);
		until("Xiamen home", () -> list(main, R.id.listView).isEmpty());
		until("dinner channel closed", () -> {
			click(main, R.id.dinnerLayout);
			return "该功能暂未开放".equals(toast());
		});
		assertNull(shadowOf(main).getNextStartedActivity());
		fix(24.4560, 118.0880);
		click(main, R.id.privilegeIv);
		ShopListActivity shops = next(main, ShopListActivity.class);
		PullToRefreshScrollView refresh = (PullToRefreshScrollView) shops.findViewById(R.id.refreshSv);
		pullDown(refresh);
		until("reload", () -> !refresh.isRefreshing());
		assertEquals("0592", backend.shops.lastListQuery().getString("cityCode"));
		assertTrue(list(shops, R.id.refreshLv).isEmpty());
	}

	/** Picks an entry by its text in the list panel of a filter tab (0 type, 1 circle, 2 sort). */
	private static void filter(Activity screen, int tab, String... path) throws Exception {
		View header = screen.findViewById(R.id.headerFilterViewView);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		header.findViewById(new int[] { R.id.tv_filter, R.id.tv_category, R.id.tv_sort }[tab]).performClick();
		List<ListView> lists = new ArrayList<>();
		collect((ViewGroup) screen.findViewById(R.id.fv_top_filter), lists);
		for (int step = 0; step < path.length; step++) {
			ListView panel = lists.get(step);
			tapRow(panel, rows(panel, android.R.id.text1).indexOf(path[step]));
		}
		PullToRefreshScrollView refresh = (PullToRefreshScrollView) screen.findViewById(R.id.refreshSv);
		until("filtered list", () -> !refresh.isRefreshing());
	}

	private static void collect(ViewGroup group, List<ListView> lists) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof ListView) {
				lists.add((ListView) group.getChildAt(i));
			} else if (group.getChildAt(i) instanceof ViewGroup) {
				collect((ViewGroup) group.getChildAt(i), lists);
			}
		}
	}

	/** Types a keyword and presses the keyboard's search key. */
	private static void search(Activity screen, String keyword) throws Exception {
		type(screen, R.id.searchEdit, keyword);
		((TextView) screen.findViewById(R.id.searchEdit)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		PullToRefreshScrollView refresh = (PullToRefreshScrollView) screen.findViewById(R.id.refreshSv);
		until("searched list", () -> !refresh.isRefreshing());
	}

	private static JSONObject asked(ShopJobsTest test) {
		return test.backend.shops.lastListQuery();
	}

	/** J10: browse nearby restaurants page by page; a short page ends the list. */
	@Test
	public void browseNearbyRestaurants() throws Exception {
		fix(34.2610, 117.1859);
		ShopListActivity shops = launch(ShopListActivity.class);
		PullToRefreshScrollView refresh = (PullToRefreshScrollView) shops.findViewById(R.id.refreshSv);
		until("first page", () -> count(shops, R.id.refreshLv) == 20);
		assertEquals("34.261", asked(this).getString("curLat"));
		assertEquals("蜀香园川菜馆", list(shops, R.id.refreshLv).get(0));
		assertEquals("445m", rows((AdapterView<?>) shops.findViewById(R.id.refreshLv), R.id.distanceTv).get(0));
		pullUp(refresh);
		until("second page", () -> !refresh.isRefreshing());
		assertEquals("2", asked(this).getString("nowPage"));
		assertEquals(22, list(shops, R.id.refreshLv).size());
		pullUp(refresh);
		until("end of list", () -> !refresh.isRefreshing());
		assertEquals("2", asked(this).getString("nowPage"));
		pullDown(refresh);
		until("reload", () -> !refresh.isRefreshing());
		assertEquals("1", asked(this).getString("nowPage"));
		assertEquals(20, list(shops, R.id.refreshLv).size());
		tapRow((AdapterView<?>) shops.findViewById(R.id.refreshLv), 0);
		assertEquals(1, next(shops, ShopActivity.class).getIntent().getIntExtra("shopId", 0));
		assertEquals("445m", HistoryDBUtil.getHistory(app()).get(0).getDistance());
	}

	/** J11: filter restaurants by type, business circle, sort and keyword. */
	@Test
	public void filterSortAndSearchRestaurants() throws Exception {
		fix(34.2610, 117.1859);
		ShopListActivity shops = launch(ShopListActivity.class);
		until("first page", () -> count(shops, R.id.refreshLv) == 20);
		filter(shops, 0, "火锅");
		assertEquals("0202", asked(this).getString("shopType"));
		assertEquals(List.of("老徐州火锅", "老北京铜锅涮肉", "巴蜀火锅城", "潮汕牛肉火锅"), list(shops, R.id.refreshLv));
		filter(shops, 2, "评分最高");
		assertEquals("04", asked(this).getString("smartOrder"));
		assertEquals(List.of("潮汕牛肉火锅", "老北京铜锅涮肉", "巴蜀火锅城", "老徐州火锅"), list(shops, R.id.refreshLv));
		filter(shops, 1, "鼓楼区", "金鹰商圈");
		assertEquals("101", asked(this).getString("distance"));
		assertEquals(List.of("老北京铜锅涮肉"), list(shops, R.id.refreshLv));
		filter(shops, 0, "全部");
		assertEquals(List.of("狮子楼", "蜀香园川菜馆", "老北京铜锅涮肉", "鼓楼羊肉汤", "麻辣诱惑", "回味鸭血粉丝"), list(shops, R.id.refreshLv));
		search(shops, "羊肉");
		assertEquals("羊肉", asked(this).getString("searchCondition"));
		assertEquals(List.of("鼓楼羊肉汤"), list(shops, R.id.refreshLv));
	}

	/** J12: browse nearby car washes; the short first page is the whole list. */
	@Test
	public void browseNearbyCarWashes() throws Exception {
		fix(34.2610, 117.1859);
		WashListActivity washes = launch(WashListActivity.class);
		PullToRefreshScrollView refresh = (PullToRefreshScrollView) washes.findViewById(R.id.refreshSv);
		until("washes", () -> count(washes, R.id.refreshLv) == 3);
		assertEquals("01", asked(this).getString("shopKind"));
		assertEquals(List.of("净车坊洗车", "车之美汽车美容", "快洁精洗中心"), list(washes, R.id.refreshLv));
		pullUp(refresh);
		until("end of list", () -> !refresh.isRefreshing());
		assertEquals("1", asked(this).getString("nowPage"));
		tapRow((AdapterView<?>) washes.findViewById(R.id.refreshLv), 2);
		assertEquals(103, next(washes, WashActivity.class).getIntent().getIntExtra("shopId", 0));
	}

	/** J13: filter car washes by type, sort and keyword. */
	@Test
	public void filterSortAndSearchCarWashes() throws Exception {
		fix(34.2610, 117.1859);
		WashListActivity washes = launch(WashListActivity.class);
		until("washes", () -> count(washes, R.id.refreshLv) == 3);
		filter(washes, 0, "精洗");
		assertEquals("0102", asked(this).getString("shopType"));
		assertEquals(List.of("快洁精洗中心"), list(washes, R.id.refreshLv));
		filter(washes, 0, "全部");
		filter(washes, 2, "评分最高");
		assertEquals(List.of("车之美汽车美容", "净车坊洗车", "快洁精洗中心"), list(washes, R.id.refreshLv));
		search(washes, "美容");
		assertEquals(List.of("车之美汽车美容"), list(washes, R.id.refreshLv));
	}
}
