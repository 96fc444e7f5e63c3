package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Serializable value object for one voucher: ids, number, description, count, name, picture and
 * amount. It also holds text fields for denomination, business type, kinds and use condition, plus
 * start and deadline dates. The two booleans are not transient, so the isSelect selection state is
 * written along with the other fields. Every accessor only reads or writes its field, with no
 * checks.
 */
public  class CouponModel implements Serializable {

    /**
     * The int ids default to 0 when unset, which matches no real id only if the source never uses
     * 0.
     */
    int voucherId;
    int shopId;
    String voucherNo;
    String voucherDesc;
    int voucherNum;
    String vouterName;
    String vouterPic;
    double amount;

    String denominationType;
    String useBusstype;
    String vouterKinds;
    String openshopKinds;
    /**
     * A second shop id kept apart from shopId; nothing here relates the two.
     */
    int openShopId;
    /**
     * A numeric threshold stored beside the text condition useContidion; nothing here keeps them
     * consistent.
     */
    double useConfitionValue;
    String useContidion;
    /**
     * Dates are kept as strings with no parsing, so comparing them as text is correct only if
     * their format sorts in date order.
     */
    String startUseDate;
    String deadlineDate;


    /**
     * Both booleans default to false.
     */
    boolean isWeekUser;
    boolean isSelect;


    public int getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(int voucherId) {
        this.voucherId = voucherId;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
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

    public String getVouterName() {
        return vouterName;
    }

    public void setVouterName(String vouterName) {
        this.vouterName = vouterName;
    }

    public String getVouterPic() {
        return vouterPic;
    }

    public void setVouterPic(String vouterPic) {
        this.vouterPic = vouterPic;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getDenominationType() {
        return denominationType;
    }

    public void setDenominationType(String denominationType) {
        this.denominationType = denominationType;
    }

    public String getUseBusstype() {
        return useBusstype;
    }

    public void setUseBusstype(String useBusstype) {
        this.useBusstype = useBusstype;
    }

    public String getVouterKinds() {
        return vouterKinds;
    }

    public void setVouterKinds(String vouterKinds) {
        this.vouterKinds = vouterKinds;
    }

    public String getOpenshopKinds() {
        return openshopKinds;
    }

    public void setOpenshopKinds(String openshopKinds) {
        this.openshopKinds = openshopKinds;
    }

    public int getOpenShopId() {
        return openShopId;
    }

    public void setOpenShopId(int openShopId) {
        this.openShopId = openShopId;
    }

    public double getUseConfitionValue() {
        return useConfitionValue;
    }

    public void setUseConfitionValue(double useConfitionValue) {
        this.useConfitionValue = useConfitionValue;
    }

    public String getUseContidion() {
        return useContidion;
    }

    public void setUseContidion(String useContidion) {
        this.useContidion = useContidion;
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

    public boolean isWeekUser() {
        return isWeekUser;
    }

    /**
     * The bean property is weekUser while the field is isWeekUser; field-based mappers such as
     * Gson use isWeekUser, and accessor-based tools use weekUser.
     */
    public void setWeekUser(boolean weekUser) {
        isWeekUser = weekUser;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Same naming split as above: the accessor property is select and the field is isSelect.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }
}
