/*
 * Serializable bean for one goods line of an order, kept in MemberOrderModel.orderDetails; it
 * holds id, name, unit price, quantity and a voucher flag.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * One goods line of an order.
 */
public class OrderDetailsModel implements Serializable {

    int goodsId;
    String goodsName;
    /**
     * Boxed, so callers can call floatValue(); null when absent.
     */
    Double prices;
    /**
     * Quantity; 0 when not sent.
     */
    int goodsNum;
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

    /**
     * Unboxing a null result, as floatValue() does, throws NullPointerException, so check it
     * first.
     */
    public Double getPrices() {
        return prices;
    }

    public void setPrices(Double prices) {
        this.prices = prices;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public int getIsUseVouter() {
        return isUseVouter;
    }

    public void setIsUseVouter(int isUseVouter) {
        this.isUseVouter = isUseVouter;
    }
}
