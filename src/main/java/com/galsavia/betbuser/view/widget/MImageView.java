/*
 * Adds nothing to ImageView; its two-argument constructor lets layout files inflate it under its
 * own type.
 */
package com.galsavia.betbuser.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image of the dotted "add" tag at the end of a tag flow layout; its look comes from the
 * layout that declares it.
 */
public class MImageView extends ImageView {

    public MImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
