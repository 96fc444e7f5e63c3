/*
 * Plain holder for one shop's detail record: identity, text fields, rating, coordinates, counters
 * and a list of ShopServiceModel entries. Every accessor reads or writes exactly one field, with
 * no checks or conversion, and fields keep Java defaults (0, 0.0, null) until set. The class
 * implements Serializable, so serializing an instance whose list is non-empty also needs each list
 * element to be serializable.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;
import java.util.List;

public class ShopDetailModel implements Serializable {
    int shopId;
    String name;
    String remark;
    /**
     * avgCost is a String here, while ShopModel holds avgCost as a float, so a value moved between
     * the two must be parsed or formatted on the way.
     */
    String avgCost;
    double starLevel;
    String shopType;
    String shopPhone;
    String shopPic;
    String bussCycleName;
    String address;
    /**
     * isQueue and isCollected are ints rather than booleans, and no setter limits the values they
     * can hold.
     */
    int isQueue;
    String bussTime;
    double shopLat;
    double shopLog;
    int costNum;
    int isCollected;
    /**
     * The list field is named reqList but is reached only through getShopServices and
     * setShopServices. The setter stores the caller's list reference, so later changes to that
     * list show through the getter.
     */
    List<ShopServiceModel> reqList;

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

    public String getAvgCost() {
        return avgCost;
    }

    public void setAvgCost(String avgCost) {
        this.avgCost = avgCost;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBussTime() {
        return bussTime;
    }

    public void setBussTime(String bussTime) {
        this.bussTime = bussTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIsQueue() {
        return isQueue;
    }

    public void setIsQueue(int isQueue) {
        this.isQueue = isQueue;
    }

    public double getShopLat() {
        return shopLat;
    }

    public void setShopLat(double shopLat) {
        this.shopLat = shopLat;
    }

    public double getShopLog() {
        return shopLog;
    }

    public void setShopLog(double shopLog) {
        this.shopLog = shopLog;
    }

    public int getCostNum() {
        return costNum;
    }

    public void setCostNum(int costNum) {
        this.costNum = costNum;
    }

    public List<ShopServiceModel> getShopServices() {
        return reqList;
    }

    public void setShopServices(List<ShopServiceModel> shopServices) {
        this.reqList = shopServices;
    }

    public int getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }
}
