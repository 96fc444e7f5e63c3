/*
 * Holds one collected shop for display: id, name, picture, type, phone and kind code, plus average
 * cost, star level and a count. It is a plain Serializable bean with one getter and setter per
 * field and no checks, so numbers default to 0 and Strings to null until set.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Shop the user has collected. shopKinds "01" marks a car wash.
 */
public class CollectionModel implements Serializable {

    /**
     * A numeric id, unlike the type and kind codes, which are kept as Strings.
     */
    int shopId;
    String name;
    String shopPic;
    String shopType;
    String shopPhone;
    String shopKinds;
    /**
     * The float fields can hold fractional values such as a 4.5 star level; nothing here bounds
     * their range.
     */
    float avgCost;
    float starLevel;
    int costNum;

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShopPic() {
        return shopPic;
    }

    public void setShopPic(String shopPic) {
        this.shopPic = shopPic;
    }

    public String getShopType() {
        return shopType;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    public String getShopPhone() {
        return shopPhone;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public String getShopKinds() {
        return shopKinds;
    }

    public void setShopKinds(String shopKinds) {
        this.shopKinds = shopKinds;
    }

    public float getAvgCost() {
        return avgCost;
    }

    public void setAvgCost(float avgCost) {
        this.avgCost = avgCost;
    }

    public float getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(float starLevel) {
        this.starLevel = starLevel;
    }

    public int getCostNum() {
        return costNum;
    }

    public void setCostNum(int costNum) {
        this.costNum = costNum;
    }
}
