/*
 * Robolectric tests that drive the home tab, the restaurant and car-wash list screens, shop detail
 * pages, favourites and browsing history through their real views. Each test launches an activity
 * and waits with until for asynchronous replies. It acts through clicks, item clicks and
 * MotionEvents dispatched on the main looper, then checks row texts, started intents, toasts, the
 * history database and the query the backend last received for a list. The helpers share one
 * pattern: idle the looper, act, idle again, then wait for the refresh or reply to end. Assertions
 * are only made after that wait.
 */
package com.galsavia.betbuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsavia.betbuser.AppTestCase;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.db.HistoryDBUtil;
import com.galsavia.betbuser.view.MainActivity;
import com.galsavia.betbuser.view.activity.LoginActivity;
import com.galsavia.betbuser.view.activity.MyCollectionActivity;
import com.galsavia.betbuser.view.activity.MyHistoryActivity;
import com.galsavia.betbuser.view.activity.ShopActivity;
import com.galsavia.betbuser.view.activity.ShopListActivity;
import com.galsavia.betbuser.view.activity.ShopWebViewActivity;
import com.galsavia.betbuser.view.activity.WashActivity;
import com.galsavia.betbuser.view.activity.WashListActivity;
import com.galsavia.betbuser.view.activity.WashWebViewActivity;
import com.galsavia.betbuser.view.activity.WebViewActivity;
import com.galsavia.betbuser.view.fragement.CommentFragment;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshListView;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshScrollView;
import com.galsavia.betbuser.view.widget.snapscrollview.McoySnapPageLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Home tab (city, banners, recommendations, channels) and the restaurant and car-wash lists. */
public class ShopJobsTest extends AppTestCase {

	/**
	 * The Robolectric application, used for the city popup window, history database lookups and
	 * intents built outside an activity.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the app's main screen and waits for the home tab's recommendations. */
	private static MainActivity home() throws Exception {
		// Recommendations arrive asynchronously, so returning before the list has rows would let a
		// caller's first assertion read an empty adapter.
		MainActivity main = launch(MainActivity.class);
		until("recommendations", () -> count(main, R.id.listView) > 0);
		return main;
	}

	/** The number of rows in the list with the given id. */
	private static int count(Activity activity, int listId) {
		// A list whose adapter is not set yet counts as zero rows instead of throwing, so until
		// conditions can poll it before the first reply.
		Adapter adapter = ((AdapterView<?>) activity.findViewById(listId)).getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	/** The texts of the rows' view id in the list with the given id. */
	private static List<String> list(Activity activity, int listId) {
		return rows((AdapterView<?>) activity.findViewById(listId), R.id.nameTv);
	}

	/**
	 * Reads the text under textId from every row the adapter holds, not only the visible ones.
	 * Each row is built afresh through getView with a null convertView. A row with no such view is
	 * read from its root when that root is a TextView. Rows that are neither are skipped, so the
	 * result can be shorter than the adapter count.
	 */
	static List<String> rows(AdapterView<?> list, int textId) {
		List<String> names = new ArrayList<>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			View text = row.findViewById(textId) != null ? row.findViewById(textId) : row;
			if (text instanceof TextView) {
				names.add(((TextView) text).getText().toString());
			}
		}
		return names;
	}

	private static void tap(Activity screen, int listId, int i) {
		tapRow((AdapterView<?>) screen.findViewById(listId), i);
	}

	/** The shop id handed to the shop page that screen opened last. */
	private static int opened(Activity screen, Class<? extends Activity> page) {
		// Reads the "shopId" extra from the next started intent, which next expects to target
		// page; an intent without the extra gives 0.
		return next(screen, page).getIntent().getIntExtra("shopId", 0);
	}

	/** Taps row i of a list, a second after the last tap. */
	private static void tapRow(AdapterView<?> list, int i) {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		answered();
		// Passes the freshly built row view, its position and the adapter's id for that row, the
		// same arguments a real tap hands to the list's item click listener.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		ShadowLooper.idleMainLooper();
	}

	/** A finger swipe on the view: down at y0, moves to y1, up. */
	private static void swipe(View view, float y0, float y1) {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// All events share the down time t. Ten moves follow, 10 ms apart, each a tenth of the
		// distance further, and the up comes at 120 ms. For example, y0 800 and y1 100 give moves
		// at 730, 660 and so on down to 100.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * step / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y1, 0));
		// Runs what the gesture posted, such as a refresh listener starting a request.
		ShadowLooper.idleMainLooper();
	}

	/** Pulls a list up at its end (next page) or down at its top (page 1), and waits for the reply. */
	private static void pull(Activity screen, boolean up) throws Exception {
		PullToRefreshScrollView refresh = (PullToRefreshScrollView) screen.findViewById(R.id.refreshSv);
		// The inner scroll view is moved to the edge where the gesture must start: its bottom for
		// loading the next page, its top for reloading page 1.
		refresh.getRefreshableView().fullScroll(up ? View.FOCUS_DOWN : View.FOCUS_UP);
		ShadowLooper.idleMainLooper();
		// The swipe spans most of the view's height. For a height of 1000, pulling up swipes from
		// 800 to 100 and pulling down from 100 to 900.
		swipe(refresh, refresh.getHeight() * (up ? 0.8f : 0.1f), refresh.getHeight() * (up ? 0.1f : 0.9f));
		replied(screen);
	}

	/** Waits for the list's reply (the refresh ends). */
	private static void replied(Activity screen) throws Exception {
		PullToRefreshScrollView refresh = (PullToRefreshScrollView) screen.findViewById(R.id.refreshSv);
		// If no refresh began, the condition already holds, so a gesture that started no load does
		// not hold the test here.
		until("list reply", () -> !refresh.isRefreshing());
	}

	/** Choose the city; banners, recommendations and buttons follow it. */
	@Test
	public void chooseCity() throws Exception {
		MainActivity main = home();
		assertEquals("蜀香园川菜馆", list(main, R.id.listView).get(0));
		click(main, R.id.citySpinner);
		// The city spinner shows its choices in a popup window whose content is a ListView; the
		// last popup shown is taken to be this one.
		ListView cities = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals(List.of("徐州", "南京", "厦门"), rows(cities, android.R.id.text1));
		// Row 1 is 南京 in the list asserted just above.
		tapRow(cities, 1);
		// Waits for the whole list to become exactly the one Nanjing shop, not just for the first
		// row to change.
		until("Nanjing shops", () -> list(main, R.id.listView).equals(List.of("金陵盐水鸭")));
		assertEquals("南京", text(main, R.id.citySpinner));
		// The chosen city's code is kept in the preferences, not only shown in the spinner.
		assertEquals("025", prefs().getCityCode());
		until("Nanjing banner", () -> ((ViewPager) main.findViewById(R.id.pager1)).getAdapter().getCount() == 1);
	}

	/** View the home banners and open each kind of banner page. */
	@Test
	public void openHomeBanner() throws Exception {
		// Logged in, so the banner URLs carry memberId=1.
		logIn(launch(LoginActivity.class), "13800000001");
		MainActivity main = home();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager1);
		until("banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
		// Expected target screen for pager items 1, 2 and 3 in turn.
		Class<?>[] screens = { WashWebViewActivity.class, ShopWebViewActivity.class, WebViewActivity.class };
		for (int i = 0; i < 3; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// Item i+1 is expected to open ad (i+1).html; for example, i 0 selects item 1, which
			// opens WashWebViewActivity with ad/1.html. With smoothScroll false the pages settle
			// in one looper idle.
			pager.setCurrentItem(i + 1, false);
			ShadowLooper.idleMainLooper();
			// The pager keeps neighbouring pages as children too, so the page to tap is the one
			// whose left edge is at the current item's offset. With a width of 1080 and item 2,
			// that is the child at 2160.
			for (int c = 0; c < pager.getChildCount(); c++) {
				// pages lie side by side, a pager's width apart
				if (pager.getChildAt(c).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
					pager.getChildAt(c).performClick();
				}
			}
			// Only one intent per banner is expected, since exactly one child matched the current
			// item.
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			assertEquals("http://api.example/h5/ad/" + (i + 1) + ".html?memberId=1", opened.getStringExtra("url"));
		}
	}

	/** Open a recommended shop from home; it goes into the browsing history. */
	@Test
	public void openRecommendedShop() throws Exception {
		MainActivity main = home();
		assertEquals(List.of("蜀香园川菜馆", "净车坊洗车", "老徐州火锅", "车之美汽车美容", "彭城快餐"), list(main, R.id.listView));
		tap(main, R.id.listView, 0);
		// A restaurant row opens ShopActivity, and a car-wash row opens WashActivity, so the row's
		// kind decides the screen.
		assertEquals(1, opened(main, ShopActivity.class));
		tap(main, R.id.listView, 1);
		assertEquals(101, opened(main, WashActivity.class));
		// The newest visit comes first, and both visits are kept.
		assertEquals("净车坊洗车", HistoryDBUtil.getHistory(app()).get(0).getName());
		assertEquals(2, HistoryDBUtil.getHistory(app()).size());
	}

	/** Enter the restaurant channel once the buttons reply opens it. */
	@Test
	public void enterRestaurantChannel() throws Exception {
		MainActivity main = home();
		// The click is repeated inside the condition because the channel only opens once the
		// buttons reply has come; earlier clicks start nothing. Peeking leaves the intent in place
		// for next to check.
		until("dinner channel open", () -> {
			click(main, R.id.dinnerLayout);
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		next(main, ShopListActivity.class);
	}

	/** Enter the car-wash channel. */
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
		// Row 2 is 厦门 in the city list.
		tapRow((ListView) shadowOf(app()).getLatestPopupWindow().getContentView(), 2);
		until("Xiamen home", () -> count(main, R.id.listView) == 0);
		until("dinner channel closed", () -> {
			// Any intent left by an earlier click is taken out first, so the peek below sees only
			// what this click started.
			shadowOf(main).getNextStartedActivity();
			click(main, R.id.dinnerLayout);
			return shadowOf(main).peekNextStartedActivity() == null;
		});
		assertEquals("该功能暂未开放", toast());
		// A location in Xiamen, used by the list that privilegeIv opens.
		fix(24.4560, 118.0880);
		click(main, R.id.privilegeIv);
		ShopListActivity shops = next(main, ShopListActivity.class);
		// Pulling down asks for page 1 again, so the request checked below carries the new city's
		// code.
		pull(shops, false);
		assertEquals("0592", asked("cityCode"));
		assertTrue(list(shops, R.id.refreshLv).isEmpty());
	}

	/** Picks an entry by its text in the list panel of a filter tab (0 type, 1 circle, 2 sort). */
	private static void filter(Activity screen, int tab, String... path) throws Exception {
		View header = screen.findViewById(R.id.headerFilterViewView);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		answered();
		// The tab index picks one of three header views; for example, tab 2 taps tv_sort.
		header.findViewById(new int[] { R.id.tv_filter, R.id.tv_category, R.id.tv_sort }[tab]).performClick();
		List<ListView> lists = new ArrayList<>();
		// ListViews are gathered depth-first in child order, and step n of the path taps in the
		// nth list. For example, "鼓楼区" then "金鹰商圈" taps the district in the first list and the
		// circle in the second. An entry missing from its panel gives index -1, which tapRow
		// passes on unchecked.
		collect(screen.findViewById(R.id.fv_top_filter), lists);
		for (int step = 0; step < path.length; step++) {
			ListView panel = lists.get(step);
			tapRow(panel, rows(panel, android.R.id.text1).indexOf(path[step]));
		}
		replied(screen);
	}

	private static void collect(View view, List<ListView> lists) {
		// Children are visited before the view itself, so nested lists come before any list that
		// holds them.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), lists);
		}
		if (view instanceof ListView) {
			lists.add((ListView) view);
		}
	}

	/** Types a keyword and presses the keyboard's search key. */
	private static void search(Activity screen, String keyword) throws Exception {
		type(screen, R.id.searchEdit, keyword);
		((TextView) screen.findViewById(R.id.searchEdit)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		replied(screen);
	}

	/** A value of the last list request the server had. */
	private String asked(String key) {
		// Values come back as strings, for example "2" for nowPage.
		return backend.shops.lastListQuery().getString(key);
	}

	/** Browse nearby restaurants page by page; a short page ends the list. */
	@Test
	public void browseNearbyRestaurants() throws Exception {
		fix(34.2610, 117.1859);
		ShopListActivity shops = launch(ShopListActivity.class);
		// A full first page has 20 rows.
		until("first page", () -> count(shops, R.id.refreshLv) == 20);
		assertEquals("34.261", asked("curLat"));
		assertEquals("蜀香园川菜馆", list(shops, R.id.refreshLv).get(0));
		assertEquals("445m", rows((AdapterView<?>) shops.findViewById(R.id.refreshLv), R.id.distanceTv).get(0));
		// Page 2 brings only 2 rows, 22 in all, which is a short page.
		pull(shops, true);
		assertEquals("2", asked("nowPage"));
		assertEquals(22, count(shops, R.id.refreshLv));
		// No page 3 is requested: the last query is still for page 2, because the short page ended
		// the list.
		pull(shops, true);
		assertEquals("2", asked("nowPage"));
		// Pulling down reloads page 1 and replaces the list, so the count falls back to 20.
		pull(shops, false);
		assertEquals("1", asked("nowPage"));
		assertEquals(20, count(shops, R.id.refreshLv));
		tap(shops, R.id.refreshLv, 0);
		assertEquals(1, opened(shops, ShopActivity.class));
		// The history keeps the row's distance as well as its name.
		assertEquals("445m", HistoryDBUtil.getHistory(app()).get(0).getDistance());
	}

	/** A page that failed to come (the network dropped) is asked for again by the next pull. */
	@Test
	public void failedPageIsAskedForAgain() throws Exception {
		fix(34.2610, 117.1859);
		ShopListActivity shops = launch(ShopListActivity.class);
		until("first page", () -> count(shops, R.id.refreshLv) == 20);
		offline(true);
		// This pull fails while offline; the next one must ask for page 2 again rather than page
		// 3.
		pull(shops, true);
		offline(false);
		pull(shops, true);
		assertEquals("2", asked("nowPage"));
		assertEquals(22, count(shops, R.id.refreshLv));
	}

	/** Filter restaurants by type, business circle, sort and keyword. */
	@Test
	public void filterSortAndSearchRestaurants() throws Exception {
		fix(34.2610, 117.1859);
		ShopListActivity shops = launch(ShopListActivity.class);
		until("first page", () -> count(shops, R.id.refreshLv) == 20);
		filter(shops, 0, "火锅");
		// Each filter choice becomes a query field: the type goes into shopType, the sort into
		// smartOrder and the circle into distance.
		assertEquals("0202", asked("shopType"));
		assertEquals(List.of("老徐州火锅", "老北京铜锅涮肉", "巴蜀火锅城", "潮汕牛肉火锅"), list(shops, R.id.refreshLv));
		filter(shops, 2, "评分最高");
		assertEquals("04", asked("smartOrder"));
		assertEquals(List.of("潮汕牛肉火锅", "老北京铜锅涮肉", "巴蜀火锅城", "老徐州火锅"), list(shops, R.id.refreshLv));
		// The circle panel is two lists, a district and then a circle within it.
		filter(shops, 1, "鼓楼区", "金鹰商圈");
		assertEquals("101", asked("distance"));
		assertEquals(List.of("老北京铜锅涮肉"), list(shops, R.id.refreshLv));
		filter(shops, 0, "全部");
		assertEquals(List.of("狮子楼", "蜀香园川菜馆", "老北京铜锅涮肉", "鼓楼羊肉汤", "麻辣诱惑", "回味鸭血粉丝"), list(shops, R.id.refreshLv));
		// The keyword is sent as searchCondition together with the filters already chosen.
		search(shops, "羊肉");
		assertEquals("羊肉", asked("searchCondition"));
		assertEquals(List.of("鼓楼羊肉汤"), list(shops, R.id.refreshLv));
	}

	/** Browse nearby car washes; the short first page is the whole list. */
	@Test
	public void browseNearbyCarWashes() throws Exception {
		fix(34.2610, 117.1859);
		WashListActivity washes = launch(WashListActivity.class);
		until("washes", () -> count(washes, R.id.refreshLv) == 3);
		// shopKind tells car-wash list queries from restaurant ones.
		assertEquals("01", asked("shopKind"));
		assertEquals(List.of("净车坊洗车", "车之美汽车美容", "快洁精洗中心"), list(washes, R.id.refreshLv));
		// With only 3 washes, shorter than a page, the last query after pulling up is still for
		// page 1.
		pull(washes, true);
		assertEquals("1", asked("nowPage"));
		tap(washes, R.id.refreshLv, 2);
		assertEquals(103, opened(washes, WashActivity.class));
	}

	/** Filter car washes by type, sort and keyword. */
	@Test
	public void filterSortAndSearchCarWashes() throws Exception {
		fix(34.2610, 117.1859);
		WashListActivity washes = launch(WashListActivity.class);
		until("washes", () -> count(washes, R.id.refreshLv) == 3);
		filter(washes, 0, "精洗");
		assertEquals("0102", asked("shopType"));
		assertEquals(List.of("快洁精洗中心"), list(washes, R.id.refreshLv));
		filter(washes, 0, "全部");
		filter(washes, 2, "评分最高");
		assertEquals(List.of("车之美汽车美容", "净车坊洗车", "快洁精洗中心"), list(washes, R.id.refreshLv));
		search(washes, "美容");
		assertEquals(List.of("车之美汽车美容"), list(washes, R.id.refreshLv));
	}

	/** Opens a shop's page (as a list row does) and waits for its detail. */
	static <T extends Activity> T shop(Class<T> screen, int shopId) throws Exception {
		// The page gets its shop through the "shopId" extra, as a list row's intent carries it.
		T page = launch(screen, new Intent(app(), screen).putExtra("shopId", shopId));
		// The detail has come once the title view shows text.
		until("shop detail", () -> text(page, R.id.tittleTv1).length() > 0);
		return page;
	}

	/** Shows the lower page of a shop's screen and taps its last tab (评论) where the screen shows it. */
	private static TabLayout tapCommentsTab(Activity page) {
		((McoySnapPageLayout) page.findViewById(R.id.flipLayout)).snapToNext();
		// The one-second idle lets the snap to the lower page, where the tabs are, finish before
		// the tab's position is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		TabLayout tabs = page.findViewById(R.id.mTabLayout);
		// The TabLayout's first child holds one view per tab, and the last of them is the comments
		// tab.
		View tab = ((ViewGroup) tabs.getChildAt(0)).getChildAt(tabs.getTabCount() - 1);
		int[] at = new int[2];
		tab.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// The touch goes through the decor view at the tab's centre in window coordinates, so
			// it is hit-tested like a real tap, and a view covering the tab would take it instead.
			page.getWindow().getDecorView().dispatchTouchEvent(
					MotionEvent.obtain(t, t, action, at[0] + tab.getWidth() / 2f, at[1] + tab.getHeight() / 2f, 0));
		}
		ShadowLooper.idleMainLooper();
		return tabs;
	}

	/** The list of a restaurant's comments tab, opened by a tap. */
	static ListView comments(ShopActivity shop) {
		tapCommentsTab(shop);
		View comments = null;
		// The last CommentFragment among the attached fragments is used; if there is none,
		// comments stays null and the lookup below throws.
		for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
			comments = f instanceof CommentFragment ? f.getView() : comments;
		}
		return ((PullToRefreshListView) comments.findViewById(R.id.refreshLv)).getRefreshableView();
	}

	/** A restaurant's and a car wash's detail page; the tabs show below the title bar. */
	@Test
	public void viewShopDetail() throws Exception {
		ShopActivity shop = shop(ShopActivity.class, 1);
		assertEquals("蜀香园川菜馆", text(shop, R.id.tittleTv2));
		assertEquals("326人关注", text(shop, R.id.focusNumTv));
		assertEquals("金鹰商圈 川菜 人均¥65", text(shop, R.id.districtTv) + " " + text(shop, R.id.typeTv) + " " + text(shop, R.id.priceTv));
		assertEquals("营业时间：10:00-22:00", text(shop, R.id.bussTimeTv));
		TabLayout tabs = (TabLayout) shop.findViewById(R.id.mTabLayout);
		// Restaurants have a queue tab at index 1, so their comments tab is at index 2. Car washes
		// have two tabs, so theirs is at index 1.
		assertEquals("排队", tabs.getTabAt(1).getText().toString());
		assertEquals(2, tapCommentsTab(shop).getSelectedTabPosition());
		WashActivity wash = shop(WashActivity.class, 101);
		assertEquals("净车坊洗车 640人关注 普洗", text(wash, R.id.tittleTv2) + " " + text(wash, R.id.focusNumTv) + " " + text(wash, R.id.typeTv));
		assertEquals("徐州市鼓楼区淮海东路20号", text(wash, R.id.addressTv));
		assertEquals(1, tapCommentsTab(wash).getSelectedTabPosition());
	}

	/** Favourite a shop, then take it out of the favourites. */
	@Test
	public void favouriteAndUnfavouriteShop() throws Exception {
		logIn(launch(LoginActivity.class), "13800000001");
		ShopActivity shop = shop(ShopActivity.class, 2);
		click(shop, R.id.collectIv);
		until("favourite", () -> ShadowToast.showedToast("收藏成功"));
		// Member 1's favourites on the backend now hold shop 2.
		assertEquals(List.of(2), backend.shops.favourites(1));
		click(shop, R.id.collectIv);
		until("unfavourite", () -> ShadowToast.showedToast("取消收藏成功"));
		assertTrue(backend.shops.favourites(1).isEmpty());
	}

	/** A tap on the favourite icon before the shop's detail has come is let go. */
	@Test
	public void favouriteBeforeTheDetailComes() throws Exception {
		loggedInAs(1);
		// While the test holds the backend's monitor, the detail reply for each page is still to
		// come when its favourite icon is tapped.
		synchronized (backend) { // the server answers late
			launch(ShopActivity.class, new Intent(app(), ShopActivity.class).putExtra("shopId", 2)).findViewById(R.id.collectIv).performClick();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			launch(WashActivity.class, new Intent(app(), WashActivity.class).putExtra("shopId", 101)).findViewById(R.id.collectIv).performClick();
		}
		// Once the backend is released, the held replies come, and no favourite has been recorded.
		answered();
		assertTrue(backend.shops.favourites(1).isEmpty());
	}

	/** A favourite shop's icon stays the favourite one when its page is scrolled down and back to the top. */
	@Test
	public void favouriteIconAfterScrollingBack() throws Exception {
		logIn(launch(LoginActivity.class), "13800000001");
		for (Activity page : List.of(shop(ShopActivity.class, 2), shop(WashActivity.class, 101))) {
			click(page, R.id.collectIv);
			answered();
			View top = page.findViewById(R.id.shopImgIv);
			// Walks up from the shop image to the scroll view that holds the page.
			while (!(top instanceof ScrollView)) {
				top = (View) top.getParent();
			}
			// Scrolling down and then back to the top must leave the icon showing
			// ic_collected_grey.
			top.scrollTo(0, 300);
			top.scrollTo(0, 0);
			BitmapDrawable icon = (BitmapDrawable) ((ImageView) page.findViewById(R.id.collectIv)).getDrawable();
			assertEquals(R.mipmap.ic_collected_grey, shadowOf(icon.getBitmap()).getCreatedFromResId());
		}
	}

	/** Logged out, favouriting sends a restaurant to the login screen and is refused for a car wash. */
	@Test
	public void favouritingNeedsLogin() throws Exception {
		ShopActivity shop = shop(ShopActivity.class, 2);
		click(shop, R.id.collectIv);
		next(shop, LoginActivity.class);
		WashActivity wash = shop(WashActivity.class, 101);
		click(wash, R.id.collectIv);
		until("refusal", () -> ShadowToast.showedToast("请先登录"));
		// The refused tap left the follower count at 640 when the page is opened again.
		assertEquals("640人关注", text(shop(WashActivity.class, 101), R.id.focusNumTv));
	}

	/** Read a shop's comments, 20 a page, more as the list reaches its end. */
	@Test
	public void readShopComments() throws Exception {
		ListView list = comments(shop(ShopActivity.class, 6));
		// The adapter has 22 rows after the first page of comments and 25 after the second.
		until("first page", () -> list.getAdapter().getCount() == 22);
		assertEquals("小王", rows(list, R.id.userNameTv).get(0));
		assertEquals("鸭血很嫩", rows(list, R.id.contentTv).get(0));
		// Swipes are repeated because one swipe may not reach the list's end.
		until("second page", () -> {
			swipe(list, list.getHeight() * 0.9f, list.getHeight() * 0.1f);
			return list.getAdapter().getCount() == 25;
		});
		assertEquals("第一次来", rows(list, R.id.contentTv).get(22));
		// Row 24, the last one, holds the footer; the second child of its inner group shows that
		// no more data is left.
		ViewGroup footer = (ViewGroup) ((ViewGroup) list.getAdapter().getView(24, null, list)).getChildAt(0);
		assertEquals("没有更多数据了", ((TextView) footer.getChildAt(1)).getText().toString());
	}

	/** A page of comments that failed to load comes when the list's end is reached again, and is asked for once while it is on its way. */
	@Test
	public void failedCommentsPageComesNextTime() throws Exception {
		ListView list = comments(shop(ShopActivity.class, 6));
		until("first page", () -> list.getAdapter().getCount() == 22);
		offline(true);
		// While offline, the list is swiped to its end at row 21, and the request for page 2
		// fails.
		until("the end", () -> {
			swipe(list, list.getHeight() * 0.9f, list.getHeight() * 0.1f);
			return list.getLastVisiblePosition() == 21;
		});
		answered();
		offline(false);
		// Counts requests from here, so only requests made after the failure are checked below.
		int asked = backend.requested.size();
		// the backend answers none while it is held: page 2 is on its way as the end is reached again
		synchronized (backend) {
			for (int i = 0; i < 2; i++) {
				swipe(list, list.getHeight() * 0.1f, list.getHeight() * 0.9f);
				until("the end", () -> {
					swipe(list, list.getHeight() * 0.9f, list.getHeight() * 0.1f);
					return list.getLastVisiblePosition() == 21;
				});
			}
		}
		answered();
		// Reaching the end twice while page 2 is on its way sends only one comment-list request.
		assertEquals(1, backend.requested.subList(asked, backend.requested.size()).stream().filter(u -> u.endsWith("/getEvaluateList")).count());
		// The page that was asked for again arrives, giving 25 rows.
		assertEquals(25, list.getAdapter().getCount());
	}

	/** My favourites, and opening one. */
	@Test
	public void openMyFavourite() throws Exception {
		logIn(launch(LoginActivity.class), "13800000001");
		WashActivity wash = shop(WashActivity.class, 101);
		click(wash, R.id.collectIv);
		until("favourite", () -> ShadowToast.showedToast("收藏成功"));
		// The Mine tab's favourites entry opens MyCollectionActivity.
		MyCollectionActivity mine = (MyCollectionActivity) mine(R.id.collectLayout, MyCollectionActivity.class);
		until("favourites", () -> count(mine, R.id.listView) == 1);
		assertEquals(List.of("净车坊洗车"), list(mine, R.id.listView));
		tap(mine, R.id.listView, 0);
		assertEquals(101, opened(mine, WashActivity.class));
		assertEquals("净车坊洗车", HistoryDBUtil.getHistory(app()).get(0).getName());
	}

	/** My browsing history, and opening a shop from it. */
	@Test
	public void openFromMyHistory() throws Exception {
		logIn(launch(LoginActivity.class), "13800000001");
		MainActivity main = home();
		// Row 2 is 老徐州火锅, which is shop 2 and becomes the history's only entry.
		tap(main, R.id.listView, 2);
		MyHistoryActivity history = (MyHistoryActivity) mine(R.id.historyLayout, MyHistoryActivity.class);
		assertEquals(List.of("老徐州火锅"), list(history, R.id.listView));
		tap(history, R.id.listView, 0);
		assertEquals(2, opened(history, ShopActivity.class));
	}

	/** Opens the Mine tab and taps one of its entries. */
	private static Activity mine(int entry, Class<? extends Activity> screen) {
		// A fresh MainActivity is launched each time, and the started screen is taken through
		// next, which expects it to be of class screen.
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.mainTabMineTv);
		click(main, entry);
		return next(main, screen);
	}
}
