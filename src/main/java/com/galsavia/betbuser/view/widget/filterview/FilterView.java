/*
 * Builds its drop-down panel in code, after the inflated tabs: a dimming mask, two side-by-side
 * lists and a confirm button, which fillPanel shows or hides per tab. State is shared through
 * filterPosition and isShowing, which showFilterLayout sets and resetAllStatus clears. It is also
 * shared through the selected flags of the FilterData entries: the item click handlers change them
 * and ItemAdapter reads them to colour rows. Every pick handler calls resetAllStatus before its
 * listener, so when a choice is reported the panel is already closed and the hide listener has
 * run.
 */
package com.galsavia.betbuser.view.widget.filterview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavia.betbuser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter bar with four tabs (tv_filter: type, tv_category: area, tv_sort: sort order,
 * tv_service: services; positions 0 to 3) and a drop-down panel under it. A tab tap only tells the
 * OnFilterClickListener; the owner opens the panel with showFilterLayout(position). Picking a type,
 * an area's business circle or a sort order closes the panel and reports the choice; services
 * are ticked one by one and reported with the confirm button. Closing the panel calls the hide
 * listener.
 */
public class FilterView extends LinearLayout implements View.OnClickListener {

    /**
     * Receives the tapped tab's index, 0 to 3.
     */
    public interface OnFilterClickListener {
        void onFilterClick(int position);
    }

    /**
     * Called after the panel has closed, with the picked type entry already the only selected one
     * in its list.
     */
    public interface OnItemFilterClickListener {
        void onItemFilterClick(FilterEntity entity);
    }

    /**
     * Receives the area group. The picked circle is read through its getSelectedFilterEntity.
     */
    public interface OnItemCategoryClickListener {
        void onItemCategoryClick(FilterTwoEntity entity);
    }

    /**
     * Called after the panel has closed, with the picked sort entry already the only selected one
     * in its list.
     */
    public interface OnItemSortClickListener {
        void onItemSortClick(FilterEntity entity);
    }

    /**
     * Receives the ticked services in list order. The list may be empty.
     */
    public interface OnServiceClickListener {
        void onServiceClick(List<FilterEntity> entityList);
    }

    /**
     * Tab indexes into tabs, reported by onFilterClick and taken by showFilterLayout. In
     * fillPanel, any value other than 0 to 2 opens the service list.
     */
    private static final int POSITION_FILTER = 0;
    private static final int POSITION_CATEGORY = 1;
    private static final int POSITION_SORT = 2;
    private static final int POSITION_SERVICE = 3;

    private static final int COLOR_NORMAL = Color.parseColor("#FF666666");
    private static final int COLOR_SELECTED = Color.parseColor("#FF7B3FA0");
    private static final int COLOR_LEFT_BG = Color.parseColor("#FFF5F5F5");

    /**
     * Indexed by the POSITION_ constants. The constructor fills all four, and onClick finds the
     * tapped tab's index by identity.
     */
    private final TextView[] tabs = new TextView[4];
    /**
     * GONE while closed. Besides the constructor, only showFilterLayout and resetAllStatus change
     * its visibility.
     */
    private FrameLayout panelLayout;
    private ListView leftListView;
    private ListView rightListView;
    private TextView confirmTv;

    private FilterData filterData;
    /**
     * Index of the open tab, or -1 while closed. Together with isShowing, it lets showFilterLayout
     * close the panel on a second request for the same tab, and lets setFilterData refill the open
     * tab.
     */
    private int filterPosition = -1;
    private boolean isShowing = false;

    private OnFilterClickListener onFilterClickListener;
    private OnItemFilterClickListener onItemFilterClickListener;
    private OnItemCategoryClickListener onItemCategoryClickListener;
    private OnItemSortClickListener onItemSortClickListener;
    private OnServiceClickListener onServiceClickListener;
    private View.OnClickListener hideListener;

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The inflated layout must contain tv_filter, tv_category, tv_sort and tv_service, because
        // the casts and the click setup below use all four.
        LayoutInflater.from(context).inflate(R.layout.view_filter, this, true);
        tabs[POSITION_FILTER] = (TextView) findViewById(R.id.tv_filter);
        tabs[POSITION_CATEGORY] = (TextView) findViewById(R.id.tv_category);
        tabs[POSITION_SORT] = (TextView) findViewById(R.id.tv_sort);
        tabs[POSITION_SERVICE] = (TextView) findViewById(R.id.tv_service);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }

        // The panel: a dimmed mask over the rest of the screen with the lists on top of it.
        panelLayout = new FrameLayout(context);
        panelLayout.setVisibility(GONE);
        View maskView = new View(context);
        maskView.setBackgroundColor(Color.parseColor("#80000000"));
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap outside the lists closes the panel without reporting a choice, though the
                // hide listener still runs.
                resetAllStatus();
            }
        });
        panelLayout.addView(maskView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        // Clickable so that taps on the white area or between rows are consumed here instead of
        // falling through to the mask below and closing the panel.
        contentLayout.setClickable(true);
        LinearLayout listsLayout = new LinearLayout(context);
        listsLayout.setOrientation(HORIZONTAL);
        leftListView = new ListView(context);
        rightListView = new ListView(context);
        // Weight 1 with zero width gives each list half the row. While the right list is GONE, the
        // left one takes the full width.
        listsLayout.addView(leftListView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        listsLayout.addView(rightListView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        contentLayout.addView(listsLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        confirmTv = new TextView(context);
        confirmTv.setText("确定");
        confirmTv.setGravity(Gravity.CENTER);
        confirmTv.setTextColor(Color.WHITE);
        confirmTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        confirmTv.setBackgroundColor(COLOR_SELECTED);
        confirmTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the ticked services in list order. An empty list is reported when
                // nothing is ticked or no data is set.
                List<FilterEntity> selected = new ArrayList<>();
                if (filterData != null && filterData.getService() != null) {
                    for (FilterEntity entity : filterData.getService()) {
                        if (entity.isSelected()) {
                            selected.add(entity);
                        }
                    }
                }
                // The panel closes before the report. The ticks are not cleared, so they show
                // again when the service tab is reopened.
                resetAllStatus();
                if (onServiceClickListener != null) {
                    onServiceClickListener.onServiceClick(selected);
                }
            }
        });
        contentLayout.addView(confirmTv, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        panelLayout.addView(contentLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // MATCH_PARENT height lets the mask fill all the space this view is given below the tabs.
        addView(panelLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private int dp(int value) {
        // Converts dp to whole pixels, rounding. For example, 44 at density 2.75 gives 121.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // A tap with no listener set does nothing.
            if (v == tabs[i] && onFilterClickListener != null) {
                onFilterClickListener.onFilterClick(i);
            }
        }
    }

    /**
     * Keeps the choices of the tabs; called again as each part of the data arrives. An open panel
     * shows the new data at once.
     */
    public void setFilterData(Activity activity, FilterData filterData) {
        this.filterData = filterData;
        // fillPanel builds new adapters over the new lists, and replaces the item click handlers
        // that still held the old lists.
        if (isShowing) {
            fillPanel(filterPosition);
        }
    }

    /**
     * Opens the panel of a tab (0 type, 1 area, 2 sort, 3 service). Asked for the tab that is
     * already open, it closes the panel.
     */
    public void showFilterLayout(int position) {
        // For example, showFilterLayout(2) while tab 2 is open closes the panel.
        // showFilterLayout(1) at that point switches straight to the area panel instead, so the
        // hide listener does not run on a switch.
        if (isShowing && position == filterPosition) {
            resetAllStatus();
            return;
        }
        filterPosition = position;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        // The lists are filled before the panel becomes visible, so it never shows the previous
        // tab's content.
        fillPanel(position);
        panelLayout.setVisibility(VISIBLE);
        isShowing = true;
    }

    /**
     * @return true while a panel is open
     */
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Closes the panel, puts the tabs back to normal and calls the hide listener.
     */
    public void resetAllStatus() {
        // Can also be called while already closed. It then only recolours the tabs and calls the
        // hide listener again.
        panelLayout.setVisibility(GONE);
        for (TextView tab : tabs) {
            tab.setTextColor(COLOR_NORMAL);
        }
        isShowing = false;
        // Reset to -1 so that a later showFilterLayout opens a tab rather than closing it,
        // whatever the position.
        filterPosition = -1;
        // Runs on every close: from the mask, a pick, the confirm button, a repeated tab request
        // or an outside call. The view passed is this FilterView.
        if (hideListener != null) {
            hideListener.onClick(this);
        }
    }

    private void fillPanel(int position) {
        // Resets to the single-list look. fillCategory and fillService then turn back on what they
        // need: the right list and left background colour, or the confirm button.
        leftListView.setBackgroundColor(Color.WHITE);
        rightListView.setVisibility(GONE);
        confirmTv.setVisibility(GONE);
        switch (position) {
            case POSITION_FILTER:
                fillSingleList(filterData == null ? null : filterData.getFilters(), POSITION_FILTER);
                break;
            case POSITION_CATEGORY:
                fillCategory();
                break;
            case POSITION_SORT:
                fillSingleList(filterData == null ? null : filterData.getSorts(), POSITION_SORT);
                break;
            // POSITION_SERVICE and any unknown position both show the services.
            default:
                fillService();
                break;
        }
    }

    /**
     * One list; a tap picks one entry, closes the panel and reports the entry.
     */
    private void fillSingleList(final List<FilterEntity> list, final int position) {
        // A null list gives an empty adapter, so no row can be tapped and list.get below is never
        // reached with null.
        leftListView.setAdapter(new ItemAdapter(list));
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                FilterEntity entity = list.get(which);
                // Single choice: exactly the tapped entry ends up selected. This clears the
                // previous pick in this list only.
                for (FilterEntity e : list) {
                    e.setSelected(e == entity);
                }
                resetAllStatus();
                // The captured position decides which listener gets the entry, not filterPosition,
                // which resetAllStatus has already set to -1.
                if (position == POSITION_FILTER && onItemFilterClickListener != null) {
                    onItemFilterClickListener.onItemFilterClick(entity);
                } else if (position == POSITION_SORT && onItemSortClickListener != null) {
                    onItemSortClickListener.onItemSortClick(entity);
                }
            }
        });
    }

    /**
     * Areas on the left, the chosen area's business circles on the right; a tap on the right
     * picks that circle, closes the panel and reports the area.
     */
    private void fillCategory() {
        final List<FilterTwoEntity> groups = filterData == null ? null : filterData.getCategory();
        leftListView.setBackgroundColor(COLOR_LEFT_BG);
        leftListView.setAdapter(new ItemAdapter(groups));
        rightListView.setVisibility(VISIBLE);
        // With no groups, both lists are empty, so there is nothing to tap and no handler is
        // installed.
        if (groups == null || groups.isEmpty()) {
            rightListView.setAdapter(new ItemAdapter(null));
            return;
        }
        // Reopening shows the group last shown, because isSelected stays on the entities. With
        // none marked, the first group is shown; if several were marked, the last one wins.
        FilterTwoEntity current = null;
        for (FilterTwoEntity group : groups) {
            if (group.isSelected()) {
                current = group;
            }
        }
        showGroup(groups, current == null ? groups.get(0) : current);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // A tap on the left only switches the right list. Nothing is reported and the
                // panel stays open.
                showGroup(groups, groups.get(which));
            }
        });
    }

    private void showGroup(final List<FilterTwoEntity> groups, final FilterTwoEntity group) {
        // Marks only this group, so ItemAdapter paints its row white and coloured. The left list
        // is then refreshed to show the mark.
        for (FilterTwoEntity g : groups) {
            g.setSelected(g == group);
        }
        ((BaseAdapter) leftListView.getAdapter()).notifyDataSetChanged();
        // A group with a null list shows an empty right list.
        final List<FilterEntity> children = group.getList();
        rightListView.setAdapter(new ItemAdapter(children));
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                FilterEntity entity = children.get(which);
                // Clears the pick across all groups, so only one circle stays selected in the
                // whole area list, and only the tapped group keeps it as its selectedFilterEntity.
                for (FilterTwoEntity g : groups) {
                    if (g.getList() != null) {
                        for (FilterEntity e : g.getList()) {
                            e.setSelected(e == entity);
                        }
                    }
                    g.setSelectedFilterEntity(g == group ? entity : null);
                }
                resetAllStatus();
                if (onItemCategoryClickListener != null) {
                    // The group is reported, not the circle. The circle has already been stored in
                    // the group.
                    onItemCategoryClickListener.onItemCategoryClick(group);
                }
            }
        });
    }

    /**
     * Services are ticked on and off; the confirm button reports the ticked ones.
     */
    private void fillService() {
        final List<FilterEntity> list = filterData == null ? null : filterData.getService();
        final ItemAdapter adapter = new ItemAdapter(list);
        leftListView.setAdapter(adapter);
        confirmTv.setVisibility(VISIBLE);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // Toggles without closing the panel. The ticks live on the shared entries, so they
                // stay until the owner passes other entries.
                FilterEntity entity = list.get(which);
                entity.setSelected(!entity.isSelected());
                // Refreshes the adapter so that the toggled row recolours at once.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setOnFilterClickListener(OnFilterClickListener onFilterClickListener) {
        this.onFilterClickListener = onFilterClickListener;
    }

    public void setOnItemFilterClickListener(OnItemFilterClickListener onItemFilterClickListener) {
        this.onItemFilterClickListener = onItemFilterClickListener;
    }

    public void setOnItemCategoryClickListener(OnItemCategoryClickListener onItemCategoryClickListener) {
        this.onItemCategoryClickListener = onItemCategoryClickListener;
    }

    public void setOnItemSortClickListener(OnItemSortClickListener onItemSortClickListener) {
        this.onItemSortClickListener = onItemSortClickListener;
    }

    public void setServiceClickListener(OnServiceClickListener onServiceClickListener) {
        this.onServiceClickListener = onServiceClickListener;
    }

    /**
     * Called whenever the panel closes.
     */
    public void setHideListener(View.OnClickListener hideListener) {
        this.hideListener = hideListener;
    }

    /**
     * Rows of FilterEntity (key) or FilterTwoEntity (type) items; selected ones are coloured.
     */
    private class ItemAdapter extends BaseAdapter {

        /**
         * Holds FilterEntity or FilterTwoEntity items, or null for an empty list. getView casts
         * anything that is not a FilterTwoEntity to FilterEntity, so no other type may be passed.
         */
        private final List<?> items;

        ItemAdapter(List<?> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Recycled rows keep the text size, gravity and padding set at creation, so only the
            // text, the colours and, for groups, the background are set below.
            if (convertView instanceof TextView) {
                textView = (TextView) convertView;
            } else {
                textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(dp(16), dp(12), dp(16), dp(12));
            }
            Object item = items.get(position);
            boolean selected;
            if (item instanceof FilterTwoEntity) {
                FilterTwoEntity group = (FilterTwoEntity) item;
                textView.setText(group.getType());
                selected = group.isSelected();
                // Only group rows get a background, marking the shown area against the left list's
                // background colour.
                textView.setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
            } else {
                FilterEntity entity = (FilterEntity) item;
                textView.setText(entity.getKey());
                selected = entity.isSelected();
            }
            textView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            return textView;
        }
    }
}
