/*
 * Shows a clear icon as the field's right compound drawable. onFocusChanged and onTextChanged both
 * end in setClearIconVisible, which shows or hides the icon. onTouchEvent empties the text when a
 * tap ends over the icon's area.
 */
package com.galsavia.betbuser.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a "clear" icon at its right end, shown while it has focus and holds text. A
 * tap on the icon empties the field.
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;

    /**
     * Mirrors the last focus change, so onTextChanged shows the icon only while the field has
     * focus.
     */
    private boolean focused;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is sized from the text: 32 px text gives a 48 px square. setCompoundDrawables
        // uses these bounds as they are.
        int size = (int) (getTextSize() * 1.5f);
        mClearDrawable.setBounds(0, 0, size, size);
    }

    /**
     * A tap on the icon clears the text; elsewhere the field behaves as usual.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon's area runs from the start of the total right padding (drawable, drawable
            // padding and plain padding) to the inner edge of the plain padding. Width 600,
            // padding 10, a 48 px icon and no drawable padding give 542 to 590.
            int iconLeft = getWidth() - getTotalPaddingRight();
            int iconRight = getWidth() - getPaddingRight();
            if (event.getX() > iconLeft && event.getX() < iconRight) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        this.focused = focused;
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from the EditText constructor, before init has run.
        if (mClearDrawable != null && focused) {
            setClearIconVisible(text.length() > 0);
        }
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = visible ? mClearDrawable : null;
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }
}
