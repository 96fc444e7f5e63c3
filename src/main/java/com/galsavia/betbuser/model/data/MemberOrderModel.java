/*
 * Serializable bean holding one member order: shop identity, status and business type codes,
 * booking, queue and seat details, amounts, and the list of goods lines as OrderDetailsModel.
 * Codes, times and sumAmt are kept as text exactly as received, while payAmout and discountAmt are
 * doubles and default to 0.0 when absent. The orderDetails list is stored by reference, so a
 * caller that edits the returned list changes the model.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * Order of the member, as listed in the orders screens.
 * orderStatus "01" to "06"; bussType "00" to "05". shopId is a String because the
 * screens read it with getStringExtra and Integer.parseInt.
 */
public class MemberOrderModel implements Serializable {

    /**
     * Numeric order key; orderNo is the separate text number.
     */
    int orderId;
    String orderNo;
    String shopId;
    String shopName;
    String shopPic;
    /**
     * Two-digit code kept as text, so compare it as a string; "1" would not match "01".
     */
    String orderStatus;
    /**
     * Also a two-digit text code; the leading zero matters when comparing.
     */
    String bussType;
    /**
     * Times are stored as received text; nothing here parses or checks their format.
     */
    String bookTime;
    String createTime;
    /**
     * The total is text while payAmout and discountAmt are doubles, so arithmetic across them
     * needs sumAmt parsed first.
     */
    String sumAmt;
    double payAmout;
    double discountAmt;
    /**
     * Queue and seat fields stay null when not sent; nothing here fills defaults.
     */
    String queueNo;
    String seatNo;
    String seatName;
    String seatTypeName;
    String orderPhone;
    String bookName;
    String serverRemark;
    String sex;
    /**
     * Party size; 0 when no value is sent.
     */
    int bookPersonNum;
    /**
     * Null when absent rather than empty, so callers check before iterating.
     */
    List<OrderDetailsModel> orderDetails;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopPic() {
        return shopPic;
    }

    public void setShopPic(String shopPic) {
        this.shopPic = shopPic;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getBussType() {
        return bussType;
    }

    public void setBussType(String bussType) {
        this.bussType = bussType;
    }

    public String getBookTime() {
        return bookTime;
    }

    public void setBookTime(String bookTime) {
        this.bookTime = bookTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSumAmt() {
        return sumAmt;
    }

    public void setSumAmt(String sumAmt) {
        this.sumAmt = sumAmt;
    }

    public double getPayAmout() {
        return payAmout;
    }

    public void setPayAmout(double payAmout) {
        this.payAmout = payAmout;
    }

    public double getDiscountAmt() {
        return discountAmt;
    }

    public void setDiscountAmt(double discountAmt) {
        this.discountAmt = discountAmt;
    }

    public String getQueueNo() {
        return queueNo;
    }

    public void setQueueNo(String queueNo) {
        this.queueNo = queueNo;
    }

    public String getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public String getSeatName() {
        return seatName;
    }

    public void setSeatName(String seatName) {
        this.seatName = seatName;
    }

    public String getSeatTypeName() {
        return seatTypeName;
    }

    public void setSeatTypeName(String seatTypeName) {
        this.seatTypeName = seatTypeName;
    }

    public String getOrderPhone() {
        return orderPhone;
    }

    public void setOrderPhone(String orderPhone) {
        this.orderPhone = orderPhone;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getServerRemark() {
        return serverRemark;
    }

    public void setServerRemark(String serverRemark) {
        this.serverRemark = serverRemark;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getBookPersonNum() {
        return bookPersonNum;
    }

    public void setBookPersonNum(int bookPersonNum) {
        this.bookPersonNum = bookPersonNum;
    }

    public List<OrderDetailsModel> getOrderDetails() {
        return orderDetails;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setOrderDetails(List<OrderDetailsModel> orderDetails) {
        this.orderDetails = orderDetails;
    }
}
