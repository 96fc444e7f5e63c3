/*
 * Serializable bean pairing a numeric category id with its display name for a shop menu; the id
 * defaults to 0 and the name to null when absent.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Menu category of a shop.
 */
public class ShopCategoryModel implements Serializable {

    int categoryId;
    String categoryName;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
