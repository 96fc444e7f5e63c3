/*
 * Creates every adapter item at once and lays the items out in a row. setAdapter stores the
 * adapter, drops the current children and requests a layout; onLayout then builds the children if
 * there are none and places them.
 */
package com.galsavia.betbuser.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays all the items of its adapter out in one row, left to right. The shop detail
 * pages use it for their service strip and make it as wide as its items
 * (ViewUtil.setListViewWidthBasedOnChildren), so it never needs to scroll. Each item handles its
 * own taps.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children are made only when none exist, so changes in the adapter's data show only after
        // setAdapter is called again; no view is recycled.
        if (mAdapter != null && getChildCount() == 0) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                addViewInLayout(child, -1, child.getLayoutParams(), true);
            }
        }
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child takes its own width and at most the list's height, and x moves on by that
            // width, so items sit edge to edge from the left padding.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }
}
