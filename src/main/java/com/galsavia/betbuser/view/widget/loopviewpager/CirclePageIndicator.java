/*
 * Draws one dot per real page of an AutoLoopViewPager and relays that pager's page events to an
 * optional listener, in real-page numbers. setViewPager registers the indicator as a page listener
 * and reads the starting page. onPageSelected then converts each inner position with
 * toRealPosition, stores it in mCurrentPage and redraws. The dot count is read from the pager on
 * every draw, so a changed page count only needs a redraw.
 */
package com.galsavia.betbuser.view.widget.loopviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of small circles, one per real page of the bound AutoLoopViewPager; the current page's
 * circle is filled white, the others are translucent.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels: 3 dp, e.g. 6 px at density 2.
     */
    private final float mRadius;

    private AutoLoopViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mPaintPageFill.setColor(Color.parseColor("#88FFFFFF"));
        mPaintFill.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no bound pager, nothing is drawn.
        final int count = mViewPager == null ? 0 : mViewPager.getRealCount();
        final float threeRadius = mRadius * 3;
        // Worked example with radius 6 and 4 dots: 4 * 12 + 3 * 6 = 66 px, the four diameters plus
        // a gap of one radius between neighbours.
        final float totalWidth = count * 2 * mRadius + (count - 1) * mRadius;
        final int paddingLeft = getPaddingLeft();
        final int availableWidth = getWidth() - paddingLeft - getPaddingRight();
        final int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final float cy = getPaddingTop() + availableHeight / 2f;
        // Centres the row: with 200 px available, the first centre is paddingLeft + 67 + 6 = 73,
        // and the others follow threeRadius (18 px) apart at 91, 109 and 127.
        float cx = paddingLeft + (availableWidth - totalWidth) / 2f + mRadius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(cx + i * threeRadius, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPageFill);
        }
    }

    /**
     * As wide as the layout gives; as tall as a circle and the padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Circle diameter plus vertical padding plus one pixel; the width takes the spec's size
        // whatever its mode.
        int height = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Binds the indicator to an AutoLoopViewPager that already has its adapter; binding again
     * (after a new adapter) replaces the old binding.
     */
    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager != null) {
            // Detaching from the old pager stops it from still changing mCurrentPage.
            mViewPager.removeOnPageChangeListener(this);
        }
        // The cast needs an AutoLoopViewPager; any other ViewPager throws ClassCastException.
        mViewPager = (AutoLoopViewPager) view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.toRealPosition(view.getCurrentItem());
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Real page item goes through toInnerPosition and the pager animates there; mCurrentPage
        // is also set at once, so the dot moves without waiting for onPageSelected.
        mViewPager.setCurrentItem(mViewPager.toInnerPosition(item));
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            // Only the position is converted and the offsets pass unchanged; while a repeat page
            // is in view, the position maps to the real page it repeats.
            mListener.onPageScrolled(mViewPager.toRealPosition(position), positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The silent jump off a repeat page also arrives here, but it maps to the same real page,
        // so the dot does not move.
        mCurrentPage = mViewPager.toRealPosition(position);
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(mCurrentPage);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
