/*
 * Sends location-based requests using the device position from
 * Location.getInstance(context).getCurrentLocation(). One method reports the member's position,
 * one fetches a paged nearby list, and getCity fetches the city list with an empty body.
 * sendLocation and getNearby call the callback's fail() when building the request throws, while
 * getCity only prints the exception.
 */
package com.galsavia.betbuser.model.http;

import android.content.Context;

import com.galsavia.betbuser.amap.Location;
import com.galsavia.betbuser.control.DoHttp;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.net.UrlConstant;
import com.galsavia.betbuser.util.ConfigPreferences;

import org.json.JSONObject;

public class DaLocation {
    public static void sendLocation(Context context, MyHttpCallBack callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", ConfigPreferences.getInstance(context).getUserId());
            // If getCurrentLocation returns null, reading longitude throws, the catch prints it and
            // reports fail, and nothing is sent. Longitude and latitude come from two separate
            // calls.
            jsonObject.put("memberLon", Location.getInstance(context).getCurrentLocation().longitude);
            jsonObject.put("memberLat", Location.getInstance(context).getCurrentLocation().latitude);
            DoHttp.execute(jsonObject, UrlConstant.LOCATION, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.fail();
        }
    }
    public static void getCity(MyHttpCallBack callBack) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The body is an empty JSONObject, so no member or location data goes with this
            // request, and the method needs no Context.
            DoHttp.execute(jsonObject, UrlConstant.CITY_LIST, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getNearby(Context context, int nextPage,
                                       MyHttpCallBack myHttpCallBack) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", ConfigPreferences.getInstance(context).getUserId());
            // Reads the location the same way as sendLocation but uses the keys longitude and
            // latitude instead of memberLon and memberLat. A null location throws here and ends in
            // myHttpCallBack.fail().
            jsonObject.put("longitude", Location.getInstance(context).getCurrentLocation().longitude);
            jsonObject.put("latitude", Location.getInstance(context).getCurrentLocation().latitude);
            // The parameter is named nextPage but is sent as nowPage, alongside a fixed page size
            // of 20.
            jsonObject.put("nowPage", nextPage);
            jsonObject.put("pageSize", 20);
            DoHttp.execute(jsonObject, UrlConstant.NEARBY, myHttpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            myHttpCallBack.fail();
        }
    }
}
