/*
 * Turns a ViewPager into an endlessly looping, self-advancing carousel by wrapping every adapter
 * in LoopPagerAdapterWrapper and steering all positions through it. Two paths move the pager off
 * the repeat pages at either end. The page listener jumps silently to the matching real page once
 * scrolling settles, and the auto-scroll runnable makes the same jump before each animated step.
 * The runnable re-posts itself on the view's handler every interval while auto-scroll is on, and
 * the touch, attach and detach callbacks restart or remove it. setAdapter must come before
 * startAutoScroll or any position helper, since all of them read the wrapper.
 */
package com.galsavia.betbuser.view.widget.loopviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages loop (a swipe past the last page shows the first one and the other way
 * round) and which, once startAutoScroll() is called, moves on one page every few seconds. The
 * timer pauses while the pager is touched and stops while it is off the window.
 * <p>
 * getAdapter() and getCurrentItem() are those of the looping wrapper; the real page is
 * toRealPosition(getCurrentItem()) out of getRealCount().
 */
public class AutoLoopViewPager extends ViewPager {

    /** Time each page stays before moving on, in ms. */
    private static final int DEFAULT_INTERVAL = 3000;

    private LoopPagerAdapterWrapper mAdapter;

    /** Set by startAutoScroll. */
    private boolean mAutoScroll = false;
    /**
     * True between a finger going down and its up or cancel; meanwhile the runnable skips its move
     * but still re-posts itself.
     */
    private boolean mTouching = false;
    /**
     * Last state from onPageScrollStateChanged, kept so onPageSelected can tell a programmatic
     * selection from one made during a swipe.
     */
    private int mScrollState = SCROLL_STATE_IDLE;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAdapter.isLooping() && !mTouching) {
                int current = getCurrentItem();
                // Example with 3 real pages (inner positions 0..4): current 4 repeats real page 0,
                // so it is first set silently to inner 1 and then animated to 2; without this, the
                // step from 4 would go past the last position.
                if (current == 0 || current >= mAdapter.getCount() - 1) {
                    // A repeat page is shown: move silently to the real one first.
                    current = mAdapter.toInnerPosition(mAdapter.toRealPosition(current));
                    setCurrentItem(current, false);
                }
                setCurrentItem(current + 1, true);
            }
            // Re-posting here keeps one pending run per interval; startAutoScroll removes the
            // pending one first, so restarts never stack.
            if (mAutoScroll) {
                postDelayed(this, DEFAULT_INTERVAL);
            }
        }
    };

    private final OnPageChangeListener mLoopListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Selected without any scrolling (set in code or before layout): fix a repeat page now.
            if (mScrollState == SCROLL_STATE_IDLE) {
                jumpOffRepeatPage();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            // Once a swipe settles on a repeat page, e.g. inner 0 with 3 real pages, the pager
            // jumps to inner 3, which shows the same real page 2, so the next swipe can go either
            // way.
            if (state == SCROLL_STATE_IDLE) {
                jumpOffRepeatPage();
            }
        }
    };

    public AutoLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(mLoopListener);
    }

    /**
     * Shows the adapter's pages in a loop, starting at its first page.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        mAdapter = new LoopPagerAdapterWrapper(adapter);
        super.setAdapter(mAdapter);
        // When looping this is inner position 1, so a swipe back from the first real page reveals
        // the repeat of the last one.
        setCurrentItem(mAdapter.toInnerPosition(0), false);
    }

    /**
     * Starts (or restarts) moving on one page every few seconds.
     */
    public void startAutoScroll() {
        mAutoScroll = true;
        removeCallbacks(mScrollRunnable);
        postDelayed(mScrollRunnable, DEFAULT_INTERVAL);
    }

    /**
     * Number of pages of the adapter given to setAdapter.
     */
    int getRealCount() {
        return mAdapter.getRealCount();
    }

    /**
     * The real page shown at a position of the looping adapter.
     */
    int toRealPosition(int position) {
        return mAdapter.toRealPosition(position);
    }

    /**
     * The position of the looping adapter that shows a real page.
     */
    int toInnerPosition(int realPosition) {
        return mAdapter.toInnerPosition(realPosition);
    }

    private void jumpOffRepeatPage() {
        if (!mAdapter.isLooping()) {
            return;
        }
        int current = getCurrentItem();
        // Only the two repeat positions move; toRealPosition then toInnerPosition maps each one to
        // its real copy, and the jump is not animated, so the switch is unseen.
        if (current == 0 || current == mAdapter.getCount() - 1) {
            setCurrentItem(mAdapter.toInnerPosition(mAdapter.toRealPosition(current)), false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                if (mAutoScroll) {
                    // The next page comes a full interval after the finger leaves.
                    startAutoScroll();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the runnable stops posts to a detached view; mAutoScroll stays set, so
        // onAttachedToWindow resumes the timer.
        removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }
}
