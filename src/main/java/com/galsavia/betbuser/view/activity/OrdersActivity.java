/*
 * Lists orders under four tabs over a ViewPager. initData builds the tab titles. initWidget adds
 * one tab per title, hands the same titles to OrdersPagerAdapter and links tabs and pages both
 * ways. The back bar closes the screen.
 */
package com.galsavia.betbuser.view.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.adapter.OrdersPagerAdapter;

import org.kymjs.kjframe.ui.BindView;

/**
 * 我的订单：全部 / 待支付 / 待确认 / 待评价 四个标签
 * 
 */

public class OrdersActivity extends BaseSwipeBackActivity {
	@BindView(click = true, id = R.id.ordersBackLayout)
	private RelativeLayout ordersBackLayout;
	@BindView(id = R.id.ordersTabLayout)
	private TabLayout ordersTabLayout;
	@BindView(id = R.id.ordersViewPager)
	private ViewPager ordersViewPager;

	/**
	 * One title per OrdersPagerAdapter page, in its order: status "0" (all), "01", "02", "03".
	 */
	private String[] tabTitle;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_orders);
	}

	@Override
	public void initData() {
		super.initData();
		tabTitle = new String[] { getString(R.string.orders_tab_all),
				getString(R.string.orders_tab_topay),
				getString(R.string.orders_tab_toconfirm),
				getString(R.string.orders_tab_tocomment) };
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// Tabs are added in title order, which must match the adapter's page order, because tab
		// position and page index are used as the same number.
		for (int i = 0; i < tabTitle.length; i++) {
			ordersTabLayout.addTab(ordersTabLayout.newTab().setText(tabTitle[i]));
		}
		ordersTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		// All four lists stay alive, so switching tabs does not reload them; each list still
		// reloads itself on the comment, delete and pay events.
		ordersViewPager.setOffscreenPageLimit(tabTitle.length - 1);
		ordersViewPager.setAdapter(new OrdersPagerAdapter(getSupportFragmentManager(), tabTitle));
		// 联系TabLayout+ViewPager,如果ViewPager发生改变,则TabLayout也随之改变
		ordersViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(ordersTabLayout));
		// 当TabLayout改变的时候,改变ViewPager
		ordersTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Setting the page that is already current does nothing, so the round trip from
				// page to tab and back to page ends here.
				ordersViewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		// The back bar is bound with click = true, which routes its taps here.
		case R.id.ordersBackLayout:
			finish();
			break;
		default:
			break;
		}
	}
}
