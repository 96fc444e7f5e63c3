/*
 * FilterView marks exactly one group as selected: the area whose circles are shown on the right
 * list.
 */
package com.galsavia.betbuser.view.widget.filterview;

import java.io.Serializable;
import java.util.List;

/**
 * A group of the two-level filter (an area and its business circles): the group's name, its
 * choices, and the choice last picked in it.
 */
public class FilterTwoEntity implements Serializable {

    private String type;
    private List<FilterEntity> list;
    private boolean isSelected;
    /**
     * Null until a circle of this group is picked. FilterView resets it to null when a circle of
     * another group is picked, so at most one group holds a picked circle.
     */
    private FilterEntity selectedFilterEntity;

    public FilterTwoEntity(String type, List<FilterEntity> list) {
        this.type = type;
        this.list = list;
    }

    public String getType() {
        return type;
    }

    public List<FilterEntity> getList() {
        return list;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public FilterEntity getSelectedFilterEntity() {
        return selectedFilterEntity;
    }

    public void setSelectedFilterEntity(FilterEntity selectedFilterEntity) {
        this.selectedFilterEntity = selectedFilterEntity;
    }
}
