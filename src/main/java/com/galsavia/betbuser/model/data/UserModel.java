/*
 * Serializable bean for a member profile: identity, display data, contact, balance and commission
 * figures, and location. Money is held as float, which keeps about seven significant digits; for
 * example 123456.78f is stored as 123456.78125. Sex and VIP level are text codes and are compared
 * as strings.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Member profile. ConfigPreferences keeps the logged-in member's copy.
 */
public class UserModel implements Serializable {

    /**
     * Member id; 0 until set.
     */
    int userId;
    String nickname;
    String headurl;
    String viplevel;
    /**
     * QR code value as a string, stored as given.
     */
    String qrcode;
    String mobile;
    /**
     * "0" for male and "1" for female.
     */
    String sex;
    String signature;
    /**
     * Balance.
     */
    float account;
    /**
     * Commission total, with onelevelCm, twolevelCm and thridlevelCm as per-level figures; nothing
     * here keeps the total equal to their sum.
     */
    float commission;
    float onelevelCm;
    float twolevelCm;
    float thridlevelCm;
    /**
     * Location names stored as text, null until set.
     */
    String province;
    String city;
    /**
     * Account name, kept apart from nickname and mobile.
     */
    String loginName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getViplevel() {
        return viplevel;
    }

    public void setViplevel(String viplevel) {
        this.viplevel = viplevel;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public float getAccount() {
        return account;
    }

    public void setAccount(float account) {
        this.account = account;
    }

    public float getCommission() {
        return commission;
    }

    public void setCommission(float commission) {
        this.commission = commission;
    }

    public float getOnelevelCm() {
        return onelevelCm;
    }

    public void setOnelevelCm(float onelevelCm) {
        this.onelevelCm = onelevelCm;
    }

    public float getTwolevelCm() {
        return twolevelCm;
    }

    public void setTwolevelCm(float twolevelCm) {
        this.twolevelCm = twolevelCm;
    }

    public float getThridlevelCm() {
        return thridlevelCm;
    }

    public void setThridlevelCm(float thridlevelCm) {
        this.thridlevelCm = thridlevelCm;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
