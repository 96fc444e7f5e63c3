/*
 * Shows pictures full screen, one per page. initData reads the picture addresses and the start
 * position from the intent. initWidget hands them to an adapter that builds one ImageView per page
 * on demand and loads its picture, and a page listener keeps the position indicator in step with
 * the shown page. A tap on any picture closes the screen.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.util.HttpUtil;

import java.util.List;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

/**
 * 查看大图：左右滑动浏览 intent 中 "image_urls" 的图片，从 "image_index" 那张开始；单击关闭
 * 
 */

public class ImagePagerActivity extends KJActivity {
	@BindView(id = R.id.imagePager)
	private ViewPager imagePager;
	@BindView(id = R.id.imageIndicatorTv)
	private TextView imageIndicatorTv;

	private Context mContext;
	/**
	 * Must be present in the intent, because getCount and showIndicator call size() on it without
	 * a null check.
	 */
	private List<String> urls;
	private int startIndex;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_imagepager);
		mContext = this;
	}

	@Override
	public void initData() {
		super.initData();
		urls = getIntent().getStringArrayListExtra("image_urls");
		startIndex = getIntent().getIntExtra("image_index", 0);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		imagePager.setAdapter(new ImagePagerAdapter());
		imagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// The jump has no animation, and the indicator is then set by hand: for startIndex 0 the
		// page does not change, so onPageSelected would not fire.
		imagePager.setCurrentItem(startIndex, false);
		showIndicator(startIndex);
	}

	private void showIndicator(int position) {
		// A single picture gets no indicator; with five pictures, page index 2 passes 3 and 5 to
		// the imagepager_indicator format.
		if (urls.size() > 1) {
			imageIndicatorTv.setVisibility(View.VISIBLE);
			imageIndicatorTv.setText(getString(R.string.imagepager_indicator, position + 1, urls.size()));
		} else {
			imageIndicatorTv.setVisibility(View.GONE);
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(mContext);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			HttpUtil.kjb.displayWithErrorBitmap(imageView, urls.get(position), R.mipmap.ic_launcher);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
