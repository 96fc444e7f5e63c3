/*
 * Adds only a constructor that hands the layout attributes to GridViewForScrollView, so the grid
 * can be declared in XML layouts.
 */
package com.galsavia.betbuser.view.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A GridView that never scrolls itself: it is as tall as all its rows, so the enclosing
 * ScrollView scrolls it along with the rest of the page.
 */
public class NoScrollGridView extends GridViewForScrollView {

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
