/*
 * Serializable menu item: goods id, name, picture, current and original price, description, sale
 * and recommendation counts, plus two int flags. The wash adapters read and write point as the
 * selection flag and rebuild rows from it, which makes this object shared, mutable state between
 * rows and the event subscribers.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * No equals or hashCode override, so List.indexOf in the adapters matches by identity, and a
 * deserialized copy with the same goodsId is a different element.
 */
public class MenuModel implements Serializable {

    int goodsId;
    String goodsName;
    String goodsPic;
    /**
     * The price both wash adapters format with StringUtil.doubleFormat; originPrice is not shown
     * by them.
     */
    double currentPrice;
    double originPrice;
    String goodsDesc;
    int saleNum;
    int recomandNum;
    /**
     * The adapters disagree on values other than 0 and 1: point 2 shows the minus icon in the
     * checked list but leaves both boxes unchecked in the menu list.
     */
    int point;
    int isUseVouter;

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPic() {
        return goodsPic;
    }

    public void setGoodsPic(String goodsPic) {
        this.goodsPic = goodsPic;
    }

    public double getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(double currentPrice) {
        this.currentPrice = currentPrice;
    }

    public double getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(double originPrice) {
        this.originPrice = originPrice;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public int getSaleNum() {
        return saleNum;
    }

    public void setSaleNum(int saleNum) {
        this.saleNum = saleNum;
    }

    public int getRecomandNum() {
        return recomandNum;
    }

    public void setRecomandNum(int recomandNum) {
        this.recomandNum = recomandNum;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getIsUseVouter() {
        return isUseVouter;
    }

    public void setIsUseVouter(int isUseVouter) {
        this.isUseVouter = isUseVouter;
    }
}
