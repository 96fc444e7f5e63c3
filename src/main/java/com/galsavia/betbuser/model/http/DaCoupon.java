/*
 * Builds coupon requests for the current member, taking the member id from
 * ConfigPreferences.getUserId, and sends them through DoHttp.execute. The three endpoints list the
 * member's coupons, list the coupons usable at a shop for an amount, and run a calculation over
 * one chosen voucher. Every amount is passed through StringUtil.doubleFormat before it goes into
 * the body. No catch block calls the callback.
 */
package com.galsavia.betbuser.model.http;

import android.content.Context;

import com.galsavia.betbuser.control.DoHttp;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.net.UrlConstant;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DaCoupon {
    public static void getCoupon(Context context,  MyHttpCallBack callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", ConfigPreferences.getInstance(context).getUserId());
            DoHttp.execute(jsonObject, UrlConstant.COUPON, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void getCouponShop(Context context, int shopId, double sumAmount, MyHttpCallBack callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", ConfigPreferences.getInstance(context).getUserId());
            jsonObject.put("shopId", shopId);
            // getCouponShop takes the amount as a double, while both calCoupon overloads take it
            // as a String; all of them format it with StringUtil.doubleFormat before putting it
            // under sumAmount.
            jsonObject.put("sumAmount", StringUtil.doubleFormat(sumAmount));
            DoHttp.execute(jsonObject, UrlConstant.COUPON_USE, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void calCoupon(Context context, int shopId, String sumAmount, int vouterId, MyHttpCallBack callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", ConfigPreferences.getInstance(context).getUserId());
            jsonObject.put("shopId", shopId);
            jsonObject.put("sumAmount", StringUtil.doubleFormat(sumAmount));
            // The chosen voucher is wrapped in a one-element vouters array, so vouterId 7 gives
            // vouters: [{vouterId: 7}]. Each call therefore sends exactly one voucher, even though
            // the key holds an array.
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("vouterId", vouterId);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject1);
            jsonObject.put("vouters", jsonArray);
            DoHttp.execute(jsonObject, UrlConstant.COUPON_COL, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same body as the other overload, except that the single voucher entry also carries prices,
     * formatted the same way as sumAmount. For example, vouterId 7 gives vouters: [{vouterId: 7,
     * prices: formatted value}].
     */
    public static void calCoupon(Context context, int shopId, String sumAmount, int vouterId, String prices, MyHttpCallBack callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", ConfigPreferences.getInstance(context).getUserId());
            jsonObject.put("shopId", shopId);
            jsonObject.put("sumAmount", StringUtil.doubleFormat(sumAmount));
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("vouterId", vouterId);
            jsonObject1.put("prices", StringUtil.doubleFormat(prices));
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject1);
            jsonObject.put("vouters", jsonArray);
            DoHttp.execute(jsonObject, UrlConstant.COUPON_COL, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
