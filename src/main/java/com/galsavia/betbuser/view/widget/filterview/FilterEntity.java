/*
 * Value object whose key and value are fixed at construction. Only the selected flag changes:
 * FilterView sets it on a single pick or toggles it on a service tap. The same instances therefore
 * carry their state from one panel opening to the next.
 */
package com.galsavia.betbuser.view.widget.filterview;

import java.io.Serializable;

/**
 * One choice of a filter list: the text shown (key) and the value sent to the server, e.g.
 * ("全部", "00"). The selected flag marks the current choice in the list.
 */
public class FilterEntity implements Serializable {

    private String key;
    private String value;
    private boolean isSelected;

    public FilterEntity(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
