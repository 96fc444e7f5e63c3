package com.galsavia.betbuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galsavia.betbuser.AppTestCase;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.MsgCommentModel;
import com.galsavia.betbuser.model.data.UserModel;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.view.MainActivity;
import com.galsavia.betbuser.view.activity.ImagePagerActivity;
import com.galsavia.betbuser.view.activity.LoginActivity;
import com.galsavia.betbuser.view.activity.MyTimeActivity;
import com.galsavia.betbuser.view.activity.ShareActivity;
import com.galsavia.betbuser.view.activity.TimeDetailActivity;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import backend.Backend;
import backend.Friends;

/** The Moments tab's feed, a moment's detail, deleting and publishing moments, my moments. */
public class MomentsJobsTest extends AppTestCase {

	/** Stores the member's profile as the app does after logging in (userId, mobile, nickname...). */
	static void loggedInAs(Backend backend, int memberId) {
		ConfigPreferences.getInstance(RuntimeEnvironment.getApplication()).setUserInfo(
				JSON.parseObject(backend.accounts.member(memberId).profile().toJSONString(), UserModel.class));
	}

	static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.refreshLv)).getRefreshableView();
	}

	/** The rows of a pull-to-refresh list, without its header and load-more footer. */
	@SuppressWarnings("unchecked")
	static <T> List<T> rows(Activity activity) {
		ListView lv = list(activity);
		List<T> rows = new ArrayList<>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			rows.add((T) lv.getItemAtPosition(i));
		}
		return rows;
	}

	/** Taps data row index of a pull-to-refresh list (its position counts the header row). */
	static void tapRow(Activity activity, int index) {
		ListView lv = list(activity);
		lv.performItemClick(null, index + lv.getHeaderViewsCount(), 0);
	}

	private static String footer(Activity activity) {
		ListView lv = list(activity);
		View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		return ((TextView) ((ViewGroup) ((ViewGroup) footer).getChildAt(0)).getChildAt(1)).getText().toString();
	}

	private MainActivity feedOf(int memberId, final int rows) throws Exception {
		loggedInAs(backend, memberId);
		final MainActivity main = launch(MainActivity.class);
		click(main, R.id.mainTabTimeTv);
		until("the feed", () -> rows(main).size() == rows);
		return main;
	}

	private static String content(Activity activity, int row) {
		return MomentsJobsTest.<MsgCommentModel>rows(activity).get(row).getContent();
	}

	/** J34: browse friends' moments on the Moments tab, first load on 103 and on login, paged. */
	@Test
	public void browseFriendsMoments() throws Exception {
		for (int i = 1; i <= 25; i++) {
			Friends.of(backend).publish(2, "第" + i + "条");
		}
		final MainActivity main = launch(MainActivity.class);
		click(main, R.id.mainTabTimeTv);
		until("the logged-out feed refused", () -> "加载失败".equals(footer(main)));

		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.accountLoginTv);
		type(login, R.id.phoneEdit, "13800000001");
		type(login, R.id.verycodeEdit, "abc123");
		click(login, R.id.loginBtn);
		until("page 1 after login", () -> rows(main).size() == 20);
		assertEquals("第25条", content(main, 0));

		ListView lv = list(main);
		lv.setSelection(lv.getCount() - 2);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		until("page 2", () -> rows(main).size() == 28);
		// 25 new ones, then the seed's moments of 小李 and of the member, newest first
		assertEquals("新的一周，加油！", content(main, 25));
		assertEquals("周末去云龙湖骑车，天气真好", content(main, 27));
	}

	/** J35: a moment's detail with its comments, and its photos in the pager. */
	@Test
	public void viewMomentAndPhotos() throws Exception {
		MainActivity main = feedOf(1, 3);
		tapRow(main, 2);
		TimeDetailActivity detail = next(main, TimeDetailActivity.class);
		assertEquals("小李", text(detail, R.id.nickNameTv));
		assertEquals("周末去云龙湖骑车，天气真好", text(detail, R.id.contentTv));
		assertEquals("(2)", text(detail, R.id.commentTv));
		assertEquals(2, ((ListView) detail.findViewById(R.id.childLv)).getAdapter().getCount());
		assertEquals(View.GONE, detail.findViewById(R.id.deleteTv).getVisibility());

		((AdapterView<?>) detail.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		ImagePagerActivity pager = next(detail, ImagePagerActivity.class);
		assertEquals("2/2", text(pager, R.id.imageIndicatorTv));
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.imagePager)).getCurrentItem());
	}

	/** J36: delete my own moment from its detail; the feed reloads without it. */
	@Test
	public void deleteMyMoment() throws Exception {
		final MainActivity main = feedOf(1, 3);
		tapRow(main, 1);
		TimeDetailActivity detail = next(main, TimeDetailActivity.class);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.deleteTv).getVisibility());
		click(detail, R.id.deleteTv);
		until("deleted", detail::isFinishing);
		assertEquals("删除成功", toast());
		until("the feed reloaded", () -> rows(main).size() == 2);
		assertNull(Friends.of(backend).moment(2));
	}

	@Test
	public void deletingAnothersMomentIsRefused() throws Exception {
		MainActivity main = feedOf(1, 3);
		tapRow(main, 0);
		TimeDetailActivity detail = next(main, TimeDetailActivity.class);
		assertEquals(View.GONE, detail.findViewById(R.id.deleteTv).getVisibility());
		// a stale screen still sending the request
		click(detail, R.id.deleteTv);
		until("refusal", () -> "只能删除自己发布的动态".equals(toast()));
		assertFalse(detail.isFinishing());
		assertNotNull(Friends.of(backend).moment(4));
	}

	/** J37: publish a moment with text and a photo from the gallery (uploaded to Qiniu). */
	@Test
	public void publishMomentWithPhoto() throws Exception {
		final MainActivity main = feedOf(1, 3);
		click(main, R.id.reportLayout);
		ShareActivity share = next(main, ShareActivity.class);
		((AdapterView<?>) share.findViewById(R.id.picGridview)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.pictureTv).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lake.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(share).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		type(share, R.id.shareEdit, "湖边的傍晚");
		click(share, R.id.shareTv);
		until("published", share::isFinishing);
		assertEquals("发布成功", toast());
		Friends.Moment moment = Friends.of(backend).momentsOf(1).get(0);
		assertEquals("湖边的傍晚", moment.content);
		assertEquals(1, moment.photos.size());
		assertNotNull(backend.uploads.file(moment.photos.get(0).substring("http://images.example/".length())));
		until("the feed reloaded", () -> rows(main).size() == 4);
		assertEquals("湖边的傍晚", content(main, 0));
	}

	@Test
	public void aMomentNeedsText() throws Exception {
		loggedInAs(backend, 1);
		ShareActivity share = launch(ShareActivity.class);
		click(share, R.id.shareTv);
		assertEquals("输入内容不能为空", toast());
		assertFalse(share.isFinishing());
		assertEquals(1, Friends.of(backend).momentsOf(1).size());
	}

	/** J52: my moments, from the Mine tab. */
	@Test
	public void viewMyMoments() throws Exception {
		loggedInAs(backend, 1);
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.mainTabMineTv);
		click(main, R.id.mytimeLayout);
		final MyTimeActivity mine = next(main, MyTimeActivity.class);
		assertEquals("小王", text(mine, R.id.nameTv));
		until("my moments", () -> rows(mine).size() == 1);
		assertEquals("蜀香园的水煮鱼太好吃了", content(mine, 0));
	}
}
