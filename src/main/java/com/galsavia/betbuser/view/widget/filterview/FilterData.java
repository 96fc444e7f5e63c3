/*
 * Plain holder handed to FilterView.setFilterData. FilterView reads filters for tab 0, category
 * for tab 1, sorts for tab 2 and service for tab 3, and shows a null list as an empty one. Each
 * list can be set on its own. The entries keep their selected flags, so serializing this holder
 * carries the current choices with it.
 */
package com.galsavia.betbuser.view.widget.filterview;

import java.io.Serializable;
import java.util.List;

/**
 * The choices of the four FilterView tabs: types (filters), two-level areas (category), sort
 * orders and services.
 */
public class FilterData implements Serializable {

    private List<FilterEntity> filters;
    private List<FilterTwoEntity> category;
    private List<FilterEntity> sorts;
    private List<FilterEntity> service;

    public List<FilterEntity> getFilters() {
        return filters;
    }

    public void setFilters(List<FilterEntity> filters) {
        this.filters = filters;
    }

    public List<FilterTwoEntity> getCategory() {
        return category;
    }

    public void setCategory(List<FilterTwoEntity> category) {
        this.category = category;
    }

    public List<FilterEntity> getSorts() {
        return sorts;
    }

    public void setSorts(List<FilterEntity> sorts) {
        this.sorts = sorts;
    }

    public List<FilterEntity> getService() {
        return service;
    }

    public void setService(List<FilterEntity> service) {
        this.service = service;
    }
}
