/*
 * Holds one purchasable voucher offer for a shop: goods id and name, current price, voucher counts
 * and a purchase flag, with plain accessors and no logic.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

public class WashTicketModel implements Serializable {
    /**
     * leftVouterNum and vouterNum are separate ints, and nothing here keeps the left count at or
     * below the total.
     */
    int leftVouterNum;
    /**
     * isBuy is an int flag with no checked range.
     */
    int isBuy;
    int goodsId;
    String goodsName;
    /**
     * currentprice is a double and the class does no rounding, so a value such as 0.1 + 0.2 is not
     * stored exactly.
     */
    double currentprice;
    int vouterNum;
    int shopId;

    public int getLeftVouterNum() {
        return leftVouterNum;
    }

    public void setLeftVouterNum(int leftVouterNum) {
        this.leftVouterNum = leftVouterNum;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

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

    public double getCurrentprice() {
        return currentprice;
    }

    public void setCurrentprice(double currentprice) {
        this.currentprice = currentprice;
    }

    public int getVouterNum() {
        return vouterNum;
    }

    public void setVouterNum(int vouterNum) {
        this.vouterNum = vouterNum;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }
}
