/*
 * Keeps the signed-in user's profile, session token, chosen city and two app flags in one private
 * SharedPreferences file named "config". The file is reached through a single instance that is
 * created on first use. Everything is stored as a string except the first-run and push flags,
 * which are booleans, so setUserInfo writes numeric profile fields as text and getUserInfo parses
 * them back. clearUserInfo resets the profile keys but leaves the mobile, password, location,
 * first-run and push keys. Writes go through apply(), so later reads see them at once while they
 * reach disk in the background.
 */
package com.galsavia.betbuser.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsavia.betbuser.model.data.CityModel;
import com.galsavia.betbuser.model.data.UserModel;

public class ConfigPreferences {
    private Context mContext;
    public static final String NAME = "config";
    /**
     * Static and set by the constructor, which runs only once through getInstance, so every getter
     * and setter reads the same preferences object.
     */
    private static SharedPreferences sp;
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USERID = "userId";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_PSD = "psd";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_SEX = "sex";
    private static final String KEY_HEADURL = "headurl";
    private static final String KEY_SINGNATURE = "signature";
    private static final String KEY_VIP = "viplevel";
    private static final String KEY_QRCODE = "qrcode";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_COMMISSION = "commission";
    private static final String KEY_ONELC = "onelevelCm";
    private static final String KEY_TWOLC = "twolevelCm";
    private static final String KEY_THIRDLC = "thridlevelCm";
    private static final String KEY_PROVINCE = "province";
    private static final String KEY_CITY = "city";
    private static final String KEY_LOGINNAME = "loginName";
    private static final String KEY_FIRSTTIME = "isFirstTime";
    private static final String KEY_LOCATIONCITY = "locationCity";
    private static final String KEY_CITYCODE = "cityCode";
    private static final String KEY_PUSH = "push";
    /**
     * The one instance handed out by getInstance; it is created on the first call and never
     * replaced.
     */
    private static ConfigPreferences ap;

    /**
     * Preferences are opened from the application context, while the given context is kept in
     * mContext as passed.
     */
    private ConfigPreferences(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        mContext = context;
    }

    /**
     * Synchronized so two first calls cannot both construct; later calls return the existing
     * instance and ignore their context argument.
     */
    public static synchronized ConfigPreferences getInstance(Context context) {
        if (ap != null) {
            return ap;
        }
        ap = new ConfigPreferences(context);
        return ap;
    }

    public String getToken() {
        return sp.getString(KEY_TOKEN, "");
    }

    public void setToken(String token) {
        sp.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getUserId() {
        return sp.getString(KEY_USERID, "");
    }

    public void setUserId(String userId) {
        sp.edit().putString(KEY_USERID, userId).apply();
    }

    public String getMobile() {
        return sp.getString(KEY_MOBILE, "");
    }

    public void setMobile(String mobile) {
        sp.edit().putString(KEY_MOBILE, mobile).apply();
    }

    public String getPassword() {

        return sp.getString(KEY_PSD, "");
    }
    public String getNickName() {

        return sp.getString(KEY_NICKNAME, "");
    }
    public String getLoginName() {

        return sp.getString(KEY_LOGINNAME, "");
    }
    /**
     * The "VIP1" default applies only when the key is absent; after clearUserInfo the stored empty
     * string is returned instead.
     */
    public String getVip() {

        return sp.getString(KEY_VIP, "VIP1");
    }
    public String getAccount() {

        return sp.getString(KEY_ACCOUNT, "0.0");
    }
    public String getHeadurl() {

        return sp.getString(KEY_HEADURL, "");
    }

    public void setHeadurl(String headUrl) {

        sp.edit().putString(KEY_HEADURL, headUrl).apply();
    }

    /**
     * A stored "0" reads as 男, and anything else, including a missing or cleared value, reads as
     * 女.
     */
    public String getSex() {

        return sp.getString(KEY_SEX, "").equals("0")?"男":"女";
    }

    /**
     * As with getCity, the default is used only when the key has never been written; clearUserInfo
     * stores "", which is then returned as is.
     */
    public String getProvince() {

        return sp.getString(KEY_PROVINCE, "江苏省");
    }

    public String getCity() {

        return sp.getString(KEY_CITY, "徐州市");
    }

    public String getSingnature() {

        return sp.getString(KEY_SINGNATURE, "");
    }
    public String getQrcode() {

        return sp.getString(KEY_QRCODE, "");
    }

    public void setPsd(String psd){
        sp.edit().putString(KEY_PSD, psd).apply();
    }

    public void setAccount(String phone){
        sp.edit().putString(KEY_MOBILE, phone).apply();
    }

    /**
     * Rebuilds a UserModel from the stored strings, converting the id to int and the money fields
     * to float; each parse throws NumberFormatException if the stored text is not numeric.
     */
    public UserModel getUserInfo() {
        UserModel userModel = new UserModel();
        // A missing id falls back to "0", which is why clearUserInfo removes this key rather than
        // storing "", since parseInt("") would throw.
        userModel.setUserId(Integer.parseInt(sp.getString(KEY_USERID, "0")));
        userModel.setNickname(sp.getString(KEY_NICKNAME, ""));
        userModel.setHeadurl(sp.getString(KEY_HEADURL, ""));
        userModel.setViplevel(sp.getString(KEY_VIP, ""));
        userModel.setQrcode(sp.getString(KEY_QRCODE, ""));
        userModel.setMobile(sp.getString(KEY_MOBILE, ""));
        userModel.setSex(sp.getString(KEY_SEX, "").equals("0")?"男":"女");
        userModel.setSignature(sp.getString(KEY_SINGNATURE, ""));
        // For example, setUserInfo with an account of 12.5f stores "12.5", which parses back to
        // 12.5f here.
        userModel.setAccount(Float.parseFloat(sp.getString(KEY_ACCOUNT,"0.0")));
        userModel.setCommission(Float.parseFloat(sp.getString(KEY_COMMISSION, "0.0")));
        userModel.setOnelevelCm(Float.parseFloat(sp.getString(KEY_ONELC, "0.0")));
        userModel.setTwolevelCm(Float.parseFloat(sp.getString(KEY_TWOLC, "0.0")));
        userModel.setThridlevelCm(Float.parseFloat(sp.getString(KEY_THIRDLC, "0.0")));
        userModel.setProvince(sp.getString(KEY_PROVINCE, "江苏省"));
        userModel.setCity(sp.getString(KEY_CITY, "徐州市"));
        userModel.setLoginName(sp.getString(KEY_LOGINNAME, ""));
        return userModel;
    }

    /**
     * Writes every profile field from the model, applying each key on its own; token and password
     * are not touched.
     */
    public void setUserInfo(UserModel userModel) {
        sp.edit().putString(KEY_USERID, userModel.getUserId()+"").apply();
        sp.edit().putString(KEY_NICKNAME,userModel.getNickname()).apply();
        sp.edit().putString(KEY_HEADURL, userModel.getHeadurl()).apply();
        sp.edit().putString(KEY_VIP, userModel.getViplevel()).apply();
        sp.edit().putString(KEY_QRCODE, userModel.getQrcode()).apply();
        // Maps 男 to "0" and 女 to "1" so getSex and getUserInfo can read it back; any other value
        // is stored unchanged and later reads as 女 unless it is "0".
        sp.edit().putString(KEY_SEX, "男".equals(userModel.getSex()) ? "0" : "女".equals(userModel.getSex()) ? "1" : userModel.getSex()).apply();
        sp.edit().putString(KEY_SINGNATURE,userModel.getSignature()).apply();
        // Numbers become text by appending to "", so an int id of 42 is stored as "42".
        sp.edit().putString(KEY_ACCOUNT, userModel.getAccount() + "").apply();
        sp.edit().putString(KEY_COMMISSION, userModel.getCommission() + "").apply();
        sp.edit().putString(KEY_ONELC, userModel.getOnelevelCm() + "").apply();
        sp.edit().putString(KEY_TWOLC, userModel.getTwolevelCm() + "").apply();
        sp.edit().putString(KEY_THIRDLC, userModel.getThridlevelCm()+ "").apply();
        sp.edit().putString(KEY_PROVINCE, userModel.getProvince()).apply();
        sp.edit().putString(KEY_CITY, userModel.getCity()).apply();
        sp.edit().putString(KEY_LOGINNAME, userModel.getLoginName()).apply();
        sp.edit().putString(KEY_MOBILE, userModel.getMobile()).apply();
    }

    /**
     * Blanks the token and resets profile keys to values the getters can still read: empty strings
     * for text and "0.0" for amounts, so Float.parseFloat keeps working.
     */
    public void clearUserInfo() {
        sp.edit().putString(KEY_TOKEN, "").apply();
        sp.edit().remove(KEY_USERID).apply();
        sp.edit().putString(KEY_NICKNAME, "").apply();
        sp.edit().putString(KEY_HEADURL, "").apply();
        sp.edit().putString(KEY_VIP, "").apply();
        sp.edit().putString(KEY_QRCODE, "").apply();
        sp.edit().putString(KEY_SEX, "").apply();
        sp.edit().putString(KEY_SINGNATURE, "").apply();
        sp.edit().putString(KEY_ACCOUNT, "0.0").apply();
        sp.edit().putString(KEY_COMMISSION, "0.0").apply();
        sp.edit().putString(KEY_ONELC,"0.0").apply();
        sp.edit().putString(KEY_TWOLC, "0.0").apply();
        sp.edit().putString(KEY_THIRDLC, "0.0").apply();
        sp.edit().putString(KEY_PROVINCE, "").apply();
        sp.edit().putString(KEY_CITY,"").apply();
        sp.edit().putString(KEY_LOGINNAME, "").apply();
    }

    public void setLocationCity(String city){
        sp.edit().putString(KEY_LOCATIONCITY, city).apply();
    }

    /**
     * Defaults to 徐州 when no location city was saved; setCityModel writes this key together with
     * the city code.
     */
    public String getLocationCity() {
        return sp.getString(KEY_LOCATIONCITY, "徐州");
    }

    public void setCityCode(String cityCode){
        sp.edit().putString(KEY_CITYCODE, cityCode).apply();
    }

    /**
     * Saves the code and the name of the chosen city together, so getCityCode and getLocationCity
     * stay paired.
     */
    public void setCityModel(CityModel cityModel){
        sp.edit().putString(KEY_CITYCODE, cityModel.getCityCode()).apply();
        sp.edit().putString(KEY_LOCATIONCITY, cityModel.getName()).apply();
    }

    /**
     * Falls back to "0516" both when the key is missing and when an empty string was stored, for
     * example by setCityCode("").
     */
    public String getCityCode() {
        String cityCode = sp.getString(KEY_CITYCODE, "0516");
        if (cityCode.equals(""))
            cityCode = "0516";
        return cityCode;
    }

    public void setNotFirstTime(){
        sp.edit().putBoolean(KEY_FIRSTTIME, false).apply();
    }

    /**
     * Returns true until setNotFirstTime has been called once.
     */
    public boolean isFirstTime() {
        return sp.getBoolean(KEY_FIRSTTIME, true);
    }

    public void setPush(boolean push){
        sp.edit().putBoolean(KEY_PUSH, push).apply();
    }

    /**
     * Push counts as on until setPush(false) is stored.
     */
    public boolean getPush() {
        return sp.getBoolean(KEY_PUSH, true);
    }
}
