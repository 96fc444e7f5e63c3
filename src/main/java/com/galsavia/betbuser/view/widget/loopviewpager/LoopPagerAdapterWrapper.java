/*
 * Maps the positions of a looping adapter onto a wrapped PagerAdapter. getCount adds the two
 * repeat positions, and every page call converts its position with toRealPosition before
 * delegating, so the wrapped adapter only sees indices 0 to n - 1; toInnerPosition goes the other
 * way for real pages.
 */
package com.galsavia.betbuser.view.widget.loopviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a PagerAdapter so its pages loop. With n > 1 real pages it has n + 2 positions: position 0
 * repeats the last real page and position n + 1 repeats the first, so a swipe past either end
 * shows the neighbour before AutoLoopViewPager jumps silently to the real page. With 0 or 1 real
 * pages nothing is added.
 */
class LoopPagerAdapterWrapper extends PagerAdapter {

    private final PagerAdapter mAdapter;

    LoopPagerAdapterWrapper(PagerAdapter adapter) {
        this.mAdapter = adapter;
    }

    int getRealCount() {
        return mAdapter.getCount();
    }

    /**
     * Looping needs at least two pages; with 0 or 1, both mappings are the identity.
     */
    boolean isLooping() {
        return getRealCount() > 1;
    }

    /**
     * The real page shown at the given position of this adapter.
     */
    int toRealPosition(int position) {
        if (!isLooping()) {
            return position;
        }
        int realCount = getRealCount();
        // Java's % keeps the sign, so position 0 gives -1 and is wrapped: with 3 real pages, 0
        // maps to 2, positions 1..3 map to 0..2, and 4 maps to 0.
        int realPosition = (position - 1) % realCount;
        if (realPosition < 0) {
            realPosition += realCount;
        }
        return realPosition;
    }

    /**
     * The position of this adapter that shows the given real page (not a repeat).
     */
    int toInnerPosition(int realPosition) {
        return isLooping() ? realPosition + 1 : realPosition;
    }

    @Override
    public int getCount() {
        int realCount = getRealCount();
        return realCount > 1 ? realCount + 2 : realCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A repeat position and its real position ask the wrapped adapter for the same real page
        // index.
        return mAdapter.instantiateItem(container, toRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mAdapter.destroyItem(container, toRealPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return mAdapter.isViewFromObject(view, object);
    }
}
