/*
 * Implements pull-to-refresh by scrolling this whole LinearLayout, so that a loading layout hidden
 * outside its padding comes into view. Touches arrive in onInterceptTouchEvent and onTouchEvent.
 * checkStartDrag decides that a pull has begun, and pullEvent turns finger travel into a scroll
 * and a PULL_TO_REFRESH or RELEASE_TO_REFRESH state. On release, setState either starts
 * REFRESHING, which calls the listener, or goes to RESET. mFromEnd, set when a pull starts, picks
 * which loading layout every later state change drives. Subclasses supply the wrapped view and the
 * at-start and at-end checks, and may override onRefreshing and onReset.
 */
package com.galsavia.betbuser.view.widget.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galsavia.betbuser.view.widget.pulltorefresh.internal.LoadingLayout;

/**
 * A vertical layout holding a header loading layout, the refreshable view and (in Mode.BOTH) a
 * footer loading layout. The header and footer are hidden by negative padding; pulling the content
 * down at its start (or, in Mode.BOTH, up at its end) scrolls them into sight, and releasing after
 * more than the loading layout's height starts a refresh, which calls the refresh listener. The
 * owner calls onRefreshComplete() when its data has arrived.
 *
 * @param <T> the refreshable view, e.g. a ListView or a ScrollView
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** A pull moves the content by half the finger's travel. */
	static final float FRICTION = 2.0f;

	/**
	 * Length of every animated scroll, such as the one from a pull's release point to its rest
	 * position.
	 */
	static final int SMOOTH_SCROLL_DURATION_MS = 200;

	/**
	 * The directions a refresh may be pulled from.
	 */
	public enum Mode {
		/** Pull down at the start of the content (the default). */
		PULL_FROM_START,
		/** Pull down at the start or up at the end of the content. */
		BOTH
	}

	enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	/**
	 * Called when a refresh starts, whichever end it was pulled from.
	 */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Called with the end a refresh was pulled from: down at the start or up at the end.
	 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Called when the last item of the list comes into sight (load the next page).
	 */
	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/**
	 * Minimum finger travel, in pixels, before a move counts as a pull.
	 */
	private final int mTouchSlop;
	private float mLastMotionX, mLastMotionY;
	/**
	 * Y of the down event; pull distance is always measured from here, not from the previous move.
	 */
	private float mInitialMotionY;
	private boolean mIsBeingDragged = false;

	private State mState = State.RESET;
	private Mode mMode = Mode.PULL_FROM_START;
	/** True while the current pull or refresh comes from the end (the footer). */
	private boolean mFromEnd;

	private final T mRefreshableView;
	private final FrameLayout mRefreshableViewWrapper;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	/**
	 * Held so that a new scroll or detaching from the window can cancel it.
	 */
	private ValueAnimator mScrollAnimator;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Called from this constructor, so a subclass's field initializers have not run yet when
		// it executes.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// super.addView is used because this class's addView sends children into the refreshable
		// view.
		super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		// Index 0 puts the header above the wrapper.
		super.addView(mHeaderLayout, 0, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// getHeight() is still 0 here, so this sets zero sizes; onSizeChanged sets the real ones.
		refreshLoadingViewsSize();
	}

	/**
	 * Builds the wrapped view. Called once from the constructor.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * @return true when the wrapped view shows its very start, so a downward pull may begin
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * @return true when the wrapped view shows its very end, so an upward pull may begin (asked
	 *         in Mode.BOTH only)
	 */
	protected boolean isReadyForPullEnd() {
		return false;
	}

	/**
	 * Children declared inside this view in XML belong to the refreshable view.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	/**
	 * Mode.BOTH adds the footer loading layout.
	 */
	public final void setMode(Mode mode) {
		mMode = mode;
		// The footer is added only once; switching the mode back later does not remove it, but an
		// upward pull then no longer starts.
		if (mode == Mode.BOTH && mFooterLayout.getParent() == null) {
			super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			refreshLoadingViewsSize();
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		// Setting one listener clears the other, so callRefreshListener never calls both.
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * Shows the header's refreshing state and calls the refresh listener (onRefresh or
	 * onPullDownToRefresh). Called again while a refresh is running, it calls the listener again,
	 * so a changed query always gets loaded.
	 */
	public final void setRefreshing() {
		// Refreshes started from code always use the header.
		mFromEnd = false;
		if (isRefreshing()) {
			callRefreshListener();
		} else {
			setState(State.REFRESHING);
		}
	}

	/**
	 * Ends the refresh: the loading layouts reset and scroll back out of sight.
	 */
	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	// ------------------------------------------------------------------ states

	final void setState(State state) {
		// The state is stored before the callbacks run, so isRefreshing() is already true inside
		// the refresh listener.
		mState = state;
		switch (state) {
			case RESET:
				onReset();
				break;
			case PULL_TO_REFRESH:
				// The labels go to whichever loading layout mFromEnd picks.
				currentLoadingLayout().pullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				currentLoadingLayout().releaseToRefresh();
				break;
			case REFRESHING:
				onRefreshing();
				callRefreshListener();
				break;
		}
	}

	private LoadingLayout currentLoadingLayout() {
		return mFromEnd ? mFooterLayout : mHeaderLayout;
	}

	/**
	 * Shows the loading layout the refresh came from in its refreshing state.
	 */
	protected void onRefreshing() {
		if (mFromEnd) {
			mFooterLayout.refreshing();
			// A positive scroll uncovers the footer, a negative one the header.
			smoothScrollTo(mFooterLayout.getContentSize());
		} else {
			mHeaderLayout.refreshing();
			smoothScrollTo(-getHeaderSize());
		}
	}

	/**
	 * Resets both loading layouts and scrolls them out of sight.
	 */
	protected void onReset() {
		mIsBeingDragged = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
		// A scroll of 0 hides both layouts behind the padding.
		smoothScrollTo(0);
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mFromEnd) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	// ------------------------------------------------------------------ layout

	private int getMaximumPullScroll() {
		// Half this view's height; it is 0 before layout, which turns off clamping in
		// setHeaderScroll.
		return Math.round(getHeight() / FRICTION);
	}

	protected final int getHeaderSize() {
		return mHeaderLayout.getContentSize();
	}

	/**
	 * Makes the loading layouts as tall as the longest pull and hides them behind negative
	 * padding.
	 */
	private void refreshLoadingViewsSize() {
		// Example: at a height of 1000 px the pull limit is 500, so each loading layout is 600 px
		// tall and the top padding is -600, which hides the header entirely; since the clamped
		// scroll never passes 500, the layout always covers the uncovered gap.
		int maximumPullScroll = (int) (getMaximumPullScroll() * 1.2f);
		int pBottom = 0;
		mHeaderLayout.setHeight(maximumPullScroll);
		if (mMode == Mode.BOTH) {
			mFooterLayout.setHeight(maximumPullScroll);
			pBottom = -maximumPullScroll;
		}
		setPadding(getPaddingLeft(), -maximumPullScroll, getPaddingRight(), pBottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refreshLoadingViewsSize();
		// The wrapped view fills exactly this view's height; the loading layouts lie outside it.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshableViewWrapper.getLayoutParams();
		// Changed only when different, to avoid a layout request on every size change.
		if (lp.height != h) {
			lp.height = h;
			mRefreshableViewWrapper.requestLayout();
		}
		// Posted so the new padding and heights are laid out in a fresh pass after the current one
		// ends.
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	/**
	 * Scrolls this layout so a loading layout shows; negative values uncover the header.
	 */
	protected final void setHeaderScroll(int value) {
		int maximumPullScroll = getMaximumPullScroll();
		if (maximumPullScroll > 0) {
			// Example: with a limit of 500, a request of -700 becomes -500.
			value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
		}
		scrollTo(0, value);
	}

	protected final void smoothScrollTo(int scrollValue) {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
			mScrollAnimator = null;
		}
		int oldScrollValue = getScrollY();
		// If the view is already there, no animator is made and mScrollAnimator stays null.
		if (oldScrollValue == scrollValue) {
			return;
		}
		mScrollAnimator = ValueAnimator.ofInt(oldScrollValue, scrollValue);
		mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
		mScrollAnimator.setInterpolator(new DecelerateInterpolator());
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Animated values pass through setHeaderScroll, so they are clamped just like
				// finger pulls.
				setHeaderScroll((Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling stops further updates from scrolling a detached view.
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
			mScrollAnimator = null;
		}
		super.onDetachedFromWindow();
	}

	// ------------------------------------------------------------------ touch

	private boolean isReadyForPull() {
		return isReadyForPullStart() || (mMode == Mode.BOTH && isReadyForPullEnd());
	}

	/**
	 * Starts a pull when the finger has moved far enough, mostly vertically, towards an end the
	 * mode allows and the wrapped view is at that end.
	 */
	private void checkStartDrag(MotionEvent event) {
		// No new pull starts while a refresh runs or when neither end is reachable.
		if (isRefreshing() || !isReadyForPull()) {
			return;
		}
		final float y = event.getY(), x = event.getX();
		final float diff = y - mLastMotionY;
		final float oppositeDiff = x - mLastMotionX;
		final float absDiff = Math.abs(diff);
		// The move must pass the touch slop and be more vertical than horizontal, so sideways
		// swipes stay with the child.
		if (absDiff > mTouchSlop && absDiff > Math.abs(oppositeDiff)) {
			// A downward move at the start wins even in Mode.BOTH. The last-motion values jump to
			// this point, but mInitialMotionY stays at the down point, so the slop distance
			// already counts towards the pull.
			if (diff >= 1f && isReadyForPullStart()) {
				mLastMotionY = y;
				mLastMotionX = x;
				mIsBeingDragged = true;
				mFromEnd = false;
			} else if (mMode == Mode.BOTH && diff <= -1f && isReadyForPullEnd()) {
				mLastMotionY = y;
				mLastMotionX = x;
				mIsBeingDragged = true;
				mFromEnd = true;
			}
			if (mIsBeingDragged) {
				pullEvent();
			}
		}
	}

	private void recordDown(MotionEvent event) {
		mLastMotionY = mInitialMotionY = event.getY();
		mLastMotionX = event.getX();
		mIsBeingDragged = false;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		// Up or cancel ends interception; onTouchEvent finishes any pull in progress.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once a pull has started, every later event is taken from the child, which then receives
		// a cancel.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				recordDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				checkStartDrag(event);
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				recordDown(event);
				// Claiming the down only when a pull could start makes the following moves come
				// here when no child takes the touch.
				return isReadyForPull() && !isRefreshing();
			case MotionEvent.ACTION_MOVE:
				if (mIsBeingDragged) {
					mLastMotionY = event.getY();
					mLastMotionX = event.getX();
					pullEvent();
					return true;
				}
				checkStartDrag(event);
				return mIsBeingDragged;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					// Up records its final position, so the state reflects where the finger let
					// go; cancel keeps the last move's state but never refreshes.
					if (event.getActionMasked() == MotionEvent.ACTION_UP) {
						mLastMotionY = event.getY();
						pullEvent();
					}
					mIsBeingDragged = false;
					// Only a release past the loading layout's height starts a refresh; anything
					// shorter resets and scrolls back.
					if (mState == State.RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
						setState(State.REFRESHING);
						return true;
					}
					setState(State.RESET);
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * Moves the content with the finger and switches between "pull" and "release" labels at the
	 * loading layout's height.
	 */
	private void pullEvent() {
		final int newScrollValue;
		final int itemDimension;
		if (mFromEnd) {
			// Example of a header pull with the down at y 100 and the finger now at 300: min(-200,
			// 0) / 2 = -100, so 100 px of header are uncovered; moving back past the start point
			// clamps to 0 and never uncovers the footer.
			newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			itemDimension = mFooterLayout.getContentSize();
		} else {
			newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			itemDimension = getHeaderSize();
		}
		setHeaderScroll(newScrollValue);
		// If getHeaderSize() returns 80, the -100 above gives RELEASE_TO_REFRESH. The state is set
		// only when it changes, so the labels are not redone on every move, and a zero scroll or a
		// running refresh leaves it alone.
		if (newScrollValue != 0 && !isRefreshing()) {
			State newState = Math.abs(newScrollValue) > itemDimension ? State.RELEASE_TO_REFRESH
					: State.PULL_TO_REFRESH;
			if (newState != mState) {
				setState(newState);
			}
		}
	}
}
