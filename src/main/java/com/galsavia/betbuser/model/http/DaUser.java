/*
 * Builds JSON request bodies for account actions and sends each through DoHttp.execute to a
 * UrlConstant endpoint. The actions are SMS verification codes, registration, password and code
 * login, logout, reading and updating the profile, and password recovery. Recovery takes two
 * calls: the code is first checked against GETPSD_CHECK, then sent again with the new password to
 * GETPSD. The logout token and the user id are read from ConfigPreferences; the other values come
 * from the caller. On a build failure the trace is printed, the three verification-code builders
 * also hide the progress dialog, and no method calls fail.
 */
package com.galsavia.betbuser.model.http;

import android.content.Context;

import com.galsavia.betbuser.control.DoHttp;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.data.UserModel;
import com.galsavia.betbuser.net.UrlConstant;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.ViewUtil;

import org.json.JSONObject;

public class DaUser {
    public static void getVerifyCode(String phone, MyHttpCallBack callBack) {
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", phone );
            // getVerifyCode and getRegisterVerifyCode send the type under "sms_type", with "02" and "03".
            // getPsdVerifyCode uses the key "smsType" with "01" on the same VERIFY endpoint.
            json.put("sms_type", "02");
            DoHttp.execute(json, UrlConstant.VERIFY, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            ViewUtil.hideshowProgressDialog();
        }
    }

    public static void getRegisterVerifyCode(String phone, MyHttpCallBack callBack) {
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", phone );
            // This uses the same VERIFY endpoint and key as getVerifyCode and differs only in the
            // "03" type value.
            json.put("sms_type", "03");
            DoHttp.execute(json, UrlConstant.VERIFY, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            ViewUtil.hideshowProgressDialog();
        }
    }

    /**
     * The third argument is sent under "invitecode", not as an SMS verification code.
     */
    public static void register(String phone,String password,String code,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", phone );
            json.put("password", password );
            json.put("invitecode", code );
            DoHttp.execute(json, UrlConstant.REGISTER, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mobile and password are sent exactly as passed; this method does not trim or transform them.
     */
    public static void login(String phone,String password,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", phone );
            json.put("password",password );
            DoHttp.execute(json, UrlConstant.LOGIN, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This logs in with an SMS code instead of a password, using the QUICK_LOGIN endpoint and the
     * key "validCode".
     */
    public static void qucikLogin(String phone,String validCode,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", phone );
            json.put("validCode",validCode );
            DoHttp.execute(json, UrlConstant.QUICK_LOGIN, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the saved token identifies the session. thirdType is the literal string "thirdType",
     * and logintype is fixed at "01".
     */
    public static void logout(Context context,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("token", ConfigPreferences.getInstance(context).getToken());
            json.put("thirdType", "thirdType");
            json.put("logintype", "01");
            DoHttp.execute(json, UrlConstant.LOGOUT, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getUser(Context context,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            // The key here is "userId", while the shop requests send the same preference value as
            // "memberId".
            json.put("userId", ConfigPreferences.getInstance(context).getUserId());
            DoHttp.execute(json, UrlConstant.GET_USER, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getPsdVerifyCode(String phone, MyHttpCallBack callBack) {
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", phone );
            json.put("smsType", "01");
            DoHttp.execute(json, UrlConstant.VERIFY, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            ViewUtil.hideshowProgressDialog();
        }
    }

    /**
     * This first password-recovery step checks the code against GETPSD_CHECK with the same smsType
     * "01" that getPsdVerifyCode requests.
     */
    public static void getPsd(String phone,String code,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", phone );
            json.put("smsType","01" );
            json.put("validCode",code);
            DoHttp.execute(json, UrlConstant.GETPSD_CHECK, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This overload is chosen by its extra argument. It sends the phone under "loginName" instead
     * of "mobile", together with the code and the new password.
     */
    public static void getPsd(String phone,String psd,String code,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("loginName", phone );
            json.put("validCode", code );
            json.put("smsType", "01" );
            json.put("password",psd);
            DoHttp.execute(json, UrlConstant.GETPSD, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateUserInfo(UserModel userModel, MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            // The member id comes from the model rather than from ConfigPreferences, so the caller
            // must fill it in before calling.
            json.put("memberId", userModel.getUserId() );
            json.put("nickName", userModel.getNickname());
            json.put("headPic", userModel.getHeadurl() );
            // "男" is sent as "0" and "女" as "1". Any other value is passed through unchanged, so
            // "1" stays "1", and a null sex removes the key.
            json.put("sex", "男".equals(userModel.getSex()) ? "0" : "女".equals(userModel.getSex()) ? "1" : userModel.getSex());
            json.put("signature",userModel.getSignature());
            DoHttp.execute(json, UrlConstant.UPDATE_USERINFO, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
