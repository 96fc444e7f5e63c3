/*
 * Summary record for a shop, lighter than ShopDetailModel: id, name, rating, type, phone, picture,
 * distance, average cost, cost count and kinds. Each field sits behind a plain getter and setter
 * that neither validates nor converts, and unset fields keep Java defaults.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

public class ShopModel implements Serializable {
    int shopId;
    String name;
    double starLevel;
    String shopType;
    String shopPhone;
    String shopPic;
    String bussCycleName;
    /**
     * distance is kept as a String, so any formatting or units arrive with the value and nothing
     * here computes it.
     */
    String distance;
    /**
     * avgCost is a float here but a String in ShopDetailModel; a value such as 12.5 must be
     * converted when copied from one model to the other.
     */
    float avgCost;
    int costNum;
    /**
     * shopKinds is a single String, not a list, so any splitting into separate kinds happens
     * outside this class.
     */
    String shopKinds;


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

    public double getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(double starLevel) {
        this.starLevel = starLevel;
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

    public String getShopPic() {
        return shopPic;
    }

    public void setShopPic(String shopPic) {
        this.shopPic = shopPic;
    }

    public String getBussCycleName() {
        return bussCycleName;
    }

    public void setBussCycleName(String bussCycleName) {
        this.bussCycleName = bussCycleName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public float getAvgCost() {
        return avgCost;
    }

    public void setAvgCost(float avgCost) {
        this.avgCost = avgCost;
    }

    public int getCostNum() {
        return costNum;
    }

    public void setCostNum(int costNum) {
        this.costNum = costNum;
    }

    public String getShopKinds() {
        return shopKinds;
    }

    public void setShopKinds(String shopKinds) {
        this.shopKinds = shopKinds;
    }
}
