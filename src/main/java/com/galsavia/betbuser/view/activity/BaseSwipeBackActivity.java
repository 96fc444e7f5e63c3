/*
 * Gives screens the ability to close when dragged right from the left edge. onPostCreate runs
 * after the subclass has set its content view; it makes the window translucent where the system
 * allows it and hands the activity to one lazily created SwipeBackLayout. setSwipeBackEnable and
 * scrollToFinishActivity act on that same layout. The static getSmallBitmap decodes a picture file
 * in two passes: first only its size, then the pixels, sub-sampled by calculateInSampleSize.
 */
package com.galsavia.betbuser.view.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import com.galsavia.betbuser.view.widget.swipebacklayout.SwipeBackActivityBase;
import com.galsavia.betbuser.view.widget.swipebacklayout.SwipeBackLayout;

import org.kymjs.kjframe.KJActivity;

/**
 * 可右滑返回的界面基类：从屏幕左边缘向右拖动关闭当前界面
 * 
 */

public abstract class BaseSwipeBackActivity extends KJActivity implements SwipeBackActivityBase {
	/**
	 * Longest side the pictures of getSmallBitmap are decoded to (about a screen).
	 */
	private static final int SMALL_BITMAP_WIDTH = 480;
	private static final int SMALL_BITMAP_HEIGHT = 800;

	/**
	 * Created on first use by getSwipeBackLayout, so setSwipeBackEnable may be called before
	 * onPostCreate and still acts on the layout that is attached later.
	 */
	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The content view exists only after onCreate (setRootView); it is moved into the
		// swipe-back layout here.
		convertToTranslucent(this);
		getSwipeBackLayout().attachToActivity(this);
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		if (mSwipeBackLayout == null) {
			mSwipeBackLayout = new SwipeBackLayout(this);
		}
		return mSwipeBackLayout;
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		getSwipeBackLayout().setEnableGesture(enable);
	}

	@Override
	public void scrollToFinishActivity() {
		getSwipeBackLayout().scrollToFinishActivity();
	}

	/**
	 * Decodes the picture file at path scaled down to about screen size (a power-of-two
	 * sub-sampling, so the memory a camera photo needs stays small). Null when the file is missing
	 * or not a picture.
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight and allocates no pixels; the second
		// pass, with the sample size set, decodes the picture.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, SMALL_BITMAP_WIDTH, SMALL_BITMAP_HEIGHT);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Largest power of two that keeps both sides at least as big as the requested ones, e.g. a
	 * 3000 x 4000 photo asked for 480 x 800 gives 4 (750 x 1000).
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// The sides are sorted into short and long, so a landscape photo is matched against 480 x
		// 800 just like a portrait one.
		int width = Math.min(options.outWidth, options.outHeight);
		int height = Math.max(options.outWidth, options.outHeight);
		int inSampleSize = 1;
		while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * Lets the screen below show through while this one is dragged away (Android 11 and later; on
	 * older systems only a theme with android:windowIsTranslucent does that). Without it the swipe
	 * still closes the screen, only the screen below is not visible during the drag.
	 */
	private static void convertToTranslucent(Activity activity) {
		if (Build.VERSION.SDK_INT >= 30) {
			activity.setTranslucent(true);
		}
	}
}
