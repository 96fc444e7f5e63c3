package com.galsavia.betbuser.view.widget.snapscrollview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The top page of the snap layout (the shop's summary). Its view holds a McoyScrollView; the page
 * is at its bottom when that scroll view is, so a further upward drag moves to the bottom page.
 */
public class McoyProductTopPage implements McoySnapPageLayout.McoySnapPage {

    /**
     * Called with the page's scroll offsets whenever its scroll view scrolls.
     */
    public interface OnMyScrollListener {
        void onMyScroll(int x, int y);
    }

    private final View rootView;
    private final McoyScrollView mcoyScrollView;

    public McoyProductTopPage(Context context, View rootView) {
        this.rootView = rootView;
        this.mcoyScrollView = findScrollView(rootView);
    }

    /**
     * The root itself if it is a McoyScrollView, else the first one inside it.
     */
    private static McoyScrollView findScrollView(View view) {
        if (view instanceof McoyScrollView) {
            return (McoyScrollView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                McoyScrollView found = findScrollView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public McoyScrollView getMcoyScrollView() {
        return mcoyScrollView;
    }

    public void setOnMyScrollListener(final OnMyScrollListener listener) {
        if (mcoyScrollView == null) {
            return;
        }
        if (listener == null) {
            mcoyScrollView.setPageScrollListener(null);
            return;
        }
        mcoyScrollView.setPageScrollListener(new McoyScrollView.OnJDScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                listener.onMyScroll(l, t);
            }
        });
    }

    @Override
    public boolean isAtTop() {
        return true;
    }

    @Override
    public boolean isAtBottom() {
        return mcoyScrollView == null || mcoyScrollView.isAtBottom();
    }
}
