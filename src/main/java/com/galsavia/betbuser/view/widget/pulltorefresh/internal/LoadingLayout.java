package com.galsavia.betbuser.view.widget.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsavia.betbuser.view.widget.pulltorefresh.ILoadingLayout;

/**
 * The header (pull from start) or footer (pull from end) shown while pulling: an arrow that turns
 * over once the pull is far enough, a spinner while refreshing, and a label for each state. The
 * visible part sits at the edge that faces the content, so a pull uncovers it first.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private static final int ROTATE_DURATION_MS = 150;

	private final LinearLayout mInnerLayout;
	private final ImageView mHeaderImage;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;
	private final TextView mSubHeaderText;

	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;

	/**
	 * @param pullFromStart true for the header above the content, false for the footer below it
	 */
	public LoadingLayout(Context context, boolean pullFromStart) {
		super(context);
		if (pullFromStart) {
			mPullLabel = "下拉刷新";
			mReleaseLabel = "松开立即刷新";
			mRefreshingLabel = "正在刷新...";
		} else {
			mPullLabel = "上拉加载更多";
			mReleaseLabel = "松开加载更多";
			mRefreshingLabel = "正在加载...";
		}

		int padding = dp(12);
		mInnerLayout = new LinearLayout(context);
		mInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
		mInnerLayout.setGravity(Gravity.CENTER);
		mInnerLayout.setPadding(padding, padding, padding, padding);

		FrameLayout iconFrame = new FrameLayout(context);
		mHeaderImage = new ImageView(context);
		mHeaderImage.setImageResource(pullFromStart ? android.R.drawable.arrow_down_float
				: android.R.drawable.arrow_up_float);
		iconFrame.addView(mHeaderImage, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		iconFrame.addView(mHeaderProgress, new LayoutParams(dp(20), dp(20), Gravity.CENTER));
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(28), dp(28));
		iconParams.rightMargin = dp(10);
		mInnerLayout.addView(iconFrame, iconParams);

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mHeaderText = new TextView(context);
		mHeaderText.setTextColor(Color.parseColor("#666666"));
		mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHeaderText.setText(mPullLabel);
		textLayout.addView(mHeaderText);
		mSubHeaderText = new TextView(context);
		mSubHeaderText.setTextColor(Color.parseColor("#999999"));
		mSubHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mSubHeaderText.setVisibility(View.GONE);
		textLayout.addView(mSubHeaderText);
		mInnerLayout.addView(textLayout);

		addView(mInnerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				pullFromStart ? Gravity.BOTTOM : Gravity.TOP));
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	/**
	 * Height of the visible part; a pull further than this releases to refresh.
	 */
	public final int getContentSize() {
		return mInnerLayout.getHeight();
	}

	/**
	 * Sets the full height of this layout (the longest possible pull).
	 */
	public final void setHeight(int height) {
		android.view.ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null && lp.height != height) {
			lp.height = height;
			requestLayout();
		}
	}

	public final void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
		mHeaderImage.animate().rotation(0).setDuration(ROTATE_DURATION_MS).start();
	}

	public final void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
		mHeaderImage.animate().rotation(180).setDuration(ROTATE_DURATION_MS).start();
	}

	public final void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		mHeaderImage.animate().cancel();
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	public final void reset() {
		mHeaderText.setText(mPullLabel);
		mHeaderImage.animate().cancel();
		mHeaderImage.setRotation(0);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mHeaderText.setTypeface(tf);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mHeaderImage.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		if (mHeaderProgress.getVisibility() != View.VISIBLE) {
			mHeaderText.setText(pullLabel);
		}
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		if (mHeaderProgress.getVisibility() == View.VISIBLE) {
			mHeaderText.setText(refreshingLabel);
		}
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		if (label == null || label.length() == 0) {
			mSubHeaderText.setVisibility(View.GONE);
		} else {
			mSubHeaderText.setText(label);
			mSubHeaderText.setVisibility(View.VISIBLE);
		}
	}
}
