package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

/**
 * 查看大图：左右滑动浏览 intent 中 "image_urls" 的图片，从 "image_index" 那张开始；双指缩放、双击放大，单击关闭
 * 
 */

public class ImagePagerActivity extends KJActivity {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	@BindView(id = R.id.imagePager)
	private ViewPager imagePager;
	@BindView(id = R.id.imageIndicatorTv)
	private TextView imageIndicatorTv;

	private Context mContext;
	private List<String> urls = new ArrayList<String>();
	private int startIndex;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_imagepager);
		mContext = this;
	}

	@Override
	public void initData() {
		super.initData();
		// Callers pass the addresses as an ArrayList<String>; a String[] is taken as well.
		ArrayList<String> list = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		if (list != null) {
			urls.addAll(list);
		} else {
			String[] array = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
			if (array != null) {
				urls.addAll(Arrays.asList(array));
			}
		}
		startIndex = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		if (startIndex < 0 || startIndex >= urls.size()) {
			startIndex = 0;
		}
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
		imagePager.setCurrentItem(startIndex, false);
		showIndicator(startIndex);
	}

	private void showIndicator(int position) {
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
			ZoomImageView imageView = new ZoomImageView(mContext);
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

	/**
	 * ImageView that fits its picture in the middle and lets the user zoom it: pinch, double tap
	 * (toggles between fitted and 2.5 times), and drag while zoomed. A single tap is a click. While
	 * zoomed in it keeps the pager from taking the drag, until the picture's edge is reached.
	 */
	private static class ZoomImageView extends ImageView {
		private static final float MAX_SCALE = 4f;
		private static final float DOUBLE_TAP_SCALE = 2.5f;

		private final Matrix baseMatrix = new Matrix();
		private final Matrix zoomMatrix = new Matrix();
		private final Matrix drawMatrix = new Matrix();
		private final RectF rect = new RectF();
		private final ScaleGestureDetector scaleDetector;
		private final GestureDetector gestureDetector;

		ZoomImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			scaleDetector = new ScaleGestureDetector(context,
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							float scale = getZoom();
							float factor = detector.getScaleFactor();
							if (scale * factor > MAX_SCALE) {
								factor = MAX_SCALE / scale;
							} else if (scale * factor < 1f) {
								factor = 1f / scale;
							}
							zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
							apply();
							return true;
						}
					});
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					return performClick();
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					if (getZoom() > 1.01f) {
						zoomMatrix.reset();
					} else {
						zoomMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
					}
					apply();
					return true;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					if (getZoom() <= 1.01f || scaleDetector.isInProgress()) {
						return false;
					}
					RectF before = getDisplayRect();
					float left = before == null ? 0 : before.left;
					zoomMatrix.postTranslate(-distanceX, -distanceY);
					apply();
					RectF after = getDisplayRect();
					// No horizontal room left in this direction: let the pager turn the page.
					if (after != null && Math.abs(after.left - left) < 0.5f && Math.abs(distanceX) > Math.abs(distanceY)) {
						allowParentIntercept(true);
					}
					return true;
				}
			});
		}

		@Override
		public void setImageDrawable(Drawable drawable) {
			super.setImageDrawable(drawable);
			// A new picture (placeholder, then the loaded one) starts fitted again.
			if (zoomMatrix != null) {
				zoomMatrix.reset();
				updateBaseMatrix();
			}
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			updateBaseMatrix();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				allowParentIntercept(getZoom() <= 1.01f);
			}
			if (event.getPointerCount() > 1) {
				allowParentIntercept(false);
			}
			scaleDetector.onTouchEvent(event);
			gestureDetector.onTouchEvent(event);
			return true;
		}

		@Override
		public boolean performClick() {
			return super.performClick();
		}

		private void allowParentIntercept(boolean allow) {
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(!allow);
			}
		}

		private float getZoom() {
			float[] values = new float[9];
			zoomMatrix.getValues(values);
			return values[Matrix.MSCALE_X];
		}

		/**
		 * Fit-centre placement of the drawable in the view.
		 */
		private void updateBaseMatrix() {
			Drawable drawable = getDrawable();
			int vw = getWidth();
			int vh = getHeight();
			baseMatrix.reset();
			if (drawable != null && vw > 0 && vh > 0 && drawable.getIntrinsicWidth() > 0
					&& drawable.getIntrinsicHeight() > 0) {
				RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				RectF dst = new RectF(0, 0, vw, vh);
				baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
			}
			apply();
		}

		private RectF getDisplayRect() {
			Drawable drawable = getDrawable();
			if (drawable == null) {
				return null;
			}
			rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(zoomMatrix);
			drawMatrix.mapRect(rect);
			return rect;
		}

		/**
		 * Keeps the picture on screen (centred when smaller than the view, edges clamped when
		 * larger) and draws it with the combined matrix.
		 */
		private void apply() {
			RectF r = getDisplayRect();
			if (r != null && getWidth() > 0 && getHeight() > 0) {
				float dx = 0;
				float dy = 0;
				if (r.width() <= getWidth()) {
					dx = (getWidth() - r.width()) / 2 - r.left;
				} else if (r.left > 0) {
					dx = -r.left;
				} else if (r.right < getWidth()) {
					dx = getWidth() - r.right;
				}
				if (r.height() <= getHeight()) {
					dy = (getHeight() - r.height()) / 2 - r.top;
				} else if (r.top > 0) {
					dy = -r.top;
				} else if (r.bottom < getHeight()) {
					dy = getHeight() - r.bottom;
				}
				zoomMatrix.postTranslate(dx, dy);
			}
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(zoomMatrix);
			setImageMatrix(drawMatrix);
		}
	}
}
