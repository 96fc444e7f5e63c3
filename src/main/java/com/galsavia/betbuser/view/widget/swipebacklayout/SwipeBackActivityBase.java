package com.galsavia.betbuser.view.widget.swipebacklayout;

/**
 * Swipe-back activities expose their layout, a switch to turn swiping on or off, and a way to
 * finish by scrolling out.
 */
public interface SwipeBackActivityBase {
	/**
	 *
	 * @return the SwipeBackLayout associated with this activity.
	 */
	public abstract SwipeBackLayout getSwipeBackLayout();

	public abstract void setSwipeBackEnable(boolean enable);

	/**
	 * Scroll out contentView and finish the activity
	 */
	public abstract void scrollToFinishActivity();

}
