/*
 * First-run guide screen built on KJActivity's setRootView, initWidget and widgetClick hooks, with
 * views injected into the BindView fields. A ViewPager shows one ImageView per PAGES entry. Each
 * page change calls showPage, which swaps the skip link and the start button and fills the
 * indicator string with the page number and the page count. Skip and start both mark the guide as
 * seen in ConfigPreferences, start MainActivity and finish this screen.
 */
package com.galsavia.betbuser.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

/**
 * 首次启动引导界面
 * 
 */

public class GuideActivity extends KJActivity {
	@BindView(id = R.id.guidePager)
	private ViewPager guidePager;
	@BindView(click = true, id = R.id.guideSkipTv)
	private TextView guideSkipTv;
	@BindView(id = R.id.guideIndicatorTv)
	private TextView guideIndicatorTv;
	@BindView(click = true, id = R.id.guideStartBtn)
	private Button guideStartBtn;

	private Context mContext;
	/**
	 * Picture of each guide page, in order.
	 */
	private static final int[] PAGES = { R.mipmap.img_guide, R.mipmap.img_guide, R.mipmap.img_guide };

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_guide);
		mContext = this;
	}

	@Override
	public void initWidget() {
		super.initWidget();
		guidePager.setAdapter(new GuidePagerAdapter());
		guidePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// onPageSelected is not called for the page shown at start, so page 0 is set up here by
		// hand.
		showPage(0);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// The debounce time is static, so these two controls share it with every other caller of
		// isFastDoubleClick.
		if (!ViewUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.guideSkipTv:
			case R.id.guideStartBtn:
				enterMain();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The start button shows only on the last page; the skip link on the others.
	 */
	private void showPage(int position) {
		boolean last = position == PAGES.length - 1;
		// INVISIBLE rather than GONE keeps the layout from shifting when the two controls swap.
		guideStartBtn.setVisibility(last ? View.VISIBLE : View.INVISIBLE);
		guideSkipTv.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
		guideIndicatorTv.setText(getString(R.string.guide_indicator, position + 1, PAGES.length));
	}

	/**
	 * The guide is shown once: later launches go from the welcome screen straight to MainActivity.
	 */
	private void enterMain() {
		// The seen flag is written before MainActivity starts, so leaving by either control
		// records it.
		ConfigPreferences.getInstance(mContext).setNotFirstTime();
		SystemUtil.startActivity(mContext, MainActivity.class);
		// finish removes the guide from the back stack, so pressing back in MainActivity does not
		// return here.
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView itself, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView page = new ImageView(mContext);
			page.setImageResource(PAGES[position]);
			// Every call builds a new ImageView, and destroyItem removes it, so only the pages the
			// pager keeps alive exist.
			container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
