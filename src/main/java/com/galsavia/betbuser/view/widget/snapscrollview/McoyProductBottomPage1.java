package com.galsavia.betbuser.view.widget.snapscrollview;

import android.content.Context;
import android.view.View;

import com.galsavia.betbuser.view.activity.WashActivity;

/**
 * The bottom page of the wash screen (service and comment tabs). It is at its top when the
 * shown tab's content is, as WashActivity.getIsTop() tells; a downward drag then goes back to the
 * top page.
 */
public class McoyProductBottomPage1 implements McoySnapPageLayout.McoySnapPage {

    private final View rootView;

    public McoyProductBottomPage1(Context context, View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public boolean isAtTop() {
        try {
            return WashActivity.getIsTop();
        } catch (NullPointerException e) {
            // The wash screen's pager is not set up; no dragging then.
            return false;
        }
    }

    @Override
    public boolean isAtBottom() {
        return false;
    }
}
