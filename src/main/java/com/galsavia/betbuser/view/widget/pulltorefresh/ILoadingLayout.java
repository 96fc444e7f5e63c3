package com.galsavia.betbuser.view.widget.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Setters for the pull-to-refresh loading layout: a typeface, the loading drawable, and labels for
 * pulling, refreshing, release and last update time.
 */
public interface ILoadingLayout  {

	/**
	 * Set the Typeface to be used for the "Last Updated Text". This can be
	 * useful to set a custom font.
	 * 
	 * @param tf - Typeface to be used
	 */
	public void setTextTypeface(Typeface tf);
	
	/**
	 * Set the drawable used in the loading layout. This can be useful to set a
	 * custom loading drawable.
	 * 
	 * @param drawable - Drawable to display
	 */
	public void setLoadingDrawable(Drawable drawable);

	/**
	 * 拉刷新时的表
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 刷新时
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 刷新结束
	 */
	public void setReleaseLabel(CharSequence releaseLabel);
	
	/**
	 * 上次更新时间
	 */
	public void setLastUpdatedLabel(CharSequence label);

}
