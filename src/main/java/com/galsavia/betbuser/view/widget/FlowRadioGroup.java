/*
 * Wraps RadioGroup's checked-change listener so that the callback receives this FlowRadioGroup
 * instead of a plain RadioGroup.
 */
package com.galsavia.betbuser.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The menu screens' row of category buttons (the layout puts it in a HorizontalScrollView). It is
 * a RadioGroup, so only one RadioButton child is checked at a time, and each change of the checked
 * button, by a tap or by check(id), is reported to the OnCheckedChangeListener.
 */
public class FlowRadioGroup extends RadioGroup {

    /**
     * Called with the id of the newly checked button.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(FlowRadioGroup group, int checkedId);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An overload, not an override: the wrapper takes RadioGroup's single listener slot, so a
     * later call to either setter replaces it. The listener must be non-null, because the wrapper
     * calls it unconditionally.
     */
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                listener.onCheckedChanged(FlowRadioGroup.this, checkedId);
            }
        });
    }
}
