/*
 * Holds one voucher owned by a user: id and number, description, count, coupon type, start and
 * deadline dates, a qrCode string and a week-user flag, each behind plain accessors with no logic.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

public class UserTicketModel implements Serializable {
    int voucherId;
    String voucherNo;
    String voucherDesc;
    int voucherNum;
    String couponType;
    /**
     * Both dates are Strings, so nothing here parses them or checks that startUseDate comes before
     * deadlineDate.
     */
    String startUseDate;
    String deadlineDate;
    String qrCode;
    /**
     * The boolean field isWeekUser follows the JavaBean boolean pattern, with getter isWeekUser()
     * and setter setWeekUser. Bean-based tools therefore see a property named weekUser, while a
     * field-based serializer sees the name isWeekUser.
     */
    boolean isWeekUser;

    public int getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(int voucherId) {
        this.voucherId = voucherId;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }

    public String getVoucherDesc() {
        return voucherDesc;
    }

    public void setVoucherDesc(String voucherDesc) {
        this.voucherDesc = voucherDesc;
    }

    public int getVoucherNum() {
        return voucherNum;
    }

    public void setVoucherNum(int voucherNum) {
        this.voucherNum = voucherNum;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public String getStartUseDate() {
        return startUseDate;
    }

    public void setStartUseDate(String startUseDate) {
        this.startUseDate = startUseDate;
    }

    public String getDeadlineDate() {
        return deadlineDate;
    }

    public void setDeadlineDate(String deadlineDate) {
        this.deadlineDate = deadlineDate;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public boolean isWeekUser() {
        return isWeekUser;
    }

    public void setWeekUser(boolean weekUser) {
        isWeekUser = weekUser;
    }
}
