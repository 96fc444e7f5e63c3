/*
 * The constructor builds a ListView of the names inside a focusable PopupWindow 120dp wide.
 * showMenu opens it under the anchor and dims dimLayout. Every close, whether by a tap on a name,
 * a touch outside or back, goes through the dismiss listener, which undims and reports
 * clickedIndex. Each opening is therefore followed by exactly one onPopupMenuClick call.
 */
package com.galsavia.betbuser.view.widget.filterview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A drop-down list of names (the cities) under an anchor TextView. While it is open the given
 * container is dimmed through its foreground. Tapping a name closes it and reports the name's
 * index; closing it any other way reports -1.
 */
public class MenuHelper {

    /** Foreground alpha of the dimmed container while the menu is open. */
    private static final int DIM_ALPHA = 120;

    private final TextView anchor;
    private final OnMenuClick onMenuClick;
    private final FrameLayout dimLayout;
    private final PopupWindow popupWindow;

    /** Index tapped before the popup closed, -1 if none. */
    private int clickedIndex = -1;

    public MenuHelper(Context context, TextView anchor, OnMenuClick onMenuClick, List<String> items,
                      FrameLayout dimLayout) {
        this.anchor = anchor;
        this.onMenuClick = onMenuClick;
        this.dimLayout = dimLayout;

        final float density = context.getResources().getDisplayMetrics().density;
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(Color.parseColor("#FF333333"));
                textView.setGravity(Gravity.CENTER);
                return textView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored rather than reported here, so the dismiss listener makes the
                // single report for every way of closing.
                clickedIndex = position;
                popupWindow.dismiss();
            }
        });

        // The last argument makes the popup focusable, so it takes touches and the back key while
        // open.
        popupWindow = new PopupWindow(listView, Math.round(120 * density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // With a background drawable set, a touch outside the popup dismisses it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setDim(0);
                // Read and reset before the callback. For example, tapping the third name reports
                // 2, while touching outside reports -1.
                int index = clickedIndex;
                clickedIndex = -1;
                MenuHelper.this.onMenuClick.onPopupMenuClick(index);
            }
        });
    }

    /**
     * Opens the list under the anchor and dims the container.
     */
    public void showMenu() {
        // A call while the menu is open is ignored, so a pending pick is not reset.
        if (popupWindow.isShowing()) {
            return;
        }
        clickedIndex = -1;
        popupWindow.showAsDropDown(anchor);
        setDim(DIM_ALPHA);
    }

    private void setDim(int alpha) {
        // dimLayout must have a foreground drawable, since getForeground() is used directly. Alpha
        // runs from 0 to 255: 0 hides the dimming and DIM_ALPHA shows it part-way.
        dimLayout.getForeground().setAlpha(alpha);
        dimLayout.invalidate();
    }
}
