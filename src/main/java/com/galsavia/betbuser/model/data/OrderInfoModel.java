/*
 * Serializable bean for a newly created order, holding its numeric id, its order number and a
 * result code. Missing values default to 0 or null, so a reply without a code reads as code 0.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Order created by the server, passed as the "orderInfoModel" extra. code 1 reports a
 * wash coupon error.
 */
public class OrderInfoModel implements Serializable {

    int orderId;
    String orderNo;
    int code;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
