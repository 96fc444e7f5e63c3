/*
 * Static request builders for three banner lists. Each method reads the city code from
 * ConfigPreferences, puts it under cityCode in a new JSONObject and hands it to DoHttp.execute,
 * with a different UrlConstant endpoint per method. The response reaches the caller only through
 * the callback it passed in.
 */
package com.galsavia.betbuser.model.http;

import android.content.Context;

import com.galsavia.betbuser.control.DoHttp;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.net.UrlConstant;
import com.galsavia.betbuser.util.ConfigPreferences;

import org.json.JSONObject;

public class DaBanner {
    public static void getBanner(Context context, MyHttpCallBack callback) {
        // The catch only prints the exception and does not call the callback, so if reading
        // preferences or building the body throws, the caller hears nothing back. The same holds
        // for the other two methods.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cityCode", ConfigPreferences.getInstance(context).getCityCode());
            DoHttp.execute(jsonObject, UrlConstant.BANNER,callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void getSpecialBanner(Context context, MyHttpCallBack callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cityCode", ConfigPreferences.getInstance(context).getCityCode());
            DoHttp.execute(jsonObject, UrlConstant.SPECIAL_BANNER,callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void getShopBanner(Context context, MyHttpCallBack callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cityCode", ConfigPreferences.getInstance(context).getCityCode());
            DoHttp.execute(jsonObject, UrlConstant.SHOP_BANNER, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
